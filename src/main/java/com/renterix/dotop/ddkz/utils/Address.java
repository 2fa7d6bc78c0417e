/*
 * Mutable address row with flag, id, address, detail, and the province_number, city_number and
 * area_number strings, each with a getter and setter.
 */
package com.renterix.dotop.ddkz.utils;

/**
 * 地址行 (施工区域, 装货/卸货地点)
 */
public class Address {
    private int flag;//1 第一行, 2 目的地
    /**
     * int fields default to 0, so an unset flag matches neither of the values noted for flag.
     */
    private int id;
    /**
     * Starts as a fixed prompt string rather than null, so a fresh row always has text to show.
     * Telling a chosen address apart from the default means comparing against that text, not
     * checking for null.
     */
    private String address = "点击添加施工区域";
    private String detail;
    private String province_number;
    private String city_number;
    private String area_number;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getProvince_number() {
        return province_number;
    }

    public void setProvince_number(String province_number) {
        this.province_number = province_number;
    }

    public String getCity_number() {
        return city_number;
    }

    public void setCity_number(String city_number) {
        this.city_number = city_number;
    }

    public String getArea_number() {
        return area_number;
    }

    public void setArea_number(String area_number) {
        this.area_number = area_number;
    }
}
