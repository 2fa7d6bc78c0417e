package com.renterix.dotop.ddkz.utils;

import android.support.v4.util.ArrayMap;

public interface OnChangeMainActivityDatas {

    void ChangeMainActivityDatas1(ArrayMap<String, String> al);

    void ChangeViewImage(Integer type);

    void ChangeDeviceCategory(Integer type);

    void ChangeDeviceType(Integer type);

    void ChangeView(String str);


}
