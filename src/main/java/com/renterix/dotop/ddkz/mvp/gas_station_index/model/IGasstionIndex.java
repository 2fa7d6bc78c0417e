package com.renterix.dotop.ddkz.mvp.gas_station_index.model;

import okhttp3.Callback;

public interface IGasstionIndex {
    /**
     * 获取订单列表
     * @param currentPage
     * @param pageSize
     * @param userId
     * @param callback
     */
    void getGreaseOrderList(String currentPage, String pageSize, String userId, Callback callback);
     /**
     * 获取活动列表
     * @param longitude
     * @param latitude
     * @param userId
     * @param callback
     */
    void getActivity(double longitude, double latitude, String userId, String client,Callback callback);
    /**
     * 通知信息
     * @param userId
     * @param callback
     */
    void getNotification( String userId,Callback callback);


    /**
     * 获取油号
     * @param callback
     */
    void getGasolinemodelList( Callback callback);

    /**
     * 获取油站列表数据
     */
    void getGasstionData(double longitude, double latitude,String gmId, int mil, String userId,String version, Callback callback);
    /**
     * 获取油站列表数据(移动地图)
     */
    void getGasstionDataMove(double longitude, double latitude,String gmId, int mil, String userId,String version, Callback callback);
    /**
     * 获取油站列表数据(全部数据)
     */
    void getGasstionDataAll(double longitude, double latitude,String gmId, int mil, String userId,String version, Callback callback);
    /**
     * 获取Banner
     */
    void getBanner(double longitude, double latitude, String userId, String client, Callback callback);
    /**
     * 更新用户城市
     */
    void getUpdateUserCity(double longitude, double latitude, String userId, Callback callback);
    /**
     * 获取导航栏
     */
    void getNavigationBar(String userId,String client, Callback callback);

}
