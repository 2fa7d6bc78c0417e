/*
 * Device details page. It reads user_device_id from the intent, requests GetDeviceDetail with an
 * MD5 sign, and fills the labels and the photo from the reply. A reply whose data.code is not "0"
 * only shows data.msg, and a network failure shows an error toast.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * 设备详情 (user_device_id): 照片、编号、类型、规格、品牌、型号、出厂年份、施工区域、成交数、信用、审核状态
 */
public class EquipmenMsg extends AppCompatActivity {

    /**
     * Indexed by the status field, so 0, 1 and 2 map to the three review states in this order.
     */
    private static final String[] STATES = {"审核中", "已通过", "未通过"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_equipmen_msg);
        ((TextView) findViewById(R.id.user_top_txt)).setText("设备详情");
        findViewById(R.id.rla_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // A missing extra gives device id 0.
        getData(getIntent().getIntExtra("user_device_id", 0));
    }

    public void getData(Integer user_device_id) {
        //不在订单中查看, order_id 为 0
        String sign = MD5.md5(HttpBase.URL_KEY + "0" + HttpBase.GetDeviceDetail + user_device_id);
        RequestParams params = new RequestParams(HttpBase.BASE_URL + HttpBase.GetDeviceDetail);
        params.addQueryStringParameter("order_id", "0");
        params.addQueryStringParameter("user_device_id", user_device_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // getJSONObject and getString throw on a missing key, and the catch only logs
                    // it. Labels filled before the missing field keep their new text, and later
                    // ones stay as laid out.
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    if (!data.getString("code").equals("0")) {
                        Toast.makeText(EquipmenMsg.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject info = data.getJSONObject("info");
                    text(R.id.txt_sbh, info.getString("device_no"));
                    text(R.id.txt_jxlx, info.getString("device_category_name"));
                    text(R.id.txt_jxgg, info.getString("device_type_name"));
                    text(R.id.txt_pp, info.getString("brand"));
                    text(R.id.txt_xh, info.getString("model"));
                    text(R.id.txt_ccnf, info.getString("out_year"));
                    text(R.id.txt_sbwz, info.getString("address"));
                    text(R.id.txt_cj, info.getString("order_count"));
                    // An empty user_point shows as "0".
                    text(R.id.txt_xy, info.getString("user_point").isEmpty() ? "0" : info.getString("user_point"));
                    // optInt falls back to 1 when status is absent or not a number.
                    text(R.id.txt_state, STATES[info.optInt("status", 1)]);//租用方看到的设备都已通过审核
                    String headpic = info.getString("headpic");
                    // An empty headpic leaves the layout's own image in place.
                    if (!headpic.isEmpty()) {
                        x.image().bind((ImageView) findViewById(R.id.img_top), headpic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(EquipmenMsg.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sets the text of the view with this id, which must be a TextView or the cast throws.
     */
    private void text(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }
}
