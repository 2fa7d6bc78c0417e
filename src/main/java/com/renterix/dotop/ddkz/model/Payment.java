package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * 租赁订单的付款方式: config 是 JSON, 微信的 appid 在 "appid" 数组中
 */
public class Payment implements Serializable {
    private Integer id;
    private String name;
    private String desc;
    private String config;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getConfig() {
        return config;
    }
}
