/*
 * Builds signed requests for the login flow and hands them to OkHttpUtils with the caller's
 * Callback, parsing nothing itself. The three GET methods MD5-hash URL_KEY, their parameters and
 * the endpoint constant in a fixed order for each method. They then append the values and the
 * resulting sign as query parameters. freeLogin instead signs a sorted map through MD5Util and
 * posts it.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_login.model;

import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.MD5Util;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;

import java.util.TreeMap;

import okhttp3.Callback;

public class GasStationLoginImpl implements IGasStationLogin {
    @Override
    public void getBasicData(String client,String isAudit,Callback callback) {
        //签名
        String sign = MD5.md5(HttpBase.URL_KEY+client+isAudit+HttpBase.GetBasicData);
        OkHttpUtils.doGet(HttpBase.BASE_URL + HttpBase.GetBasicData + "&client=" + client + "&isAudit=" + isAudit + "&sign=" + sign, callback);
    }

    @Override
    public void freeLogin(String opToken, String token, String operator, Callback callback) {
        // TreeMap iterates keys in sorted order, so getSign sees the fields in the same order
        // however they were inserted.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("opToken",opToken);
        map.put("token",token);
        map.put("operator",operator);
        map.put("service", HttpBase.FreeLogin);
        //签名
        String sign = MD5Util.getSign(map);
        //加入签名
        map.put("sign",sign);
        // sign joins the map only after getSign ran, so it is posted but never part of its own
        // input.
        OkHttpUtils.doPost(HttpBase.BASE_POST_URL,map,callback);
    }

    @Override
    public void loginByMobile(String userName, String fromThird, Callback callback) {
        //签名
        String sign = MD5.md5(HttpBase.URL_KEY+fromThird+HttpBase.LoginByMobile+userName);
        String url = HttpBase.BASE_URL + HttpBase.LoginByMobile + "&from_third=" + fromThird + "&username=" + userName + "&sign=" + sign;
        OkHttpUtils.doGet(url,callback);
    }

    @Override
    public void getBasiceInfo(Integer userId, Callback callback) {
        //签名
        String sign = MD5.md5(HttpBase.URL_KEY+HttpBase.GetBasiceInfo+userId);
        String url = HttpBase.BASE_URL + HttpBase.GetBasiceInfo +"&user_id=" + userId + "&sign=" + sign;
        OkHttpUtils.doGet(url,callback);
    }

}
