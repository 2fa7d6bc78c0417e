/*
 * Builds one signed GET request for a station's details and passes it, with the caller's Callback,
 * to OkHttpUtils.doGet.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_detail.model;

import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;

import okhttp3.Callback;

public class GasStationDetailImpl implements IGasStationDetail {
    @Override
    public void getOilDetailById(String stationID, String userId, String version, String client, Callback callback) {
        // The sign joins key, client, stationID, endpoint, userId and version in that order, which
        // differs from the order of the query parameters below; reordering these inputs changes
        // the hash.
        String sign = MD5.md5(HttpBase.URL_KEY + client + stationID + HttpBase.GetOilDetailById+userId + version);
        OkHttpUtils.doGet(new StringBuffer().append(HttpBase.BASE_URL)
                        .append(HttpBase.GetOilDetailById)
                        .append("&gasstation_id=").append(stationID)
                        .append("&version=").append(version)
                        .append("&client=").append(client)
                        .append("&user_id=").append(userId)
                        .append("&sign=").append(sign).toString(),
                callback); }
}
