/*
 * Top picker level: it displays name through getPickerViewText and keeps value separately. Its
 * MyCityBean children in turn nest AreaBean rows, giving a three-level picker tree.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 省 (assets/my_province.json 的第一级)
 */
public class ProvinceBean implements IPickerViewData {
    private String name;
    private String value;
    private List<MyCityBean> children;

    public String getValue() {
        return value;
    }

    public List<MyCityBean> getChildren() {
        return children;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
