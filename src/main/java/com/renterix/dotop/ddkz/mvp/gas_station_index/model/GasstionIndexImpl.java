/*
 * Builds and sends the signed HTTP requests behind the station index screen. Most methods join a
 * shared key with the request values, hash that string with MD5 and append the hash as the sign
 * parameter. They then hand the finished URL and the caller's callback to OkHttpUtils.doGet.
 * getBanner instead fills a TreeMap, signs it through MD5Util and posts it. The class holds no
 * state, so calls can be made in any order, and results come back only through the callbacks.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_index.model;

import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.MD5Util;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;

import java.util.TreeMap;

import okhttp3.Callback;

public class GasstionIndexImpl implements IGasstionIndex {

    @Override
    public void getGreaseOrderList(String currentPage, String pageSize, String userId, Callback callback) {
        // The hash input lists values as the parameter names sort alphabetically (current_page,
        // page_size, then the endpoint where getBanner's map has service, then user_id), not in
        // query order. Reordering either side changes the MD5. For page "2", size "10" and user
        // "7" it reads key + "2" + "10" + endpoint + "7".
        String signStr = HttpBase.URL_KEY + currentPage + pageSize + HttpBase.GreaseOrderList + userId;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GreaseOrderList);
        sb.append("&page_size=").append(pageSize);
        sb.append("&current_page=").append(currentPage);
        sb.append("&user_id=").append(userId);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    /**
     * @param longitude
     * @param latitude
     * @param userId
     * @param callback
     */
    @Override
    public void getActivity(double longitude, double latitude, String userId, String client, Callback callback) {
        // Doubles enter the hash through string concatenation and the URL through
        // StringBuffer.append, and both give Double.toString text, so the hashed and sent values
        // match. Latitude 30.5 and longitude 120.25 contribute "30.5120.25". Latitude comes first
        // here even though the query lists longitude first.
        String signStr = HttpBase.URL_KEY + client + latitude +longitude+ HttpBase.GetActivity + userId;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GetActivity);
        sb.append("&client=").append(client);
        sb.append("&longitude=").append(longitude);
        sb.append("&latitude=").append(latitude);
        sb.append("&user_id=").append(userId);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    /**
     * 获取Banner
     */
    @Override
    public void getBanner(double longitude, double latitude, String userId, String client, Callback callback) {
        // TreeMap keeps its keys sorted, so the map that getSign receives iterates in the same
        // order no matter the insertion order. The endpoint travels as the service entry in the
        // POST body rather than in the URL.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client", client);
        params.put("user_id", userId);
        params.put("longitude", "" + longitude);
        params.put("latitude", "" + latitude);
        params.put("service", HttpBase.GetBanner);
        String sign = MD5Util.getSign(params);
        // The sign is added only after hashing, so it is never part of its own input.
        params.put("sign", sign);
        OkHttpUtils.doPost(HttpBase.BASE_POST_URL, params, callback);
    }

    @Override
    public void getNotification(String userId, Callback callback) {
        String signStr = HttpBase.URL_KEY + HttpBase.NotifyMsg  + userId;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.NotifyMsg);
        sb.append("&user_id=").append(userId);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    @Override
    public void getGasolinemodelList(Callback callback) {
        // With no request values, the hash depends only on the key and the endpoint, so every call
        // sends the same sign.
        String signStr = HttpBase.URL_KEY + HttpBase.GetGasolinemodelList;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GetGasolinemodelList);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }


    @Override
    public void getGasstionData(double longitude, double latitude, String gmId, int mil, String userId,String version, Callback callback) {
        // Client is fixed to 1 in both the hash and the query, so callers cannot choose it for the
        // station list.
        int client=1;
        // The order is client, gm_id, latitude, longitude, mil, endpoint, user_id, version. With
        // gmId "92", latitude 30.5, longitude 120.25 and mil 5, it starts key + "1" + "92" +
        // "30.5" + "120.25" + "5". The int mil is appended as plain digits.
        String signStr = HttpBase.URL_KEY + client+ gmId + latitude + longitude + mil + HttpBase.GetGasstationList+userId+version;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GetGasstationList);
        sb.append("&latitude=").append(latitude);
        sb.append("&longitude=").append(longitude);
        sb.append("&mil=").append(mil);
        sb.append("&client=").append(client);
        sb.append("&gm_id=").append(gmId);
        sb.append("&user_id=").append(userId);
        sb.append("&version=").append(version);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    @Override
    public void getGasstionDataMove(double longitude, double latitude, String gmId, int mil, String userId, String version, Callback callback) {
        // Builds exactly the same signed GET as getGasstionData. The variants differ only in how
        // the presenter handles the reply.
        int client=1;
        String signStr = HttpBase.URL_KEY + client+ gmId + latitude + longitude + mil + HttpBase.GetGasstationList+userId+version;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GetGasstationList);
        sb.append("&latitude=").append(latitude);
        sb.append("&longitude=").append(longitude);
        sb.append("&mil=").append(mil);
        sb.append("&client=").append(client);
        sb.append("&gm_id=").append(gmId);
        sb.append("&user_id=").append(userId);
        sb.append("&version=").append(version);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    @Override
    public void getGasstionDataAll(double longitude, double latitude, String gmId, int mil, String userId, String version, Callback callback) {
        // Also identical to getGasstionData, endpoint included.
        int client=1;
        String signStr = HttpBase.URL_KEY + client+ gmId + latitude + longitude + mil + HttpBase.GetGasstationList+userId+version;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GetGasstationList);
        sb.append("&latitude=").append(latitude);
        sb.append("&longitude=").append(longitude);
        sb.append("&mil=").append(mil);
        sb.append("&client=").append(client);
        sb.append("&gm_id=").append(gmId);
        sb.append("&user_id=").append(userId);
        sb.append("&version=").append(version);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    @Override
    public void getUpdateUserCity(double longitude, double latitude, String userId, Callback callback) {
        // Latitude and longitude come straight after the key and before the endpoint and user id,
        // while the query order is endpoint, latitude, longitude, user_id.
        String signStr = HttpBase.URL_KEY + latitude+longitude + HttpBase.UpdateUserCity + userId;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.UpdateUserCity);
        sb.append("&latitude=").append(latitude);
        sb.append("&longitude=").append(longitude);
        sb.append("&user_id=").append(userId);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }

    @Override
    public void getNavigationBar(String userId,String client, Callback callback) {
        // Client comes before the endpoint in the hash, although the URL appends it after the
        // endpoint.
        String signStr = HttpBase.URL_KEY+client + HttpBase.GetNavigationBar +  userId;
        String sign = MD5.md5(signStr);
        StringBuffer sb = new StringBuffer();
        sb.append(HttpBase.BASE_URL).append(HttpBase.GetNavigationBar);
        sb.append("&client=").append(client);
        sb.append("&user_id=").append(userId);
        sb.append("&sign=").append(sign);
        OkHttpUtils.doGet(sb.toString(), callback);
    }
}
