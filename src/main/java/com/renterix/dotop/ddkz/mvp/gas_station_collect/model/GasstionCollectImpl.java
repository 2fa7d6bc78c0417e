/*
 * Builds signed GET requests for three endpoints and passes each one, with the caller's Callback,
 * to OkHttpUtils.doGet, so the outcome is handled by the caller. Each sign is an MD5 of
 * HttpBase.URL_KEY joined with that request's parameters and endpoint constant, in a fixed order
 * that differs per method.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_collect.model;

import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;

import okhttp3.Callback;

public class GasstionCollectImpl implements IGasstionCollect {
    @Override
    public void getGasolinemodelList(Callback callback) {
        // Only the key and endpoint feed the sign, since this request carries no parameters.
        String sign = MD5.md5(HttpBase.URL_KEY + HttpBase.GetGasolinemodelList);
        OkHttpUtils.doGet(new StringBuffer().append(HttpBase.BASE_URL)
                        .append(HttpBase.GetGasolinemodelList)
                        .append("&sign=").append(sign).toString(),
                callback);
    }

    @Override
    public void getCollectionList(String gmID, String userId, Callback callback) {
        // The sign order is key, gmID, endpoint, userId, which is not the order of the query
        // parameters; reordering these inputs changes the hash.
        String sign = MD5.md5(HttpBase.URL_KEY + gmID +HttpBase.CollectionList +userId);
        OkHttpUtils.doGet(new StringBuffer().append(HttpBase.BASE_URL)
                        .append(HttpBase.CollectionList)
                        .append("&gm_id=").append(gmID)
                        .append("&user_id=").append(userId)
                        .append("&sign=").append(sign).toString(),
                callback);
    }

    @Override
    public void getDeleteCollection(String userId, String gassId, Callback callback) {
        // Here gassId comes before the endpoint and userId after it, the same layout as
        // getCollectionList.
        String sign = MD5.md5(HttpBase.URL_KEY +gassId + HttpBase.DeleteCollection + userId);
        OkHttpUtils.doGet(new StringBuffer().append(HttpBase.BASE_URL)
                        .append(HttpBase.DeleteCollection)
                        .append("&gass_id=").append(gassId)
                        .append("&user_id=").append(userId)
                        .append("&sign=").append(sign).toString(),
                callback);
    }
}
