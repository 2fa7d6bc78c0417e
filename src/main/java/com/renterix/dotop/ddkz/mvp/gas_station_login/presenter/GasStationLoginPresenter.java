/*
 * Connects the login screen to GasStationLoginImpl: each method forwards its arguments to the
 * model together with an OkHttp Callback. Each callback reads the body on the callback thread and
 * posts the result to the main looper before touching the view. Only getBasicData parses the body,
 * into BaseDataModel; the other three pass the raw JSON string on. Transport failures reach
 * view.showErrorMsg as the exception message plus the method name. Exceptions from parsing or from
 * the view callback produce a fixed retry message instead.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_login.presenter;

import android.os.Handler;
import android.os.Looper;

import com.renterix.dotop.ddkz.model.BaseDataModel;
import com.renterix.dotop.ddkz.mvp.gas_station_login.model.GasStationLoginImpl;
import com.renterix.dotop.ddkz.mvp.gas_station_login.view.GasStationLoginView;
import com.renterix.dotop.ddkz.utils.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GasStationLoginPresenter implements Presenter {

    GasStationLoginView view;
    GasStationLoginImpl model;
    /**
     * Bound to the main looper so every view call is posted to the UI thread, since the OkHttp
     * callbacks may run on a worker thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public GasStationLoginPresenter(GasStationLoginView view) {
        this.view = view;
        this.model = new GasStationLoginImpl();
    }

    //加载基础数据
    @Override
    public void getBasicData(String client, String isAudit) {
        model.getBasicData(client, isAudit, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message is read before posting; if it is null, concatenation yields the text
                // "null" followed by the method name.
                String error = e.getMessage();
                handler.post(() -> view.showErrorMsg(error + "getBasicData", ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here on the callback thread rather than in the posted lambda; the body
                // string can only be consumed once.
                String json = response.body().string();
                handler.post(() -> {
                    try {
                        // If deserialization throws on a malformed body, the catch below reports
                        // it instead of letting it escape on the main thread.
                        BaseDataModel m = GsonUtils.deserialize(json, BaseDataModel.class);
                        view.getBasicData(m);
                    } catch (Exception e) {
                        view.showErrorMsg("加载失败，请重试:getBasicData", "");
                    }
                });
            }
        });
    }

    @Override
    public void freeLogin(String opToken, String token, String operator) {
        model.freeLogin(opToken, token, operator, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(() -> view.showErrorMsg(error + "freeLogin", ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                handler.post(() -> {
                    try {
                        // The raw JSON goes straight to the view, so this catch covers only
                        // exceptions thrown by the view's own handler.
                        view.freeLogin(json);
                    } catch (Exception e) {
                        view.showErrorMsg("加载失败，请重试:getBasicData", "");
                    }
                });
            }
        });
    }

    @Override
    public void loginByMobile(String userName, String fromThird) {
        model.loginByMobile(userName, fromThird, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(() -> view.showErrorMsg(error + "loginByMobile", ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                handler.post(() -> {
                    try {
                        view.loginByMobile(json);
                    } catch (Exception e) {
                        view.showErrorMsg("加载失败，请重试:loginByMobile", "");
                    }
                });
            }
        });
    }

    /**
     * 根据uid获取用户信息
     */
    @Override
    public void getBasiceInfo(Integer userId) {
        // userId is passed through unchecked; a null value ends up as the text "null" in both the
        // hash and the URL.
        model.getBasiceInfo(userId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(() -> view.showErrorMsg(error + "getBasiceInfo", ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                handler.post(() -> {
                    try {
                        view.getBasiceInfo(json);
                    } catch (Exception e) {
                        view.showErrorMsg("加载失败，请重试:getBasiceInfo", "");
                    }
                });
            }
        });
    }
}
