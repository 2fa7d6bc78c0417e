/*
 * Picker option pairing a displayed name, returned by getPickerViewText, with an Integer value.
 * Both have setters, so options can be built in code, and value may be null.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 小费选项
 */
public class TipBen implements IPickerViewData {
    private String name;
    private Integer value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
