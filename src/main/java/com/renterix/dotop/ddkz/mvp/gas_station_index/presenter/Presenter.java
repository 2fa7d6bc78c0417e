package com.renterix.dotop.ddkz.mvp.gas_station_index.presenter;

public interface Presenter {
     /**
     * 获取订单列表
     * @param currentPage
     * @param pageSize
     * @param userId
     */
    void getGreaseOrderList(String currentPage, String pageSize, String userId);
     /**
     * 获取活动列表
     * @param longitude
     * @param latitude
     * @param userId
     */
    void getActivity(double longitude, double latitude, String userId, String client);
    /**
     * 获取Banner
     */
    void getBanner(double longitude, double latitude, String userId, String client);
    /**
     * 通知信息
     * @param userId
     */
    void getNotification(String userId);
    /**
     * 获取油号
     */
    void getGasolinemodelList();
    /**
     * 获取油站列表数据
     */
    void getGasstionData(double longitude, double latitude,String gmId, int mil, String userId,String version);
    /**
     * 获取油站列表数据(移动地图)
     * @param longitude
     * @param latitude
     * @param gmId
     * @param mil
     * @param userId
     * @param version
     */
    void getGasstionDataMove(double longitude, double latitude,String gmId, int mil, String userId,String version);
    /**
     * 获取所有的油站
     * @param longitude
     * @param latitude
     * @param gmId
     * @param mil
     * @param userId
     * @param version
     */
    void getGasstionDataAll(double longitude, double latitude,String gmId, int mil, String userId,String version);

    /**
     * 更新城市
     */
    void getUpdateUserCity(double longitude, double latitude, String userId);
    /**
     * 获取导航栏
     */
    void getNavigationBar(String userId, String client);
}
