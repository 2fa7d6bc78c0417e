package com.renterix.dotop.ddkz.mvp.gas_station_order.presenter;

/**
 * Actions the order screen asks of its presenter: order details and an ad picture.
 */
public interface Presenter {
    void getGreaseOrderInfo(String order_id, String user_id);
    void getAdPicture(String client, String user_id);
}
