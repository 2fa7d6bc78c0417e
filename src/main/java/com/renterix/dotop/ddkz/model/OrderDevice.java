/*
 * Serializable holder of fourteen order and device fields, with getters and setters only. Every
 * field is a boxed type that starts as null, so any getter can return null for a value never set.
 * Unboxing such a value, for example order_count into an int, then throws NullPointerException.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

public class OrderDevice implements Serializable {
    /**
     * The order, user and user-device ids are kept as three separate nullable Integers.
     */
    private Integer order_id;
    private Integer user_id;
    private Integer user_device_id;
    private String device_no;
    private String device_category_name;
    private String device_type_name;
    private String model;
    /**
     * out_year is stored as text, not a number, so comparing or sorting years requires parsing it
     * first.
     */
    private String out_year;
    private String province;
    private String city;
    private String headpic;
    /**
     * order_count is an Integer and user_point a Double; besides the ids, these are the only
     * numeric fields.
     */
    private Integer order_count;
    private Double user_point;
    private String brand;

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getUser_device_id() {
        return user_device_id;
    }

    public void setUser_device_id(Integer user_device_id) {
        this.user_device_id = user_device_id;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getDevice_category_name() {
        return device_category_name;
    }

    public void setDevice_category_name(String device_category_name) {
        this.device_category_name = device_category_name;
    }

    public String getDevice_type_name() {
        return device_type_name;
    }

    public void setDevice_type_name(String device_type_name) {
        this.device_type_name = device_type_name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOut_year() {
        return out_year;
    }

    public void setOut_year(String out_year) {
        this.out_year = out_year;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public Integer getOrder_count() {
        return order_count;
    }

    public void setOrder_count(Integer order_count) {
        this.order_count = order_count;
    }

    public Double getUser_point() {
        return user_point;
    }

    public void setUser_point(Double user_point) {
        this.user_point = user_point;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

}
