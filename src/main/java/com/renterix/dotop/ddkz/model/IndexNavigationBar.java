/*
 * Models a three-level nesting: data, then info, then a list of ListBean items. Each item holds
 * seven strings: txt, nav_txt, img, url, share_name, share_desc and share_url. Every member is a
 * getter, so callers cannot change an item through this class.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 首页导航栏
 */
public class IndexNavigationBar {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {

            /**
             * Null until set; a caller walking getData().getInfo().getList() must check each
             * level, since none of them is created here.
             */
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {

                private String txt;
                private String nav_txt;
                private String img;
                private String url;
                private String share_name;
                private String share_desc;
                private String share_url;

                public String getTxt() {
                    return txt;
                }

                public String getNav_txt() {
                    return nav_txt;
                }

                public String getImg() {
                    return img;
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
}
