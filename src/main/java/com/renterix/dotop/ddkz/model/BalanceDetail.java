/*
 * Holds one balance-change record, with a getter and setter per field and no logic. Amount and
 * create_time are plain strings, so any numeric or date handling is left to the caller.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 余额明细
 */
public class BalanceDetail {
    /**
     * Boxed, so it reads as null until set.
     */
    private Integer id;
    private String amount;
    private String event;
    private String create_time;
    private String note;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
