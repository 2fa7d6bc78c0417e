/*
 * Coupon record whose number fields are boxed, so each reads as null until set. The setters take
 * int and box it, while the getters return Integer.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 钉铛劵
 */
public class CouponInfo {
    private Integer id;
    private String coupon_name;
    private Integer use_price;//满多少可用
    private Integer amount;//抵扣金额
    private String start_time;
    private String end_time;

    /**
     * Unboxing a null result into int throws NullPointerException, so check it before arithmetic.
     */
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    /**
     * Read together with amount; for example use_price 100 and amount 10 means a deduction of 10
     * once the spend reaches 100, as the field notes describe.
     */
    public Integer getUse_price() {
        return use_price;
    }

    public void setUse_price(int use_price) {
        this.use_price = use_price;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
