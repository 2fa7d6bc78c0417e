/*
 * Mirrors the favourite-stations response: data carries a total count and a list of stations, each
 * with name, address, image, prices, coordinates and activity text. Two fields, juLi and
 * is_select, have setters and are filled on the device; the rest are only read.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 收藏的油站(按油号)
 */
public class GasStationCollectionModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        //全部油号的收藏总数
        private int count;
        private List<InfoBean> info;

        public int getCount() {
            return count;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean {

            private int id;
            private String gasstation_name;
            private String address;
            private String image_url;
            /**
             * dd_price is a double while yz_before_price is a string, so the two need different
             * handling before they can be compared.
             */
            private double dd_price;
            private String yz_before_price;
            /**
             * Coordinates are strings; parse them to numbers before any distance calculation.
             */
            private String latitude;
            private String longitude;
            private String activity_name;
            private String dingdang_member_day;
            /**
             * td_count is kept as a string and is not parsed here.
             */
            private String td_count;
            //本地: 距离(公里), 是否选中删除
            private float juLi;
            /**
             * Plain int flag with no range check; 0 until setIs_select is called.
             */
            private int is_select;

            public int getId() {
                return id;
            }

            public String getGasstation_name() {
                return gasstation_name;
            }

            public String getAddress() {
                return address;
            }

            public String getImage_url() {
                return image_url;
            }

            public double getDd_price() {
                return dd_price;
            }

            public String getYz_before_price() {
                return yz_before_price;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getActivity_name() {
                return activity_name;
            }

            public String getDingdang_member_day() {
                return dingdang_member_day;
            }

            public String getTd_count() {
                return td_count;
            }

            public float getJuLi() {
                return juLi;
            }

            /**
             * Stored as given; no unit conversion or rounding happens here.
             */
            public void setJuLi(float juLi) {
                this.juLi = juLi;
            }

            public int getIs_select() {
                return is_select;
            }

            public void setIs_select(int is_select) {
                this.is_select = is_select;
            }
        }
    }
}
