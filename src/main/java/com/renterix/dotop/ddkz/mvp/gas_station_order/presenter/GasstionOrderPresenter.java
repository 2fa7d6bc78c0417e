/*
 * Connects the order screen to GasstionOrderImpl: each method starts a request and, in its
 * callback, reads the body off the main thread. It then posts to a main-looper Handler before
 * calling the view. Order info is parsed into GasStationOrderInfo, while the ad picture response
 * reaches the view as raw JSON. Network failures show the exception message plus the method name;
 * exceptions from parsing or the view show a fixed retry message.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_order.presenter;

import android.os.Handler;
import android.os.Looper;

import com.renterix.dotop.ddkz.model.GasStationOrderInfo;
import com.renterix.dotop.ddkz.mvp.gas_station_order.model.GasstionOrderImpl;
import com.renterix.dotop.ddkz.mvp.gas_station_order.view.GasstionOrderView;
import com.renterix.dotop.ddkz.utils.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GasstionOrderPresenter implements Presenter {

    GasstionOrderView view;
    GasstionOrderImpl model;
    /**
     * Every view call goes through this main-looper handler, so the view is only touched on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public GasstionOrderPresenter(GasstionOrderView view) {
        this.view = view;
        this.model = new GasstionOrderImpl();

    }


    //获取订单信息
    @Override
    public void getGreaseOrderInfo(String order_id, String user_id) {
        model.getGreaseOrderInfo(order_id, user_id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error + "getGreaseOrderInfo", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is consumed here, once, before posting; the posted Runnable only sees
                // the resulting string.
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If deserialization throws, the catch turns it into the retry message
                            // instead of a crash on the main thread.
                            GasStationOrderInfo m = GsonUtils.deserialize(result, GasStationOrderInfo.class);
                            view.getGreaseOrderInfo(m);
                        } catch (Exception e) {
                            view.showErrorMsg("加载失败，请重试:getGreaseOrderInfo", "");
                        }
                    }
                });

            }
        });
    }

    //获取广告图
    @Override
    public void getAdPicture(String client, String user_id) {
        model.getAdPicture(client, user_id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error + "getAdPicture", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                handler.post(() -> {
                    try {
                        // Unparsed JSON is handed over, so the catch guards only the view's own
                        // handling.
                        view.getAdPicture(json);
                    } catch (Exception e) {
                        view.showErrorMsg("加载失败，请重试:getAdPicture", "");
                    }
                });
            }
        });
    }
}
