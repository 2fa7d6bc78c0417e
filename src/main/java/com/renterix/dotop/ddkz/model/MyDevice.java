/*
 * Mutable record of one device with a getter and setter for each field: id, status, order_count,
 * user_point, device_no, the category and type names, brand, model, address, out_year, headpic and
 * position. The numeric fields use boxed types (Integer, Double), so any of them can be null and
 * must be checked before unboxing. out_year is held as a string, so no date or number check
 * applies to it.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 设备 (我的设备, 选择设备)
 */
public class MyDevice {
    private Integer id;
    /**
     * Any other value, including null, matches none of the three listed states, so code branching
     * on status needs a default branch.
     */
    private Integer status;//0 待审核, 1 已通过, 2 未通过
    /**
     * Integer count, so null and 0 are distinct values to callers.
     */
    private Integer order_count;
    /**
     * A Double, so compare values with equals or after unboxing; == on two Double objects compares
     * references.
     */
    private Double user_point;
    private String device_no;
    private String device_category_name;
    private String device_type_name;
    private String brand;
    private String model;
    private String address;
    private String out_year;
    private String headpic;
    private String position;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOut_year() {
        return out_year;
    }

    public void setOut_year(String out_year) {
        this.out_year = out_year;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
