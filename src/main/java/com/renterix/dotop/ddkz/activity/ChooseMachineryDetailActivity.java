/*
 * Shows the details of one device offered for an order, lets the user phone the owner, and
 * confirms that device for the order. getData loads the details from GetDeviceDetail and fills the
 * views. It also stores confirm_device_id, d_user_id and phone, which the confirm button and the
 * call button later read. order_confirm posts to DeviceSuccess, returns early until d_user_id has
 * been loaded, and on success calls ChooseMachineryActivity.pp.finish(), opens
 * OrderConfirmActivity and closes this screen.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseMachineryDetailActivity extends AppCompatActivity {

    private TextView txt_che;
    private TextView txt_cj;
    private TextView txt_xy;
    private ImageView img_top;
    private TextView txt_sbh;
    private TextView txt_jxlx;
    private TextView txt_pp;
    private TextView txt_xh;
    private TextView txt_jxgg;
    private TextView txt_ccnf;
    private TextView txt_sbwz;
    private TextView txt_lxr;
    /**
     * order_id and user_device_id come from intent extras and default to 0 when absent; both are
     * used to request and sign the detail call.
     */
    private Integer order_id;
    private Integer user_device_id;
    /**
     * The device id from the detail response rather than from the intent; order_confirm sends this
     * one.
     */
    private Integer confirm_device_id;
    /**
     * The device owner's user id from the detail response. It stays null until a successful load,
     * and order_confirm uses that null as its guard.
     */
    private Integer d_user_id;
    private ImageView img_p;
    /**
     * Filled from the response's user_name field and dialled as a tel: URI by the call button.
     */
    private String phone;


    private RelativeLayout title;
    private RelativeLayout title2;
    private  RelativeLayout rl_comfoirm;
    private  RelativeLayout rl_comfoirm_to;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Both StrictMode policies only log violations (penaltyLog); they never crash or block.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());

        setContentView(R.layout.layout_equipmen);
        Intent intent = getIntent();
        // Missing extras become 0, and a 0 is still sent and signed as is.
        order_id = intent.getIntExtra("order_id",0);
        user_device_id = intent.getIntExtra("user_device_id",0);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
        TextView tv_top = (TextView) findViewById(R.id.user_top_txt);
        tv_top.setText("设备信息");

        // Must run before getData and before img_p gets its listener, since the callback writes to
        // these views and img_p is assigned here.
        initView();
        TextView tv_menu = (TextView) findViewById(R.id.user_menu_txt);
        tv_menu.setText("设备信息");

        title = (RelativeLayout) findViewById(R.id.title);
        title2 = (RelativeLayout) findViewById(R.id.title2);
        rl_comfoirm = (RelativeLayout) findViewById(R.id.rl_comfoirm);
        rl_comfoirm_to =  (RelativeLayout) findViewById(R.id.rl_comfoirm_to);
        // Tapping confirm does nothing until the details have loaded, because order_confirm checks
        // d_user_id first.
        rl_comfoirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                order_confirm();
            }
        });
        // Asynchronous; the views and the shared fields are filled only when the response arrives.
        getData();
        img_p.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                try {
                    // 6.0才用动态权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int rc = ContextCompat.checkSelfPermission(ChooseMachineryDetailActivity.this, Manifest.permission.CALL_PHONE);
                        if (rc != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ChooseMachineryDetailActivity.this,
                                    new String[] {Manifest.permission.CALL_PHONE},
                                    100);

                        } else {
                            Intent callIntent = new Intent(
                                    Intent.ACTION_CALL, Uri.parse("tel:"
                                    + phone));
                            startActivity(callIntent);
                        }
                    } else {
                        //默认自动获取了权限
                        Intent callIntent = new Intent(
                                Intent.ACTION_CALL, Uri.parse("tel:"
                                + phone));
                        startActivity(callIntent);
                    }

                } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
        });

    }

    private void initView()
    {
        txt_che = (TextView) findViewById(R.id.txt_che);
        txt_cj = (TextView) findViewById(R.id.txt_cj);
        txt_xy = (TextView) findViewById(R.id.txt_xy);
        img_top = (ImageView) findViewById(R.id.img_top);
        txt_sbh = (TextView) findViewById(R.id.txt_sbh);
        txt_jxlx = (TextView) findViewById(R.id.txt_jxlx);
        txt_pp = (TextView) findViewById(R.id.txt_pp);
        txt_xh = (TextView) findViewById(R.id.txt_xh);
        txt_jxgg = (TextView) findViewById(R.id.txt_jxgg);
        txt_ccnf = (TextView) findViewById(R.id.txt_ccnf);
        txt_sbwz = (TextView) findViewById(R.id.txt_sbwz);
        txt_lxr = (TextView) findViewById(R.id.txt_lxr);
        img_p = (ImageView) findViewById(R.id.img_p);
    }

    public void getData()
    {
        // The signed order (key, order_id, endpoint, user_device_id) differs from the query
        // parameter order. For example, order 15 and device 4 sign URL_KEY + "15" + endpoint +
        // "4".
        String str_sing = HttpBase.URL_KEY + order_id.toString() +  HttpBase.GetDeviceDetail +  user_device_id.toString() ;
        String sign = MD5.md5(str_sing);
        final String url = HttpBase.BASE_URL + HttpBase.GetDeviceDetail;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_device_id", user_device_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    String code = data.getString("code");
                    // This endpoint reports success as "0", whereas DeviceSuccess in order_confirm
                    // uses "1"; any other code shows the server's msg.
                    if (code.equals("0")) {
                        JSONObject info = data.getJSONObject("info");
                        // Stored for order_confirm before the views are filled. If parsing fails
                        // later, d_user_id may still be null, so the confirm guard still holds.
                        confirm_device_id = info.getInt("user_device_id");
                        txt_che.setText(info.getString("device_category_name"));
                        Integer order_count = info.getInt("order_count");
                        txt_cj.setText(order_count.toString());
                        String user_point = info.getString("user_point");
                        d_user_id = info.getInt("user_id");
                        txt_xy.setText(user_point);
                        String headpic = info.getString("headpic");
                            // An empty headpic leaves the layout's own image in place instead of
                            // loading an empty URL.
                            if (!headpic.equals("")) {
                                x.image().bind(img_top, headpic);

                            }
                        txt_sbh.setText(info.getString("device_no"));
                        txt_jxlx.setText(info.getString("device_type_name"));
                        txt_pp.setText(info.getString("brand"));
                        txt_xh.setText(info.getString("model"));
                        txt_jxgg.setText(info.getString("device_type_name"));
                        txt_ccnf.setText(info.getString("out_year"));
                        txt_sbwz.setText(info.getString("address"));
                        // The same user_name value is both the number to dial and the contact
                        // label shown.
                        phone = info.getString("user_name");
                        txt_lxr.setText("联系人："+info.getString("user_name"));
                    } else {
                        Toast.makeText(ChooseMachineryDetailActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }
            @Override
            public void onCancelled(CancelledException e) {

            }
            @Override
            public void onFinished() {

            }


        });
    }

    /**
     * Confirms the loaded device for this order. It needs getData to have succeeded first, so that
     * confirm_device_id and d_user_id are set.
     */
    public void order_confirm()
    {
        MyApplication.getInstance().getUser_id();
        // d_user_id is set only by a successful detail load, so an early tap, or a tap after a
        // failed load, returns without a request.
        if (d_user_id == null) {
            return;
        }
        // Signed as key, order_id, endpoint, confirmed device id, then owner id; this order must
        // match the server's.
        String str_sing = HttpBase.URL_KEY + order_id.toString()+HttpBase.DeviceSuccess+confirm_device_id.toString()+d_user_id.toString();
        String sign = MD5.md5(str_sing);
        final String url = HttpBase.BASE_URL + HttpBase.DeviceSuccess;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_device_id", confirm_device_id.toString());
        params.addQueryStringParameter("user_id", d_user_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    String code = data.getString("code");
                    // Success here is code "1"; anything else shows the server's msg and leaves
                    // the buttons as they are.
                    if (code.equals("1")) {
                        // Swaps the confirm button for its confirmed state, though this screen
                        // finishes a moment later.
                        rl_comfoirm.setVisibility(View.GONE);
                        rl_comfoirm_to.setVisibility(View.VISIBLE);
                        ChooseMachineryActivity.pp.finish();

                        Intent intent = new Intent();
                        // OrderConfirmActivity receives only the order id.
                        intent.putExtra("order_id", order_id);
                        intent.setClass(ChooseMachineryDetailActivity.this, OrderConfirmActivity.class);
                        startActivity(intent);
                        // Finishing here means that going back from the confirmation screen does
                        // not return to this device page.
                        ChooseMachineryDetailActivity.this.finish();
                    } else {
                        Toast.makeText(ChooseMachineryDetailActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }
            @Override
            public void onCancelled(CancelledException e) {

            }
            @Override
            public void onFinished() {

            }


        });
    }
}
