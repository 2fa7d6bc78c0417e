/*
 * Models a nested result: a top-level msg plus a DataBean carrying a code and a list of InfoBean
 * entries. Each entry has id, glmodel_name and sc_price held as strings with getters only. It also
 * has classify, tittle, tittle_type and flag, which have setters as well, so callers can change
 * them on an entry after it is built. Nothing here validates or defaults any value.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 油号列表
 */
public class GreaseNumModel {

    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Carries the code string and the info list; info is null, not empty, until something sets it.
     */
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
            private String glmodel_name;
            private String sc_price;
            //1 汽油 2 柴油
            private int classify;
            //本地: 分类标题
            private String tittle;
            /**
             * Being an int, tittle_type reads 0 until set, and so do classify and flag.
             */
            private int tittle_type;
            private int flag;

            public String getId() {
                return id;
            }

            public String getGlmodel_name() {
                return glmodel_name;
            }

            public String getSc_price() {
                return sc_price;
            }

            public int getClassify() {
                return classify;
            }

            public void setClassify(int classify) {
                this.classify = classify;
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
