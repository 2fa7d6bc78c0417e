/*
 * Contract for loading one station's detail, with a display flag passed through.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_detail.presenter;

public interface Presenter {

    void getOilDetailById(String stationID, String userId, String version,String client,boolean isShowSelect);
}
