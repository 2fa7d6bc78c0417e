/*
 * Withdrawal record with a getter and setter per field and no logic. The number fields are boxed,
 * so id, amount and withdraw_no read as null until set.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 提现记录
 */
public class DrawMoney {
    private Integer id;
    /**
     * A Double, so sums of amounts can carry binary rounding; format the value before display.
     */
    private Double amount;
    private Integer withdraw_no;
    private String create_time;
    private String end_time;
    /**
     * Status is free text; this class checks no values.
     */
    private String status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getWithdraw_no() {
        return withdraw_no;
    }

    public void setWithdraw_no(Integer withdraw_no) {
        this.withdraw_no = withdraw_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
