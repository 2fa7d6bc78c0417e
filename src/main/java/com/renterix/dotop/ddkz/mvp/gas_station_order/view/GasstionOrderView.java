/*
 * View contract adding two callbacks to Iview: one receives a GasStationOrderInfo, the other a
 * message string.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_order.view;

import com.renterix.dotop.ddkz.model.GasStationOrderInfo;
import com.renterix.dotop.ddkz.mvp_base.Iview;

public interface GasstionOrderView extends Iview {

    void getGreaseOrderInfo(GasStationOrderInfo gasStationOrderInfo);

    void getAdPicture(String msg);
}
