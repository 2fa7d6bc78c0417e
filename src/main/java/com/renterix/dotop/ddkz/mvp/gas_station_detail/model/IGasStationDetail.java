/*
 * Contract for fetching one station's details, with the outcome delivered through an OkHttp
 * Callback.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_detail.model;

import okhttp3.Callback;

public interface IGasStationDetail {
    void getOilDetailById(String stationID, String userId, String version, String client, Callback callback);
}
