package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * 租赁订单 (车主和用户的订单列表)
 */
public class UserOrder implements Serializable {
    private Integer order_id;
    private Integer order_type;
    private Integer hours;
    private Integer order_price;
    private Integer order_tip;
    private String device_category_name;
    private String device_type_name;
    private String order_time;
    private String create_time;
    private String str_hous;
    private String address;
    private String status;
    private String status2;
    private String start_address;
    private String end_address;

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public Integer getOrder_type() {
        return order_type;
    }

    public void setOrder_type(Integer order_type) {
        this.order_type = order_type;
    }

    public Integer getHours() {
        return hours;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public Integer getOrder_price() {
        return order_price;
    }

    public void setOrder_price(Integer order_price) {
        this.order_price = order_price;
    }

    public Integer getOrder_tip() {
        return order_tip;
    }

    public void setOrder_tip(Integer order_tip) {
        this.order_tip = order_tip;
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

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStr_hous() {
        return str_hous;
    }

    public void setStr_hous(String str_hous) {
        this.str_hous = str_hous;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }
}
