package com.renterix.dotop.ddkz.mvp.gas_station_detail.presenter;

public interface Presenter {

    void getOilDetailById(String oilId, String userId, String client,String version,boolean isShowSelect);
}
