/*
 * Shows the user's devices in a pull-to-refresh list loaded page by page from the server.
 * getDates(1) resets to page 1 and binds a new adapter; getDates(2) appends the next page through
 * the existing adapter. current_page is shared by both and goes up by one after each successful
 * response. onStart reloads in full each time the screen becomes visible, pull-down reloads, and
 * pull-up fetches the next page; tapping a row opens a detail screen with that device's id.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.MyDevice;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.MyEquipmentAdapter;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的设备
 */
public class MyEquipmentActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pl_order;

    private MyEquipmentAdapter adapter;
    private ArrayList<MyDevice> datas;


    /**
     * Next page to request; reset to 1 on a full reload and incremented after each successful
     * page.
     */
    private Integer current_page = 1;
    private Integer page_size = 5;
    /**
     * Fixed status filter, sent with every request and included in the signature.
     */
    private Integer status = 1;
    /**
     * Shown only when the last reload returned no devices.
     */
    private ImageView img_empty;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.my_equipment);
        RelativeLayout rla_back = (RelativeLayout) this
                .findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        pl_order = (PullToRefreshListView) this.findViewById(R.id.pl_order);
        img_empty = (ImageView) this.findViewById(R.id.empty_Iv);

        // onCreate loads no data; the first load comes from onStart, which runs next.
        pl_order.setOnRefreshListener(this);
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);
        pl_order.setOnItemClickListener(otc_order);

        TextView user_top_txt = (TextView) this
                .findViewById(R.id.user_top_txt);
        user_top_txt.setText("我的设备");

        Button btn_add = (Button) this
                .findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyEquipmentActivity.this, EquipmentMsgActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Looks the item up through the list view's own adapter rather than datas, so any header rows
     * the list adds are counted when the position is resolved.
     */
    AdapterView.OnItemClickListener otc_order = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Adapter adapter = adapterView.getAdapter();
            MyDevice item = (MyDevice)adapter.getItem(i);
            Integer user_device_id = item.getId();
            Intent intent = new Intent();
            // Sent as an Integer extra under the key user_device_id.
            intent.putExtra("user_device_id", user_device_id);
            intent.setClass(MyEquipmentActivity.this, EquipmenMsg.class);
            startActivity(intent);
        }
    };

    public void getDates(final Integer flag) {

        // Flag 1 starts over with a new list and page 1; any other value keeps the current page,
        // and only 2 appends through the adapter.
        if(flag==1){
            datas = new ArrayList<>();
            current_page = 1;
        }
        Integer user_id = MyApplication.getInstance().getUser_id();

        // Signed string: key, current_page, page_size, endpoint path, status and user id joined
        // without separators; a first load for user 7 gives key + "1" + "5" + path + "1" + "7".
        // The parameter values come in alphabetical order of their names.
        String str_sing = HttpBase.URL_KEY + current_page.toString()  + page_size.toString() +  HttpBase.GetDeviceList + status.toString() + user_id.toString() ;

        String sign = MD5.md5(str_sing);

        String url = HttpBase.BASE_URL + HttpBase.GetDeviceList;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("status", status.toString());
        params.addQueryStringParameter("page_size", page_size.toString());

        params.addQueryStringParameter("current_page", current_page.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {

                    //  获取根节点
                    JSONObject object = new JSONObject(s);

                    JSONObject data = (JSONObject) object.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        JSONArray infos = data.getJSONArray("info");

                        for (int i = 0; i < infos.length(); i++) { // 遍历 jsonarray
                            JSONObject order = infos.getJSONObject(i);
                            MyDevice myDevice = new MyDevice();
                            myDevice.setId(order.getInt("id"));
                            myDevice.setDevice_no(order.getString("device_no"));
                            myDevice.setDevice_category_name(order.getString("device_category_name"));
                            myDevice.setDevice_type_name(order.getString("device_type_name"));
                            myDevice.setBrand(order.getString("brand"));
                            myDevice.setModel(order.getString("model"));
                            myDevice.setAddress(order.getString("address"));
                            myDevice.setOut_year(order.getString("out_year"));
                            myDevice.setOut_year(order.getString("out_year"));
                            myDevice.setHeadpic(order.getString("headpic"));
                            myDevice.setStatus(order.getInt("status"));
                            myDevice.setOrder_count(order.getInt("order_count"));

                            // An empty user_point becomes 0.0; any other value is parsed as a
                            // double, and a non-numeric one throws JSONException, which ends
                            // processing of this response.
                            if(order.getString("user_point").equals("")){
                                myDevice.setUser_point(0.0);
                            } else{
                                myDevice.setUser_point(order.getDouble("user_point"));
                            }


                            String position = order.getString("position");
                            // Keeps only the text before the first comma, so "12.5,30.1" is stored
                            // as "12.5"; a value made only of commas splits into zero pieces and
                            // is kept unchanged.
                            String[] split = position.split(",");
                            if(split.length>0){
                                position = split[0];
                            }
                            myDevice.setPosition(position);


                            // On append, items go straight to the adapter built by the last flag-1
                            // load, so that load must have succeeded first; on reload they collect
                            // in datas for the new adapter.
                            if(flag==2){
                                adapter.addItem(myDevice);
                            }else {
                                datas.add(myDevice);
                            }


                        }

                        // Advanced only after a success response, so a failed page is requested
                        // again on the next pull-up. Example: the onStart load fetches page 1 and
                        // leaves 2; the next pull-up fetches page 2 and leaves 3.
                        current_page += 1;
                        if(flag==1){
                            adapter = new MyEquipmentAdapter(MyEquipmentActivity.this, datas);
                            ListView actualListView = pl_order.getRefreshableView();
                            actualListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Decided from datas, the list filled by the last reload.
                        if (datas.size() > 0) {
                            img_empty.setVisibility(View.GONE);
                        } else {
                            img_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MyEquipmentActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates(1);

        // The indicator closes after a fixed 1000 ms, whether or not the response has arrived.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Call onRefreshComplete when the list has been refreshed.
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates(2);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Call onRefreshComplete when the list has been refreshed.
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, such as after adding a device, so the list is
        // rebuilt from page 1 and any appended pages are dropped.
        getDates(1);
    }
}
