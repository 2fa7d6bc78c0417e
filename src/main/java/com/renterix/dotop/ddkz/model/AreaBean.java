/*
 * Picker entry that displays name and exposes value separately; both start as empty strings, so an
 * unfilled instance shows blank text rather than null.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 区县 (市的 children); 无区县的市用一个空的 AreaBean 占位
 */
public class AreaBean implements IPickerViewData {
    private String name = "";
    private String value = "";

    public AreaBean() {
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
