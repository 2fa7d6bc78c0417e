/*
 * Serializable record of id, name, desc, config and logo. config stays a raw string, and parsing
 * its JSON, including the appid array, is left to callers.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * 租赁订单的付款方式: config 是 JSON, 微信的 appid 在 "appid" 数组中
 */
public class Payment implements Serializable {
    private Integer id;
    private String name;
    private String desc;
    /**
     * Returned unchanged by getConfig, and null if never set.
     */
    private String config;
    private String logo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getConfig() {
        return config;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
