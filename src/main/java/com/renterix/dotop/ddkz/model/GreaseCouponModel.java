/*
 * Mirrors the response listing coupons usable on a fuel order: a top-level msg plus data with a
 * code, a message and a list of coupon entries. Entries have getters and setters and are
 * Comparable, so a list of them can be passed to Collections.sort. coupon_type is the only entry
 * field without a setter.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 加油可用优惠券(含会员红包)
 */
public class GreaseCouponModel {

    /**
     * This msg and DataBean.msg are separate fields, filled independently.
     */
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
        private String msg;
        private List<InfoBean> info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        /**
         * 按金额从大到小排序
         */
        public static class InfoBean implements Comparable<InfoBean> {
            private String id;
            /**
             * amount is a string that compareTo parses on every comparison, so it must hold a
             * number.
             */
            private String amount;
            private String coupon_name;
            //1 折扣券
            private String discount_type;
            /**
             * discount_per is a double, 0.0 when unset, unlike the string fields around it.
             */
            private double discount_per;
            private String start_time;
            private String end_time;
            private String limit_string;
            //9 油站折扣券
            private String is_gasstation;
            /**
             * use_price is a string; parse it before comparing it with an order total.
             */
            private String use_price;
            //1 会员红包
            private int coupon_type;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getCoupon_name() {
                return coupon_name;
            }

            public void setCoupon_name(String coupon_name) {
                this.coupon_name = coupon_name;
            }

            public String getDiscount_type() {
                return discount_type;
            }

            public void setDiscount_type(String discount_type) {
                this.discount_type = discount_type;
            }

            public double getDiscount_per() {
                return discount_per;
            }

            public void setDiscount_per(double discount_per) {
                this.discount_per = discount_per;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public String getLimit_string() {
                return limit_string;
            }

            public void setLimit_string(String limit_string) {
                this.limit_string = limit_string;
            }

            public String getIs_gasstation() {
                return is_gasstation;
            }

            public void setIs_gasstation(String is_gasstation) {
                this.is_gasstation = is_gasstation;
            }

            public String getUse_price() {
                return use_price;
            }

            public void setUse_price(String use_price) {
                this.use_price = use_price;
            }

            public int getCoupon_type() {
                return coupon_type;
            }

            @Override
            public int compareTo(InfoBean o) {
                // The arguments are swapped, other first, which gives descending order: for
                // amounts "5" and "10" this evaluates Double.compare(10, 5) = 1, so the 5 coupon
                // sorts after the 10 coupon. Equal amounts return 0 and keep their order under a
                // stable sort. A null amount makes parseDouble throw NullPointerException, and a
                // non-numeric one NumberFormatException.
                return Double.compare(Double.parseDouble(o.amount), Double.parseDouble(amount));
            }
        }
    }
}
