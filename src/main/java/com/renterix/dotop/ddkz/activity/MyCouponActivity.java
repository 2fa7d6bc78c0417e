/*
 * Lists the user's coupons. getDates requests them from the server, turns each entry into a
 * CouponInfo whose start and end times, given in Unix seconds, are formatted as yyyy-MM-dd, and
 * binds the list through a new CouponInfoAdapter. Pulling down repeats the whole load; pulling up
 * sends no request and only closes the refresh indicator after one second.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.CouponInfo;
import com.renterix.dotop.ddkz.utils.CouponInfoAdapter;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的钉铛劵
 */
public class MyCouponActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView lv_c;
    private CouponInfoAdapter adapter;
    private ArrayList<CouponInfo> datas;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.my_coupon);
        RelativeLayout rla_back = (RelativeLayout) this
                .findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        TextView user_top_txt = (TextView) this
                .findViewById(R.id.user_top_txt);
        user_top_txt.setText("我的钉铛劵");

        lv_c = (PullToRefreshListView) this.findViewById(R.id.lv_c);


        // The request is asynchronous, so onCreate does not wait for the response before setting
        // the refresh listener and mode below.
        getDates();
        lv_c.setOnRefreshListener(this);
        lv_c.setMode(PullToRefreshBase.Mode.BOTH);

    }
    public void getDates() {
        // Each call starts a new list, so a reload replaces the shown coupons rather than adding
        // to them.
        datas = new ArrayList<>();

        // Fixed at 0; it goes into both the signed string and the query.
        Integer order_price = 0;
        Integer user_id = MyApplication.getInstance().getUser_id();
        // Signed string: key, order_price, endpoint path and user id joined without separators;
        // for user 7 it is key + "0" + path + "7". Its MD5 digest is sent as sign.
        String str_sing = HttpBase.URL_KEY + order_price.toString() + HttpBase.GetCouponInfo + user_id.toString();

        String sign = MD5.md5(str_sing);

        String url = HttpBase.BASE_URL + HttpBase.GetCouponInfo;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("order_price", order_price.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {

                    //  获取根节点
                    JSONObject jsonObject = new JSONObject(s);

                    JSONObject data = (JSONObject) jsonObject.get("data");
                    String code = data.getString("code");

                    // Only the string "0" is success; any other code shows the server's msg in a
                    // toast and leaves the list as it was.
                    if (code.equals("0")) {
                        JSONArray infos = data.getJSONArray("info");

                        for (int i = 0; i < infos.length(); i++) { // 遍历 jsonarray
                            JSONObject info = infos.getJSONObject(i);
                            CouponInfo c = new CouponInfo();
                            c.setId(info.getInt("id"));
                            c.setCoupon_name(info.getString("coupon_name"));
                            c.setUse_price(info.getInt("use_price"));
                            c.setAmount(info.getInt("amount"));
                            SimpleDateFormat sdr = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            // Times arrive as whole seconds read with getInt; because the variable
                            // is a long, the multiplication by 1000 below is done in long and
                            // cannot overflow int, e.g. 1,500,000,000 s becomes 1,500,000,000,000
                            // ms.
                            long lcc_time = Long.valueOf(info.getInt("start_time"));
                            long lcc_time2 = Long.valueOf(info.getInt("end_time"));

                            // Formatted in the device's default time zone, so the same timestamp
                            // can fall on a different day on devices set to different zones.
                            String startText = sdr.format(new Date(lcc_time * 1000));
                            String endText = sdr.format(new Date(lcc_time2 * 1000));

                            c.setStart_time(startText);
                            c.setEnd_time(endText);

                            datas.add(c);

                        }

                        // The adapter is replaced only after every entry has parsed; a
                        // JSONException on any entry skips this step, so nothing from that
                        // response is shown.
                        adapter = new CouponInfoAdapter(MyCouponActivity.this, datas);
                        ListView actualListView = lv_c.getRefreshableView();
                        actualListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(MyCouponActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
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
        // The indicator closes after a fixed 1000 ms, whether or not the reload has finished.
        getDates();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Call onRefreshComplete when the list has been refreshed.
                lv_c.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No request is made here; the pull-up gesture only shows the indicator and clears it
        // again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Call onRefreshComplete when the list has been refreshed.
                lv_c.onRefreshComplete();
            }
        }, 1000);
    }
}
