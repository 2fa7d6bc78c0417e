/*
 * Models a nested result: msg, then a DataBean with code and a list of InfoBean entries. Each
 * entry has discount_price, discount_name, discount_style, limit_type, a coupon list and a flag.
 * InfoBean is Comparable on discount_price, so sorting the info list orders entries by that price
 * in ascending order. Only flag has a setter, for marking a selection.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 充值套餐
 */
public class RechargeModel {

    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String code;
        private List<InfoBean> info;

        public String getCode() {
            return code;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * 按充值金额从小到大排列
         */
        public static class InfoBean implements Comparable<InfoBean> {

            private String id;
            private String discount_price;
            private String discount_name;
            //卡片颜色 1-5
            private String discount_style;
            //1 限时充值
            private String limit_type;
            private List<CouponBean> coupon;
            //本地: 是否选中
            private int flag;

            public String getId() {
                return id;
            }

            public String getDiscount_price() {
                return discount_price;
            }

            public String getDiscount_name() {
                return discount_name;
            }

            public String getDiscount_style() {
                return discount_style;
            }

            public String getLimit_type() {
                return limit_type;
            }

            public List<CouponBean> getCoupon() {
                return coupon;
            }

            public int getFlag() {
                return flag;
            }

            public void setFlag(int flag) {
                this.flag = flag;
            }

            @Override
            public int compareTo(InfoBean o) {
                // Parses both discount_price strings as floats on every comparison, so each must
                // be a numeric string. Null throws NullPointerException and non-numeric text
                // throws NumberFormatException, which aborts the sort. Example: "100" against
                // "50.5" gives a positive result, so "50.5" sorts first, unlike a plain string
                // comparison.
                return Float.compare(Float.parseFloat(discount_price), Float.parseFloat(o.discount_price));
            }

            public static class CouponBean {

                private String count;
                private String coupon_name;

                public String getCount() {
                    return count;
                }

                public String getCoupon_name() {
                    return coupon_name;
                }
            }
        }
    }
}
