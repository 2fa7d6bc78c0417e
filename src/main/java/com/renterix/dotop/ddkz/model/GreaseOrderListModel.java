/*
 * Holds a parsed order-list response: a numeric ret and message wrap a DataBean, whose own string
 * code and message accompany a list of InfoBean records. Each record keeps every value, prices and
 * liters included, as a String, so callers must parse numbers themselves. Records implement
 * Comparable so that sorting a list of them puts the newest create_time first.
 */
package com.renterix.dotop.ddkz.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GreaseOrderListModel {

    /**
     * Numeric outer result code, distinct from the String code inside DataBean.
     */
    private int ret;
    private DataBean data;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {

        /**
         * Inner result code kept as a String, so comparisons must use equals rather than ==.
         */
        private String code;
        private String msg;
        /**
         * Null until set, so callers should check it before iterating or sorting.
         */
        private List<InfoBean> info;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public void setInfo(List<InfoBean> info) {
            this.info = info;
        }

        /**
         * Its natural ordering is by create_time descending and is inconsistent with equals,
         * because distinct records with the same time, or with unparseable times, compare as 0.
         */
        public static class InfoBean implements   Comparable<InfoBean> {

            /**
             * Price figures are stored as raw text; no numeric validation or rounding happens in
             * this class.
             */
            private String machine_price;
            private String yz_price;
            private String dd_price;
            private String id;
            private String order_no;
            private String oil_liters;
            private String car_card;
            private String order_price;
            private String coupon_price;
            /**
             * Must match the yyyy-MM-dd HH:mm:ss pattern for compareTo to order by it; any other
             * text makes that comparison return 0.
             */
            private String create_time;
            private String gasstation_name;
            private String glmodel_name;
            private String oilgun_name;

            public String getMachine_price() {
                return machine_price;
            }

            public void setMachine_price(String machine_price) {
                this.machine_price = machine_price;
            }

            public String getYz_price() {
                return yz_price;
            }

            public void setYz_price(String yz_price) {
                this.yz_price = yz_price;
            }

            public String getDd_price() {
                return dd_price;
            }

            public void setDd_price(String dd_price) {
                this.dd_price = dd_price;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getOrder_no() {
                return order_no;
            }

            public void setOrder_no(String order_no) {
                this.order_no = order_no;
            }

            public String getOil_liters() {
                return oil_liters;
            }

            public void setOil_liters(String oil_liters) {
                this.oil_liters = oil_liters;
            }

            public String getCar_card() {
                return car_card;
            }

            public void setCar_card(String car_card) {
                this.car_card = car_card;
            }

            public String getOrder_price() {
                return order_price;
            }

            public void setOrder_price(String order_price) {
                this.order_price = order_price;
            }

            public String getCoupon_price() {
                return coupon_price;
            }

            public void setCoupon_price(String coupon_price) {
                this.coupon_price = coupon_price;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getGasstation_name() {
                return gasstation_name;
            }

            public void setGasstation_name(String gasstation_name) {
                this.gasstation_name = gasstation_name;
            }

            public String getGlmodel_name() {
                return glmodel_name;
            }

            public void setGlmodel_name(String glmodel_name) {
                this.glmodel_name = glmodel_name;
            }

            public String getOilgun_name() {
                return oilgun_name;
            }

            public void setOilgun_name(String oilgun_name) {
                this.oilgun_name = oilgun_name;
            }



            // 按创建时间倒序排列，解析失败视为相等
            @Override
            public int compareTo(InfoBean item2) {
                // Built anew on each call because SimpleDateFormat is not thread-safe; the cost is
                // one allocation per comparison during a sort.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 ;
                Date date2;
                // Stays 0 when both times are equal or when either parse throws.
                int n = 0;

                try {
                    // A null create_time or text that does not fit the pattern throws here; the
                    // catch absorbs it, so the pair counts as equal and the sort still completes.
                    date1 = format.parse(this.getCreate_time());
                    date2 = format.parse(item2.getCreate_time());
                    // The sign is reversed to get newest-first order: for 10:00:05 against
                    // 10:00:00 on the same day, date1 is later, so n = -1 and this record sorts
                    // ahead.
                    if(date1.getTime() > date2.getTime()){
                        n= -1;
                    }else if(date1.getTime() < date2.getTime()){
                        n= 1;
                    }
                } catch (Exception e) {
                    // The failure is only printed; the method still returns 0.
                    e.printStackTrace();
                }

                return n;
            }
        }
    }
}
