/*
 * Mutable order row with a getter and setter for each field. order_id, order_type, hours,
 * order_price and order_tip are Integer; the times, address, the two status strings and the start
 * and end addresses are strings. Any Integer field can be null, so unboxing one needs a check
 * first. No method here parses or formats a value; strings are stored as given.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 订单列表项 (租用方与设备方)
 */
public class UserOrder {
    private Integer order_id;
    /**
     * Null is not 1, so it lands in the non-1 branch; test with
     * Integer.valueOf(1).equals(order_type) or check for null first, because order_type == 1
     * unboxes the field and throws on null.
     */
    private Integer order_type;//1 即时, 其他 预约
    private Integer hours;//施工小时数
    /**
     * Integer, so price and tip here are whole numbers with no fractional part.
     */
    private Integer order_price;
    private Integer order_tip;//小费
    private String device_category_name;
    private String device_type_name;
    private String order_time;
    private String create_time;
    private String str_hous;//施工时长显示
    private String address;
    private String status;
    private String status2;
    /**
     * When splitting on the bar, escape it as "\\|", because String.split takes a regex and a bare
     * "|" splits between every character.
     */
    private String start_address;//a|b
    /**
     * Pairs are separated by commas, so split on commas first and then on the escaped bar; a
     * single pair with no comma still yields a one-element array.
     */
    private String end_address;//a|b,a|b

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
