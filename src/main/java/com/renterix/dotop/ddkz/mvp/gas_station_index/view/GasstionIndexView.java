/*
 * Declares the callbacks through which the index screen receives loaded data: banner and
 * navigation-bar item lists, a notification with title, message and id, station lists delivered
 * plainly, with a latitude and longitude, or in full, a count model, a city-update flag, an order
 * list and an activity message.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_index.view;

import com.renterix.dotop.ddkz.model.BannerModel;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.model.GreaseNumModel;
import com.renterix.dotop.ddkz.model.GreaseOrderListModel;
import com.renterix.dotop.ddkz.model.IndexNavigationBar;
import com.renterix.dotop.ddkz.mvp_base.Iview;

import java.util.List;

public interface GasstionIndexView extends Iview {
    void getBanner(List<BannerModel.DataBean.InfoBean> list);
    void getNavigationBar(List<IndexNavigationBar.DataBean.InfoBean.ListBean> list);
    void getNotification(String title, String msg, int id);
    void getGasstionData(GreaseListModel datas);
    void getGasstionDataMove(GreaseListModel datas, double latitude, double longitude);
    void getGasstionDataAll(GreaseListModel datas);
    void getGasolinemodelList(GreaseNumModel gasolineMsg);
    void getUpdateUserCity(boolean isUpdate);
    void getGreaseOrderList(GreaseOrderListModel greaseOrderListModel);
    void getActivity(String msg);
}
