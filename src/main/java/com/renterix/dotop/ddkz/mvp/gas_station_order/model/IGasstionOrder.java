package com.renterix.dotop.ddkz.mvp.gas_station_order.model;

import okhttp3.Callback;

/**
 * Network calls for the order screen; each reports the raw response through the given OkHttp
 * Callback.
 */
public interface IGasstionOrder {
    void getGreaseOrderInfo(String order_id, String user_id, Callback callback);

    void getAdPicture(String client, String user_id, Callback callback);
}
