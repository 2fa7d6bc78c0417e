/*
 * Mirrors a response shaped as data, then a code plus a list of banner entries, each with an
 * image, a link and share text. Nothing in these classes assigns the fields, so they stay null
 * until filled from outside, and code is kept as a string.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 首页轮播图
 */
public class BannerModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String code;
        /**
         * May be null, not just empty, when never filled.
         */
        private List<InfoBean> info;

        public String getCode() {
            return code;
        }

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean {

            private String image;
            private String url;
            private String share_name;
            private String share_desc;
            private String share_url;

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }

            public String getShare_name() {
                return share_name;
            }

            public String getShare_desc() {
                return share_desc;
            }

            public String getShare_url() {
                return share_url;
            }
        }
    }
}
