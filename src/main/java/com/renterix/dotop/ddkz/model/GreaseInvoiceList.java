/*
 * Mirrors the invoice-title list response: data holds a code, a message and a list of titles, each
 * with company, code, address, bank, account, phone and type. Only flag has a setter and is set on
 * the device; the other fields are read-only here.
 */
package com.renterix.dotop.ddkz.model;

import java.util.List;

/**
 * 发票抬头列表
 */
public class GreaseInvoiceList {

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

            private String id;
            private String company;
            /**
             * This code belongs to one title and is separate from DataBean.code on the envelope.
             */
            private String code;
            private String address;
            private String open_bank;
            //0 普通发票 1 增值税普通发票 2 增值税专用发票
            private String type;
            private String mobile;
            private String account;
            //本地: 是否选中
            private int flag;

            public String getId() {
                return id;
            }

            public String getCompany() {
                return company;
            }

            public String getCode() {
                return code;
            }

            public String getAddress() {
                return address;
            }

            public String getOpen_bank() {
                return open_bank;
            }

            public String getType() {
                return type;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAccount() {
                return account;
            }

            public int getFlag() {
                return flag;
            }

            /**
             * Sets only this title's flag; the flags of other titles are left as they are.
             */
            public void setFlag(int flag) {
                this.flag = flag;
            }
        }
    }
}
