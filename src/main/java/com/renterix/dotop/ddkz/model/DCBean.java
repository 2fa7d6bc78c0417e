/*
 * Wraps one Device_Category so a picker can show it. The picker label is the category's name, so
 * an unset category makes getPickerViewText throw NullPointerException.
 */
package com.renterix.dotop.ddkz.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class DCBean implements IPickerViewData {
    private Device_Category device_category;

    public Device_Category getDevice_category() {
        return device_category;
    }

    public void setDevice_category(Device_Category device_category) {
        this.device_category = device_category;
    }

    @Override
    public String getPickerViewText() {
        return device_category.getName();
    }
}
