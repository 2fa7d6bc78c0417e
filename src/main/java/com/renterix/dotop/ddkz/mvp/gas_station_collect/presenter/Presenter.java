/*
 * Presenter operations whose results reach the view asynchronously, never as return values.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_collect.presenter;

public interface Presenter {
    void getGasolinemodelList();
    void getDeleteCollection(String userId,String gassId);
    void getCollectionList(String gmID,String userId);
}
