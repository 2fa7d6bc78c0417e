/*
 * Links a station-detail view to its model. getOilDetailById starts the model's request with an
 * OkHttp callback. That callback hands either the raw reply text or an error message back to the
 * view. Every view call is posted through a main-looper handler, so the view is only touched on
 * the UI thread.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_detail.presenter;

import android.os.Handler;
import android.os.Looper;

import com.renterix.dotop.ddkz.mvp.gas_station_detail.model.GasStationDetailImpl;
import com.renterix.dotop.ddkz.mvp.gas_station_detail.view.GasStationDetailView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GasStationDetailPresenter implements Presenter {

    /**
     * Bound to the main looper, so runnables posted from the network callback run on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    GasStationDetailImpl model;
    GasStationDetailView view;
    public GasStationDetailPresenter(GasStationDetailView view){
        model = new GasStationDetailImpl();
        this.view = view;
    }

    @Override
    public void getOilDetailById(String stationID, String userId, String version,String client,boolean isShowSelect) {
        model.getOilDetailById(stationID, userId, version,client,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message is captured before posting. A null message concatenates as "null",
                // giving "nullgetOilDetailById".
                String error = e.getMessage();
                handler.post(()-> {
                    view.showErrorMsg(error+"getOilDetailById","");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before posting, so only the finished string is handed to
                // the main thread.
                String result = response.body().string();
                handler.post(()-> {
                    try{
                        // The text goes to the view unparsed, with the flag passed through
                        // unchanged. Only an exception thrown by the view's own handling turns
                        // into the fixed retry message.
                        view.getOilDetailById(result,isShowSelect);
                    }catch (Exception e){
                        view.showErrorMsg("加载失败，请重试:getOilDetailById","");
                    }
                });
            }
        });
    }
}
