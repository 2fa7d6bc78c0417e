/*
 * Models a nested result: an outer msg and a DataBean carrying its own code, msg and an InfoBean
 * with id and user_phone. InfoBean is a sibling of DataBean, not nested in it, so it is referenced
 * as UserInfoModel.InfoBean. The two msg fields are separate and may differ.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 用户信息
 */
public class UserInfoModel {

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
    }

    public static class InfoBean {

        private String id;
        private String user_phone;

        public String getId() {
            return id;
        }

        public String getUser_phone() {
            return user_phone;
        }
    }
}
