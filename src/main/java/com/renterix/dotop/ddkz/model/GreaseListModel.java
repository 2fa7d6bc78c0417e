/*
 * Mirrors the fuel station list response: a top-level msg plus data with a code, a message and a
 * list of stations. Each station has prices, two coordinate pairs, activity text and a count, plus
 * juLi and index set on the device. Only InfoBean is Serializable, so a single station, not the
 * whole response, can be put where a Serializable is required.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;
import java.util.List;

/**
 * 加油站列表
 */
public class GreaseListModel {

    /**
     * Separate from DataBean.msg; each is filled on its own.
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
         * Every field is a primitive or a String, so default Java serialization covers the whole
         * object with no extra code.
         */
        public static class InfoBean implements Serializable {
            private int id;
            private String gasstation_name;
            private String address;
            private String image_url;
            /**
             * dd_price and yz_before_price are doubles here, unlike GasStationCollectionModel,
             * where yz_before_price is a string.
             */
            private double dd_price;
            private double yz_before_price;
            /**
             * qq_latitude/qq_longitude and latitude/longitude are two separate coordinate pairs,
             * all strings; this class does not convert between them, and each must be parsed
             * before computing a distance.
             */
            private String qq_latitude;
            private String qq_longitude;
            private String latitude;
            private String longitude;
            private String td_count;
            /**
             * An int flag, 0 when unset; no values are defined here.
             */
            private int isShowTimeLimit;
            private String activity_text;
            private String discount_display;
            //本地: 距离, 序号
            private float juLi;
            /**
             * index is 0 for every station until setIndex runs, so an unset index cannot be told
             * apart from the first position.
             */
            private int index;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getGasstation_name() {
                return gasstation_name;
            }

            public void setGasstation_name(String gasstation_name) {
                this.gasstation_name = gasstation_name;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public double getDd_price() {
                return dd_price;
            }

            public void setDd_price(double dd_price) {
                this.dd_price = dd_price;
            }

            public double getYz_before_price() {
                return yz_before_price;
            }

            public void setYz_before_price(double yz_before_price) {
                this.yz_before_price = yz_before_price;
            }

            public String getQq_latitude() {
                return qq_latitude;
            }

            public String getQq_longitude() {
                return qq_longitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setQq_latitude(String qq_latitude) {
                this.qq_latitude = qq_latitude;
            }

            public void setQq_longitude(String qq_longitude) {
                this.qq_longitude = qq_longitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            /**
             * td_count is a string and is stored without parsing.
             */
            public void setTd_count(String td_count) {
                this.td_count = td_count;
            }

            public int getIsShowTimeLimit() {
                return isShowTimeLimit;
            }

            public void setIsShowTimeLimit(int isShowTimeLimit) {
                this.isShowTimeLimit = isShowTimeLimit;
            }

            public String getActivity_text() {
                return activity_text;
            }

            public String getDiscount_display() {
                return discount_display;
            }

            public float getJuLi() {
                return juLi;
            }

            /**
             * juLi is stored as given; any unit or rounding is up to whoever computes it.
             */
            public void setJuLi(float juLi) {
                this.juLi = juLi;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }
    }
}
