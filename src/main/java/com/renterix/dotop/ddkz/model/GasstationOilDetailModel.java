/*
 * Mirrors the per-oil price list of a station: data holds a code, a message and one InfoBean per
 * oil number, with its prices and minimum purchase. InfoBean also carries tittle, tittle_type and
 * flag, which are set on the device, and oil_type has a setter so it can be reassigned locally.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 油站各油品价格
 */
public class GasstationOilDetailModel {

    private DataBean data;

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

        public static class InfoBean {
            /**
             * oil_no is text, not a number, so grades are matched by string equality.
             */
            private String oil_no;
            //0 柴油, 1 汽油
            private int oil_type;
            /**
             * Three prices are doubles but sc_price is a string, so it needs parsing before it can
             * be compared with the others.
             */
            private double dd_price;
            private double yz_before_price;
            private String sc_price;
            private double activity_price;
            /**
             * Both are ints, so an unset minimum reads 0.
             */
            private int begin_price;
            private int begin_liters;
            //本地: 分类标题
            private String tittle;
            /**
             * tittle_type and flag are free ints with no checks; both read 0 until their setters
             * run.
             */
            private int tittle_type;
            private int flag;

            public String getOil_no() {
                return oil_no;
            }

            public int getOil_type() {
                return oil_type;
            }

            public void setOil_type(int oil_type) {
                this.oil_type = oil_type;
            }

            public double getDd_price() {
                return dd_price;
            }

            public double getYz_before_price() {
                return yz_before_price;
            }

            public String getSc_price() {
                return sc_price;
            }

            public double getActivity_price() {
                return activity_price;
            }

            public int getBegin_price() {
                return begin_price;
            }

            public int getBegin_liters() {
                return begin_liters;
            }

            public String getTittle() {
                return tittle;
            }

            public void setTittle(String tittle) {
                this.tittle = tittle;
            }

            public int getTittle_type() {
                return tittle_type;
            }

            public void setTittle_type(int tittle_type) {
                this.tittle_type = tittle_type;
            }

            public int getFlag() {
                return flag;
            }

            public void setFlag(int flag) {
                this.flag = flag;
            }
        }
    }
}
