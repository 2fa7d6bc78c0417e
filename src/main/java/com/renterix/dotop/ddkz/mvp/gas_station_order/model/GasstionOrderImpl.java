/*
 * Builds MD5-signed GET URLs for order details and an ad picture and sends them through
 * OkHttpUtils, leaving the response to the caller's Callback.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_order.model;

import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;

import okhttp3.Callback;

public class GasstionOrderImpl implements IGasstionOrder {

    @Override
    public void getGreaseOrderInfo(String order_id, String user_id, Callback callback) {
        //签名
        String sign = MD5.md5(HttpBase.URL_KEY+order_id+HttpBase.GetOrderInfo+user_id);
        // The hash covers key, order_id, endpoint and user_id in that order, not the query order,
        // so reordering the hash input changes the sign.
        String url = HttpBase.BASE_URL + HttpBase.GetOrderInfo + "&order_id=" + order_id + "&user_id=" + user_id + "&sign=" + sign;
        OkHttpUtils.doGet(url,callback);
    }

    @Override
    public void getAdPicture(String client, String user_id, Callback callback) {
        //签名
        String sign = MD5.md5(HttpBase.URL_KEY+client+HttpBase.GetAdPicture+user_id);
        String url = HttpBase.BASE_URL + HttpBase.GetAdPicture + "&client=" + client + "&user_id=" + user_id + "&sign=" + sign;
        OkHttpUtils.doGet(url,callback);
    }
}
