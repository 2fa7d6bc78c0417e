/*
 * Picker entry for a device category whose displayed text is name, carrying its list of
 * specifications.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 设备类别(货车 HC、叉车 CC ...)及其规格
 */
public class Device_Category implements Serializable, IPickerViewData {
    private Integer id;
    private String name = "";
    private String number = "";
    /**
     * Starts as an empty list, so a fresh instance returns an empty list, not null; serializing
     * the category also serializes each Device_Type, which must itself be serializable.
     */
    private ArrayList<Device_Type> device_type = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public ArrayList<Device_Type> getDevice_type() {
        return device_type;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
