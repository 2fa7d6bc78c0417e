/*
 * Callback contract of five methods that pass a string map, integer type codes or a string to an
 * implementer.
 */
package com.renterix.dotop.ddkz.utils;

import androidx.collection.ArrayMap;

public interface OnChangeMainActivityDatas {

    void ChangeMainActivityDatas1(ArrayMap<String, String> al);

    void ChangeViewImage(Integer type);

    void ChangeDeviceCategory(Integer type);

    void ChangeDeviceType(Integer type);

    void ChangeView(String str);


}
