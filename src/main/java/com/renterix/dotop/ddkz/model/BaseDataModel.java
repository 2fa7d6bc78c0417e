/*
 * Wraps the base-data response: data holds a string code, a message and an InfoBean carrying the
 * navigation entries, the payment methods and a map setting. InfoBean is nested in BaseDataModel
 * itself, not in DataBean, so it is referred to as BaseDataModel.InfoBean.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 基础数据: 导航表、支付方式、定位方式
 */
public class BaseDataModel {

    private DataBean data;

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

        private List<BaseNavModel> table;
        private List<BasePayMentModel> payment;
        private String map;

        public List<BaseNavModel> getTable() {
            return table;
        }

        public List<BasePayMentModel> getPayment() {
            return payment;
        }

        public String getMap() {
            return map;
        }
    }
}
