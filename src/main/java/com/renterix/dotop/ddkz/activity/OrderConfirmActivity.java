/*
 * In-progress order page for the user who placed the order. It shows the order details, a running
 * wait timer taken from the diff extra, a contact button, and a finish button that opens
 * Custom_dialog. Details come from GetOrderDetail with type 0 and reload in every onStart, so they
 * refresh whenever the page returns to the front. getData also stores contact_phone, which the
 * contact button reads.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.Custom_dialog;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单进行中: 订单信息, 等待时长 (diff 秒), 联系设备方, 确认完工后评价
 */
public class OrderConfirmActivity extends AppCompatActivity {

    private Integer order_id;
    private String contact_phone = "";
    private TextView ddbh, che, ggmc, sgrq, sgdd, zfzt, t3, phone_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_order_confirm);
        order_id = getIntent().getIntExtra("order_id", 0);
        // Seconds already waited, passed in by the caller; 0 when missing.
        int diff = getIntent().getIntExtra("diff", 0);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView top = (TextView) findViewById(R.id.user_top_txt);
        top.setText("订单进行中");
        ddbh = (TextView) findViewById(R.id.ddbh);
        che = (TextView) findViewById(R.id.che);
        ggmc = (TextView) findViewById(R.id.ggmc);
        sgrq = (TextView) findViewById(R.id.sgrq);
        sgdd = (TextView) findViewById(R.id.sgdd);
        zfzt = (TextView) findViewById(R.id.zfzt);
        t3 = (TextView) findViewById(R.id.t3);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        //等待时长
        LinearLayout jishi_layout = (LinearLayout) findViewById(R.id.jishi_layout);
        Chronometer chronometer = (Chronometer) findViewById(R.id.chronometer);
        if (diff > 0) {
            // Backdates the timer base so the display starts at the time already waited and keeps
            // counting. For example, diff 90 starts at 01:30. The 1000L makes the multiplication
            // long, so large diffs do not overflow int.
            chronometer.setBase(SystemClock.elapsedRealtime() - diff * 1000L);
            chronometer.start();
        } else {
            // Without a positive wait time, the timer row is hidden.
            jishi_layout.setVisibility(View.GONE);
        }
        findViewById(R.id.phone_rela).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // contact_phone stays "" until getData has loaded a phone.
                if (contact_phone.equals("")) {
                    Toast.makeText(OrderConfirmActivity.this, "暂无联系电话", Toast.LENGTH_SHORT).show();
                } else if (ContextCompat.checkSelfPermission(OrderConfirmActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // This tap only requests the permission, with request code 100. The call
                    // starts on a later tap, once the permission is granted.
                    ActivityCompat.requestPermissions(OrderConfirmActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                } else {
                    // ACTION_CALL places the call directly, which is why CALL_PHONE is checked
                    // first.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact_phone)));
                }
            }
        });
        //确认完工, 评价
        findViewById(R.id.btn_wc).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The dialog gets this page's intent, the current user id and the order id.
                new Custom_dialog(OrderConfirmActivity.this, getIntent(), MyApplication.getInstance().getUser_id(), order_id).show();
            }
        });
    }

    public void getData() {
        Integer user_id = MyApplication.getInstance().getUser_id();
        // Type 0 asks for the order as the ordering user; the owner's page uses 1.
        Integer type = 0;
        // Sign order: URL_KEY, order_id, endpoint, type, user_id. For example, order 7 for user 42
        // gives URL_KEY + "7" + GetOrderDetail + "0" + "42".
        String str_sing = HttpBase.URL_KEY + order_id.toString() + HttpBase.GetOrderDetail + type.toString() + user_id.toString();
        RequestParams params = new RequestParams(HttpBase.BASE_URL + HttpBase.GetOrderDetail);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("type", type.toString());
        params.addQueryStringParameter("sign", MD5.md5(str_sing));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    if (data.getString("code").equals("0")) {
                        JSONObject info = data.getJSONObject("info");
                        ddbh.setText(info.getString("order_no"));
                        che.setText(info.getString("device_category_name"));
                        ggmc.setText(info.getString("device_type_name"));
                        sgrq.setText(new ImageUtil().construction_period(info.getInt("hours")));
                        // Trucks show the start address with "|" turned into spaces. Other
                        // categories show the site address.
                        sgdd.setText(info.getString("device_category_name").equals("货车")
                                ? info.getString("start_address").replace("|", " ") : info.getString("address"));
                        zfzt.setText(info.getInt("payment_status") == 1 ? "已线上支付" : "现金支付");
                        t3.setText(info.getString("order_price"));
                        contact_phone = info.getString("contact_phone");
                        // An empty phone shows a waiting-for-owner message instead of a number.
                        phone_tv.setText(contact_phone.equals("") ? "等待设备方接单" : contact_phone);
                    } else {
                        Toast.makeText(OrderConfirmActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network error leaves the fields as last shown, with no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the first, so onCreate does not load the data itself.
        getData();
    }
}
