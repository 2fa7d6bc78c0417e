/*
 * Mirrors a fuel order detail response: data holds a code, a message and one InfoBean with
 * station, order number, time, gun, grade, payment method name, a price breakdown and a QR value.
 * All fields are read-only, and nothing here computes totals.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 加油订单详情
 */
public class GasStationOrderInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * code is a string, so compare status codes with equals, not ==.
         */
        private String code;
        private String msg;
        private InfoBean info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            private String third_gasstation;
            /**
             * qr is held as an opaque string; this class neither renders nor checks it.
             */
            private String qr;
            private String gasstation_name;
            private String order_no;
            private String create_time;
            private String oilgun_name;
            private String glmodel_name;
            //支付方式名称
            private String name;
            /**
             * Every price is a string, so a figure such as order_price minus coupon_price needs
             * parsing first; Double.parseDouble throws on a null or non-numeric value.
             */
            private String dd_price;
            private String machine_price;
            private String order_price;
            private String coupon_price;
            private String member_coupon_price;
            /**
             * Plain int, 0 when unset, and the only non-string field in InfoBean.
             */
            private int is_benefit_order;

            public String getThird_gasstation() {
                return third_gasstation;
            }

            public String getQr() {
                return qr;
            }

            public String getGasstation_name() {
                return gasstation_name;
            }

            public String getOrder_no() {
                return order_no;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getOilgun_name() {
                return oilgun_name;
            }

            public String getGlmodel_name() {
                return glmodel_name;
            }

            public String getName() {
                return name;
            }

            public String getDd_price() {
                return dd_price;
            }

            public String getMachine_price() {
                return machine_price;
            }

            public String getOrder_price() {
                return order_price;
            }

            public String getCoupon_price() {
                return coupon_price;
            }

            public String getMember_coupon_price() {
                return member_coupon_price;
            }

            public int getIs_benefit_order() {
                return is_benefit_order;
            }
        }
    }
}
