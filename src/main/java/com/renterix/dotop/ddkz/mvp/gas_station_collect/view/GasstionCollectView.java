/*
 * Callbacks the presenter invokes on the main thread with parsed results; showLoading, hideLoading
 * and showErrorMsg are inherited through Iview.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_collect.view;

import com.renterix.dotop.ddkz.model.GasStationCollectionModel;
import com.renterix.dotop.ddkz.model.GreaseNumModel;
import com.renterix.dotop.ddkz.mvp_base.Iview;

public interface GasstionCollectView extends Iview{
    //获取油号
    void getGasolinemodelList(GreaseNumModel model);
    void getCollectionList(GasStationCollectionModel model);
    /**
     * Takes no payload; the presenter calls it only when the delete response's data.code is "0".
     */
    void getDeleteCollection();
}
