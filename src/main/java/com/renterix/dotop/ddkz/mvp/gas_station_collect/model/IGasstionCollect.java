/*
 * Contract for the three network calls of the station-collection feature, each reporting through
 * an OkHttp Callback.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_collect.model;

import okhttp3.Callback;

public interface IGasstionCollect {
    //获取油号列表
    void getGasolinemodelList(Callback callback);
    void getDeleteCollection(String userId,String gassId,Callback callback);
   public void getCollectionList(String gmID,String userId,Callback callback);
}
