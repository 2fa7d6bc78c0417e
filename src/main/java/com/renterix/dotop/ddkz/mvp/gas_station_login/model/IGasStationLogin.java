package com.renterix.dotop.ddkz.mvp.gas_station_login.model;

import okhttp3.Callback;

/**
 * Contract for the login network calls; each takes its request values plus an OkHttp Callback that
 * receives the raw response.
 */
public interface IGasStationLogin {
    void getBasicData(String client, String isAudit, Callback callback);
    void freeLogin(String opToken, String token, String operator, Callback callback);
    void loginByMobile(String user, String fromThird, Callback callback);
    void getBasiceInfo(Integer userId,Callback callback);
}
