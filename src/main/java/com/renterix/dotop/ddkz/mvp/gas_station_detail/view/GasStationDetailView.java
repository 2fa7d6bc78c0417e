/*
 * View callback that receives the raw detail reply text and the passed-through flag.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_detail.view;

import com.renterix.dotop.ddkz.mvp_base.Iview;

public interface GasStationDetailView extends Iview {

    void getOilDetailById(String msg,boolean isShowSelect);

}
