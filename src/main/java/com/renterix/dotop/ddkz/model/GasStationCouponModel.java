/*
 * Mirrors the response listing coupons a station offers: a string code and a list of entries with
 * id, amount and minimum spend. Every value, numbers included, is a string, so callers parse
 * amount and use_price before arithmetic.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 油站可领优惠券
 */
public class GasStationCouponModel {

    private DataBean data;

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

        public static class InfoBean {
            private String id;
            private String amount;
            private String use_price;

            public String getId() {
                return id;
            }

            public String getAmount() {
                return amount;
            }

            public String getUse_price() {
                return use_price;
            }
        }
    }
}
