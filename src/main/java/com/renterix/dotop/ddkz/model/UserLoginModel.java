/*
 * Models a nested result: data holds an int code, a msg and an InfoBean with only an id.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 验证码登录结果
 */
public class UserLoginModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A primitive int, so an unset code reads as 0 rather than null.
         */
        private int code;
        private String msg;
        private InfoBean info;

        public int getCode() {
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

        public String getId() {
            return id;
        }
    }
}
