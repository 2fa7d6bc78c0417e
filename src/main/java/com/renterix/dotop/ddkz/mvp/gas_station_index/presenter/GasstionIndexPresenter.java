/*
 * Connects the station index screen to GasstionIndexImpl. Each public method starts one request
 * and supplies an OkHttp callback that turns the reply into a view call. Every callback reads the
 * body or error message on the callback's thread, then posts a runnable to the main-looper
 * handler. Replies are parsed with Gson models or org.json. Six of the ten handlers forward data
 * only when data.code equals "0", and every response handler turns a thrown exception into a fixed
 * retry message. The view and model are held for the presenter's lifetime, and no per-request
 * state is kept.
 */
package com.renterix.dotop.ddkz.mvp.gas_station_index.presenter;

import android.os.Handler;
import android.os.Looper;

import com.renterix.dotop.ddkz.model.BannerModel;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.model.GreaseNumModel;
import com.renterix.dotop.ddkz.model.GreaseOrderListModel;
import com.renterix.dotop.ddkz.model.IndexNavigationBar;
import com.renterix.dotop.ddkz.mvp.gas_station_index.model.GasstionIndexImpl;
import com.renterix.dotop.ddkz.mvp.gas_station_index.view.GasstionIndexView;
import com.renterix.dotop.ddkz.utils.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasstionIndexPresenter implements Presenter {

    /**
     * Every view call in this class goes through this handler, never directly from a network
     * callback.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    GasstionIndexImpl model;
    GasstionIndexView view;
    /**
     * The model is created here rather than passed in, so each presenter owns its own
     * GasstionIndexImpl.
     */
    public GasstionIndexPresenter(GasstionIndexView view){
        model = new GasstionIndexImpl();
        this.view = view;
    }

    @Override
    public void getGreaseOrderList(String currentPage, String pageSize, String userId) {
        model.getGreaseOrderList(currentPage, pageSize, userId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception message concatenates as "null", giving
                // "nullgetGreaseOrderList".
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error + "getGreaseOrderList", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before posting, so the runnable works only with a value that
                // has already been read.
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            // The whole reply is deserialized and handed over with no code check.
                            // An error payload that still parses reaches the view as a model.
                            GreaseOrderListModel result_object= GsonUtils.deserialize(result, GreaseOrderListModel.class);
                            view.getGreaseOrderList(result_object);
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getActivity","");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getActivity(double longitude, double latitude, String userId, String client) {
        // A new callback is created for each call, and nothing here cancels or orders them.
        // Overlapping requests each deliver on their own, and an earlier slow reply can arrive
        // after a later one.
        model.getActivity(longitude, latitude, userId,client, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error + "getActivity", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The raw text goes to the view unparsed, so the retry message appears
                            // only if the view's own handling throws.
                            view.getActivity(result);
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getActivity","");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getBanner(double longitude, double latitude, String userId, String client){
        model.getBanner(longitude, latitude, userId,client, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error+"getBanner","");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Any exception while mapping the reply onto BannerModel is caught
                            // below and becomes the retry message.
                            BannerModel result_object= GsonUtils.deserialize(result, BannerModel.class);
                            // Only code "0" forwards the info, and any other code is dropped with
                            // no message. A null data or code throws a NullPointerException, which
                            // the catch turns into the retry message.
                            if(result_object.getData().getCode().equals("0")){
                                view.getBanner(result_object.getData().getInfo());
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试getBanner","");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getNotification(String userId) {
        model.getNotification(userId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other failure paths, the raw message is the first argument
                        // and the method name the second.
                        view.showErrorMsg(error, "getNotification");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject result_object=new JSONObject(result);
                            // getJSONObject and getString throw JSONException when a key is
                            // missing, so a reply without data or code ends in the catch below.
                            JSONObject data=result_object.getJSONObject("data");
                            String code=data.getString("code");
                            if(code.equals("0")){
                                JSONArray info_array=data.getJSONArray("info");
                                // An empty info array leaves the view untouched. Otherwise each
                                // entry is delivered with its index: three messages give view
                                // calls with 0, 1 and 2, in that order.
                                if(info_array.length()>0){
                                    for(int i=0,j=info_array.length();i<j;i++) {
                                        JSONObject info=info_array.getJSONObject(i);
                                        // A missing msg_title or msg_desc throws partway through
                                        // the loop. Entries already sent stay delivered, and the
                                        // retry message follows.
                                        String title=info.getString("msg_title");
                                        String desc=info.getString("msg_desc");
                                        view.getNotification(title, desc, i);
                                    }
                                }
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试", "getNotification");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getGasolinemodelList() {
        model.getGasolinemodelList(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error, "getGasolinemodelList");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            GreaseNumModel result_object= GsonUtils.deserialize(result, GreaseNumModel.class);
                            // When the code is "0", the whole model is passed on, not just its
                            // info.
                            if(result_object.getData().getCode().equals("0")){
                                view.getGasolinemodelList(result_object);
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getGasolinemodelList","");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getGasstionData(double longitude, double latitude, String gmId, int mil, String userId, String version) {
        model.getGasstionData(longitude, latitude,gmId ,mil, userId,version, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error+"getGasstionData","");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // All three station-list handlers parse into GreaseListModel. They
                            // differ only in the view method they call and whether loading is
                            // hidden.
                            GreaseListModel result_object= GsonUtils.deserialize(result, GreaseListModel.class);
                            // A non-zero code is ignored without any message, unlike the failure
                            // path.
                            if(result_object.getData().getCode().equals("0")){
                                view.getGasstionData(result_object);
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getGasstionData","");
                        }
                    }
                });
            }
        });
    }


    /**
     * 获取油站列表（移动地图）
     */
    @Override
    public void getGasstionDataMove(double longitude, double latitude, String gmId, int mil, String userId, String version) {
        // The callback captures this call's latitude and longitude so they can be passed back with
        // the list.
        model.getGasstionDataMove(longitude, latitude,gmId ,mil, userId,version, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error+"getGasstionData","");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            GreaseListModel result_object= GsonUtils.deserialize(result, GreaseListModel.class);
                            if(result_object.getData().getCode().equals("0")){
                                // hideLoading runs only on a code-"0" reply. Network failures,
                                // other codes and exceptions leave the loading state unchanged.
                                view.hideLoading();
                                // The coordinates are returned in latitude-then-longitude order,
                                // the reverse of this method's parameters.
                                view.getGasstionDataMove(result_object,latitude,longitude);
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getGasstionData","");
                        }
                    }
                });
            }
        });
    }
    /**
     * 获取所有的油站
     * @param longitude
     * @param latitude
     * @param gmId
     * @param mil
     * @param userId
     */
    @Override
    public void getGasstionDataAll(double longitude, double latitude, String gmId, int mil, String userId,String version) {
        model.getGasstionDataAll(longitude, latitude,gmId ,mil, userId,version, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error+"getGasstionDataAll","");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            GreaseListModel result_object= GsonUtils.deserialize(result, GreaseListModel.class);
                            if(result_object.getData().getCode().equals("0")){
                                // As in the map-move variant, loading is hidden only on code "0".
                                view.hideLoading();
                                view.getGasstionDataAll(result_object);
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getGasstionDataAll","");
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新城市
     * @param longitude
     * @param latitude
     * @param userId
     */
    @Override
    public void getUpdateUserCity(double longitude, double latitude, String userId) {
        model.getUpdateUserCity(longitude, latitude,userId , new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error+"getUpdateUserCity","");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject result_object=new JSONObject(result);
                            // Code and msg are both read before the check, so a reply lacking msg
                            // ends in the catch even when the code is "0".
                            String code=result_object.getJSONObject("data").getString("code");
                            String msg=result_object.getJSONObject("data").getString("msg");
                            // Success produces no view call. Only a non-zero code is shown, using
                            // the server's msg text.
                            if(!code.equals("0")){
                                view.showErrorMsg(msg,"");
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getUpdateUserCity","");
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取导航栏
     */
    @Override
    public void getNavigationBar(String userId, String client) {
        // The client string is passed to the model unchanged, where it enters both the hash and
        // the query.
        model.getNavigationBar(userId, client, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showErrorMsg(error+"GetNavigationBar","");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            IndexNavigationBar navigationBar= GsonUtils.deserialize(result, IndexNavigationBar.class);
                            // List size decides success here, not a code. An empty list shows a
                            // data-error message, while a null data, info or list throws and shows
                            // the generic retry message.
                            if(navigationBar.getData().getInfo().getList().size() != 0){
                                view.getNavigationBar(navigationBar.getData().getInfo().getList());
                            } else{
                                view.showErrorMsg("加载数据异常，请重试:getNavigationBar","");
                            }
                        }catch (Exception e){
                            view.showErrorMsg("加载失败，请重试:getNavigationBar","");
                        }
                    }
                });
            }
        });
    }
}
