package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * Serializable holder of an order's price figures, with getters and setters only. type starts at 1
 * and coupons_price at 0. Every other field starts as null, so callers that unbox those values
 * must set them first.
 */
public class OrderPrice implements Serializable {
    private Integer id;
    /**
     * type starts at 1 rather than null, so an OrderPrice built without setType still reports a
     * type.
     */
    private Integer type = 1;
    private Double order_price;//订单总价
    private Double day_price;//天租日租
    /**
     * day_num is a String while month_num is an Integer, so arithmetic on the day count needs
     * parsing, for example Integer.parseInt("3") giving 3.
     */
    private String day_num;//天数
    private Double month_price;//月租日租
    private Integer month_num;//月数
    private Double start_num;//起租小时数
    private Double out_num;//超出小时数
    /**
     * day_discount and order_price are Doubles, while start_price and out_price below are
     * Integers, so mixed arithmetic converts between them.
     */
    private Double day_discount;
    private Integer start_price;
    private Integer out_price;
    /**
     * coupons_price starts at 0, so reading it before any set returns 0 rather than null.
     */
    private Integer coupons_price = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getOrder_price() {
        return order_price;
    }

    public void setOrder_price(Double order_price) {
        this.order_price = order_price;
    }

    public Double getDay_discount() {
        return day_discount;
    }

    public void setDay_discount(Double day_discount) {
        this.day_discount = day_discount;
    }

    public Integer getStart_price() {
        return start_price;
    }

    public void setStart_price(Integer start_price) {
        this.start_price = start_price;
    }

    public Integer getOut_price() {
        return out_price;
    }

    public void setOut_price(Integer out_price) {
        this.out_price = out_price;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCoupons_price() {
        return coupons_price;
    }

    public void setCoupons_price(Integer coupons_price) {
        this.coupons_price = coupons_price;
    }

    public Double getDay_price() {
        return day_price;
    }

    public void setDay_price(Double day_price) {
        this.day_price = day_price;
    }

    public String getDay_num() {
        return day_num;
    }

    public void setDay_num(String day_num) {
        this.day_num = day_num;
    }

    public Double getMonth_price() {
        return month_price;
    }

    public void setMonth_price(Double month_price) {
        this.month_price = month_price;
    }

    public Integer getMonth_num() {
        return month_num;
    }

    public void setMonth_num(Integer month_num) {
        this.month_num = month_num;
    }

    public Double getStart_num() {
        return start_num;
    }

    public void setStart_num(Double start_num) {
        this.start_num = start_num;
    }

    public Double getOut_num() {
        return out_num;
    }

    public void setOut_num(Double out_num) {
        this.out_num = out_num;
    }
}
