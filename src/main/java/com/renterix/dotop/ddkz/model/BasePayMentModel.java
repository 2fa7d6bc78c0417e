/*
 * Payment method entry read through getters. Only isClick has a setter, so it is the one field
 * meant to change after the object is filled.
 */
package com.renterix.dotop.ddkz.model;

/**
 * 支付方式
 */
public class BasePayMentModel {

    private int id;
    private String class_name;
    private String name;
    private String desc;
    private String logo;
    private String text_color;
    /**
     * Defaults to 0 until setIsClick runs or the field is filled from outside.
     */
    private int isClick;

    public int getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLogo() {
        return logo;
    }

    public String getText_color() {
        return text_color;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }
}
