package com.renterix.dotop.ddkz.mvp.gas_station_login.presenter;

/**
 * Actions the login screen asks of its presenter, each starting one asynchronous request.
 */
public interface Presenter {
    void getBasicData(String client, String isAudit);
    void freeLogin(String opToken, String token, String operator);
    void loginByMobile(String userName, String fromThird);
    void getBasiceInfo(Integer userId);
}
