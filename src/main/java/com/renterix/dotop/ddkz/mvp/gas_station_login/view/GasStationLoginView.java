package com.renterix.dotop.ddkz.mvp.gas_station_login.view;

import com.renterix.dotop.ddkz.model.BaseDataModel;
import com.renterix.dotop.ddkz.mvp_base.Iview;

/**
 * Receives login results from the presenter: a parsed BaseDataModel for base data and raw JSON
 * strings for the other three calls.
 */
public interface GasStationLoginView extends Iview {
    void getBasicData(BaseDataModel m);
    void freeLogin(String result);
    void loginByMobile(String json);
    void getBasiceInfo(String json);
}
