/*
 * Picker row whose displayed text is name; value is kept separately, and children holds the
 * AreaBean rows for the next picker level.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 市 (省的 children)
 */
public class MyCityBean implements IPickerViewData {
    private String name;
    private String value;
    private List<AreaBean> children;

    public String getValue() {
        return value;
    }

    public List<AreaBean> getChildren() {
        return children;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
