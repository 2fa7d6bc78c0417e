/*
 * Order details as seen by a device owner. getData loads the order with type 1 and fills the page.
 * The grab button runs chooseDevice, which lists the owner's approved devices in the order's
 * category, and grab sends the chosen device and then reloads. device_category_name is shared
 * state: getData sets it and chooseDevice filters by it, so choosing a device only works after a
 * successful load. Each request is signed with MD5 over URL_KEY, the query values and the endpoint
 * name, and each reply goes through Reply.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

/**
 * 车主的订单详情 (order_id): 新订单可选自己的设备抢单, 已接的订单可联系用户
 */
public class MasterOrderDetailActivity extends AppCompatActivity {

    /**
     * From the order_id extra, or 0 when missing.
     */
    private Integer order_id;
    private String device_category_name = "";
    /**
     * Filled by getData. The phone row stays hidden while this is empty.
     */
    private String contact_phone = "";
    private TextView t1, txt_status, time_title, dingbu_shijian, ddbh, che, ggmc, sgrq, sgdd, qd, zd, t3, t2, zfzt, ly_tv, phone_tv;
    private View ll_qt, ll_hc, phone_rela;
    private Button btn_qd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.master_order_detail);
        order_id = getIntent().getIntExtra("order_id", 0);
        ((TextView) findViewById(R.id.user_top_txt)).setText("订单详情");
        findViewById(R.id.rla_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        t1 = findViewById(R.id.t1);
        txt_status = findViewById(R.id.txt_status);
        time_title = findViewById(R.id.time_title);
        dingbu_shijian = findViewById(R.id.dingbu_shijian);
        ddbh = findViewById(R.id.ddbh);
        che = findViewById(R.id.che);
        ggmc = findViewById(R.id.ggmc);
        sgrq = findViewById(R.id.sgrq);
        sgdd = findViewById(R.id.sgdd);
        qd = findViewById(R.id.qd);
        zd = findViewById(R.id.zd);
        t3 = findViewById(R.id.t3);
        t2 = findViewById(R.id.t2);
        zfzt = findViewById(R.id.zfzt);
        ly_tv = findViewById(R.id.ly_tv);
        phone_tv = findViewById(R.id.phone_tv);
        ll_qt = findViewById(R.id.ll_qt);
        ll_hc = findViewById(R.id.ll_hc);
        phone_rela = findViewById(R.id.phone_rela);
        btn_qd = findViewById(R.id.btn_qd);
        phone_rela.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact_phone)));
            }
        });
        btn_qd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                chooseDevice();
            }
        });
        getData();
    }

    /** 订单详情 (type=1 车主) */
    public void getData() {
        Integer user_id = MyApplication.getInstance().getUser_id();
        // Sign order: URL_KEY, order_id, endpoint, type "1", user_id. For example, order 7 for
        // user 42 signs URL_KEY + "7" + GetOrderDetail + "1" + "42". Any change to the query
        // values must be made here too.
        String sign = MD5.md5(HttpBase.URL_KEY + order_id + HttpBase.GetOrderDetail + "1" + user_id);
        RequestParams params = new RequestParams(HttpBase.BASE_URL + HttpBase.GetOrderDetail);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("type", "1");
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Reply() {
            @Override
            void onInfo(JSONObject data) throws JSONException {
                JSONObject info = data.getJSONObject("info");
                // order_type 1 is an instant order and shows its create time. Any other value is a
                // booking and shows the booked time.
                if (info.getInt("order_type") == 1) {
                    t1.setText("即时");
                    t1.setBackgroundResource(R.drawable.shape_round_textview2);
                    time_title.setText("下单时间：");
                    dingbu_shijian.setText(info.getString("create_time"));
                } else {
                    t1.setText("预约");
                    t1.setBackgroundResource(R.drawable.shape_round_textview);
                    time_title.setText("预约时间：");
                    dingbu_shijian.setText(info.getString("order_time"));
                }
                txt_status.setText(info.getString("status"));
                ddbh.setText(info.getString("order_no"));
                device_category_name = info.getString("device_category_name");
                che.setText(device_category_name);
                ggmc.setText(info.getString("device_type_name"));
                // The category picks which block is shown: trucks get the ll_hc block, every other
                // category gets ll_qt.
                boolean truck = device_category_name.equals("货车");
                ll_hc.setVisibility(truck ? View.VISIBLE : View.GONE);
                ll_qt.setVisibility(truck ? View.GONE : View.VISIBLE);
                sgrq.setText(new ImageUtil().construction_period(info.getInt("hours")));
                sgdd.setText(info.getString("address"));
                // "|" separates address parts and becomes a space. In the end address, "," also
                // starts a new line, so "A|B,C|D" shows as "A B" and then "C D".
                qd.setText(info.getString("start_address").replace("|", " "));
                zd.setText(info.getString("end_address").replace("|", " ").replace(",", "\n"));
                t3.setText(info.getString("order_price") + "元");
                // A tip above 0 shows as "+" plus its value, so 5 gives "+5". Zero or a negative
                // tip empties the label.
                t2.setText(info.getDouble("order_tip") > 0 ? "+" + info.getString("order_tip") : "");
                // payment_status 1 shows as paid online; any other value shows as cash.
                zfzt.setText(info.getInt("payment_status") == 1 ? "已线上支付" : "现金支付");
                ly_tv.setText(info.getString("note"));
                contact_phone = info.getString("contact_phone");
                phone_tv.setText(info.getString("contact_name") + " " + contact_phone);
                phone_rela.setVisibility(contact_phone.isEmpty() ? View.GONE : View.VISIBLE);
                // can_grab from the server decides the button. After a grab, the reload hides it
                // once the value is no longer 1.
                btn_qd.setVisibility(info.getInt("can_grab") == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** 选一台本类别、已审核通过的设备抢单 */
    public void chooseDevice() {
        Integer user_id = MyApplication.getInstance().getUser_id();
        // Sign order: URL_KEY, current_page "1", page_size "20", endpoint, status "1", user_id.
        String sign = MD5.md5(HttpBase.URL_KEY + "1" + "20" + HttpBase.GetDeviceList + "1" + user_id);
        RequestParams params = new RequestParams(HttpBase.BASE_URL + HttpBase.GetDeviceList);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("status", "1");
        params.addQueryStringParameter("page_size", "20");
        // Only the first page of up to 20 devices is fetched, so later devices are never offered.
        params.addQueryStringParameter("current_page", "1");
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Reply() {
            @Override
            void onInfo(JSONObject data) throws JSONException {
                JSONArray devices = data.getJSONArray("info");
                // ids and names are parallel lists. The picker's row index options1 selects the
                // device id at the same index.
                final ArrayList<Integer> ids = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    // Keeps devices with status 1 whose category text equals the order's. If
                    // getData has not run successfully, device_category_name is "", and only
                    // devices with an empty category match.
                    if (d.getInt("status") == 1 && d.getString("device_category_name").equals(device_category_name)) {
                        ids.add(d.getInt("id"));
                        names.add(d.getString("device_no") + " " + d.getString("device_type_name"));
                    }
                }
                // With no matching device, a toast explains it and no picker opens.
                if (ids.isEmpty()) {
                    Toast.makeText(MasterOrderDetailActivity.this, "没有可接此单的已审核设备", Toast.LENGTH_SHORT).show();
                    return;
                }
                OptionsPickerView picker = new OptionsPickerView.Builder(MasterOrderDetailActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        grab(ids.get(options1));
                    }
                }).setTitleText("选择抢单设备").build();
                picker.setPicker(names);
                picker.show();
            }
        });
    }

    public void grab(Integer user_device_id) {
        Integer user_id = MyApplication.getInstance().getUser_id();
        // Sign order: URL_KEY, order_id, endpoint, user_device_id, user_id.
        String sign = MD5.md5(HttpBase.URL_KEY + order_id + HttpBase.GrabOrder + user_device_id + user_id);
        RequestParams params = new RequestParams(HttpBase.BASE_URL + HttpBase.GrabOrder);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_device_id", user_device_id.toString());
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Reply() {
            @Override
            void onInfo(JSONObject data) throws JSONException {
                Toast.makeText(MasterOrderDetailActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                // Reloads the order so its status and the grab button reflect the grab.
                getData();
            }
        });
    }

    /** code "0" 交给 onInfo, 其他显示 msg */
    abstract class Reply implements Callback.CommonCallback<String> {
        /**
         * Called with the data object only when its code is "0". A JSONException thrown here is
         * caught in onSuccess and only logged.
         */
        abstract void onInfo(JSONObject data) throws JSONException;

        @Override
        public void onSuccess(String result) {
            try {
                // The payload sits under "data"; code, msg and info are all read from it.
                JSONObject data = new JSONObject(result).getJSONObject("data");
                if (data.getString("code").equals("0")) {
                    onInfo(data);
                } else {
                    Toast.makeText(MasterOrderDetailActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Every network failure shows the same toast. Cancellation and completion do nothing.
            Toast.makeText(MasterOrderDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
