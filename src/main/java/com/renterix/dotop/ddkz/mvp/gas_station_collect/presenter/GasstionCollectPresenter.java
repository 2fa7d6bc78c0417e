/*
 * Connects GasstionCollectView to GasstionCollectImpl. Each public method starts a request, reads
 * the body on the OkHttp callback thread, and then posts to a main-Looper Handler so every view
 * call runs on the UI thread. The oil-number list and the delete call succeed only when data.code
 * is "0", while the collection list is passed on whenever it deserializes. hideLoading is called
 * only after a successful delete and on every collection-list response.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_collect.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renterix.dotop.ddkz.model.GasStationCollectionModel;
import com.renterix.dotop.ddkz.model.GreaseNumModel;
import com.renterix.dotop.ddkz.mvp.gas_station_collect.model.GasstionCollectImpl;
import com.renterix.dotop.ddkz.mvp.gas_station_collect.view.GasstionCollectView;
import com.renterix.dotop.ddkz.utils.GsonUtils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GasstionCollectPresenter implements Presenter {
    GasstionCollectImpl model;
    GasstionCollectView view;
    /**
     * Bound to the main Looper, so posted work runs on the UI thread, where view updates must
     * happen.
     */
    Handler handler;

    public GasstionCollectPresenter(GasstionCollectView view) {
        handler = new Handler(Looper.getMainLooper());
        model = new GasstionCollectImpl();
        this.view = view;
    }


    @Override
    public void getGasolinemodelList() {
        // No path of this method calls hideLoading itself.
        view.showLoading("加载中");
        model.getGasolinemodelList(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The message is captured before posting because the Runnable runs later on the
                // main thread; getMessage can be null for some IOExceptions.
                final String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error, "getGasolinemodelList");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here on the callback thread because string() is blocking I/O and the body
                // can be consumed only once; only the resulting text crosses to the main thread.
                final String result = response.body().string();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing inside try means malformed JSON, a null data object or a
                            // null code all reach the catch and produce the same retry message.
                            GreaseNumModel model = GsonUtils.deserialize(result, GreaseNumModel.class);
                            if (model.getData().getCode().equals("0")) {
                                view.getGasolinemodelList(model);
                            } else {
                                view.showErrorMsg("加载失败，请重试:getGasolinemodelList", "");
                            }
                        } catch (Exception e) {
                            view.showErrorMsg("加载失败，请重试:getGasolinemodelList", "");

                        }
                    }
                });
            }
        });
    }

    @Override
    public void getDeleteCollection(String userId, String gassId) {
        view.showLoading("加载中");
        model.getDeleteCollection(userId, gassId, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error, "getDeleteCollection");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Logs the raw response at error level under tag wr before parsing.
                            Log.e("wr",result);
                            // Reads data.code straight from the JSON tree rather than through a
                            // model class; a missing data or code key throws JSONException, which
                            // the catch below handles.
                            if (new JSONObject(result).getJSONObject("data").getString("code").equals("0")) {
                                // The view is notified before loading is hidden; neither failure
                                // branch of this method calls hideLoading.
                                view.getDeleteCollection();
                                view.hideLoading();
                            } else {
                                view.showErrorMsg("删除失败，请重试:getDeleteCollection", "");
                            }
                        } catch (Exception e) {
                            view.showErrorMsg("加载失败，请重试:getGasolinemodelList", "");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getCollectionList(final String gmID, final String userId) {
        // Unlike the other two methods, this one does not call showLoading, yet it hides loading
        // on response, so it can dismiss an indicator that an earlier call started.
        model.getCollectionList(gmID, userId,new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The call name is appended to the message text, whereas the other failure
                        // handlers pass it as the second argument.
                        view.showErrorMsg(error+"getCollectionList", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before parsing, so the indicator is dismissed whether
                        // deserialization succeeds or fails; a network failure in onFailure leaves
                        // it showing.
                        view.hideLoading();
                        try {
                            GasStationCollectionModel model = GsonUtils.deserialize(result, GasStationCollectionModel.class);
                            // There is no code check here: any payload that deserializes, even one
                            // reporting an error code, reaches the view.
                            view.getCollectionList(model);
                        } catch (Exception e) {
                            view.showErrorMsg("加载失败，请重试:getCollectionList", "");
                        }
                    }
                });
            }
        });
    }
}
