/*
 * Lists the coupons the server offers for the current order and returns the one the user picks.
 * getDates signs a GET request with the order price and user id, parses the JSON reply into
 * CouponInfo items and installs a fresh adapter; pulling down repeats the load. Picking a coupon
 * or pressing the button writes the chosen amount (or 0) into the shared OrderPrice. It then
 * finishes with result code 1 plus amount and coupon_id extras, so callers can read either the
 * result or the shared object.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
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

//使用优惠券

public class UseCouponsActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView lv_c;
    private CouponInfoAdapter adapter;
    private ArrayList<CouponInfo> datas;
    private Button btn_back;
    /**
     * Copied from the shared OrderPrice at the end of onCreate and used to refuse coupons larger
     * than the order.
     */
    private Double order_price;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.use_coupons);

        RelativeLayout rluser_back = (RelativeLayout) findViewById(R.id.rla_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        TextView user_name = (TextView) findViewById(R.id.user_top_txt);
        user_name.setText("使用钉铛劵");

        lv_c = (PullToRefreshListView) findViewById(R.id.lv_c);
        getDates();
        lv_c.setOnRefreshListener(this);
        lv_c.setMode(PullToRefreshBase.Mode.BOTH);//设置可上拉，可下拉
        lv_c.setOnItemClickListener(otc_c);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(ocl_back);
        order_price = MyApplication.getInstance().getOrderPrice().getOrder_price();

    }

    /**
     * Rebuilds datas from scratch on every call, so repeated pulls replace the list rather than
     * append to it.
     */
    public void getDates() {

        datas = new ArrayList<CouponInfo>();
        Double order_price = MyApplication.getInstance().getOrderPrice().getOrder_price();
        Integer user_id = MyApplication.getInstance().getUser_id();
        // The signature is the MD5 of the key, the order price text, the endpoint path and the
        // user id, joined in that order. The server must build the same string, so changing the
        // order or the number formatting makes the signature differ.
        String str_sing = HttpBase.URL_KEY + order_price.toString() + HttpBase.GetCouponInfo + user_id.toString();
        String sign = MD5.md5(str_sing);

        String url = HttpBase.BASE_URL + HttpBase.GetCouponInfo;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("order_price", order_price.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    // Only code "0" counts as success, and any other code shows the server's msg
                    // in a toast. A missing field throws JSONException, which is only printed,
                    // leaving the list as it was.
                    String code = data.getString("code");

                    if (code.equals("0")) {
                        JSONArray infos = data.getJSONArray("info");
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject info = infos.getJSONObject(i);
                            CouponInfo c = new CouponInfo();
                            c.setId(info.getInt("id"));
                            c.setCoupon_name(info.getString("coupon_name"));
                            c.setUse_price(info.getInt("use_price"));
                            c.setAmount(info.getInt("amount"));

                            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
                            // start_time and end_time are seconds since the epoch; multiplying by
                            // 1000 gives the milliseconds Date expects, formatted as
                            // year-month-day in the device's default time zone.
                            long lcc_time = Long.valueOf(info.getInt("start_time"));
                            long lcc_time2 = Long.valueOf(info.getInt("end_time"));
                            String s = sdr.format(new Date(lcc_time * 1000));
                            String s2 = sdr.format(new Date(lcc_time2 * 1000));
                            c.setStart_time(s);
                            c.setEnd_time(s2);
                            datas.add(c);
                        }

                        // A new adapter is set on every success so that the list view shows the
                        // freshly built datas.
                        adapter = new CouponInfoAdapter(UseCouponsActivity.this, datas);
                        ListView actualListView = lv_c.getRefreshableView();
                        actualListView.setAdapter(adapter);

                    } else {
                        Toast.makeText(UseCouponsActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellations are ignored, so the previous list stays and no
            // message is shown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    AdapterView.OnItemClickListener otc_c = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Adapter adapter = parent.getAdapter();
            CouponInfo item = (CouponInfo) adapter.getItem(position);
            Integer amount = item.getAmount();

            // A coupon worth more than the order is refused with a toast, e.g. amount 50 against
            // 30.0; an equal amount is accepted.
            if (order_price < amount) {
                Toast toast = Toast.makeText(UseCouponsActivity.this, "优惠价价格超出订单价格", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("amount", amount);
                intent.putExtra("coupon_id", item.getId());
                // The shared OrderPrice is updated before finishing, so screens that read it, such
                // as PriceDetailsActivity, show this amount as the coupon price.
                MyApplication.getInstance().getOrderPrice().setCoupons_price(amount);
                UseCouponsActivity.this.setResult(1, intent);
                UseCouponsActivity.this.finish();
            }
        }
    };

    /**
     * Leaving without a coupon returns amount 0 and coupon_id 0 and clears the shared coupon
     * price, unlike the top back area, which finishes without setting a result.
     */
    View.OnClickListener ocl_back = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("amount", 0);
            intent.putExtra("coupon_id", 0);
            MyApplication.getInstance().getOrderPrice().setCoupons_price(0);
            UseCouponsActivity.this.setResult(1, intent);
            UseCouponsActivity.this.finish();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates();

        //设置延迟，加载完成调用onRefreshComplete，停止加载过程
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_c.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Pull-up loads nothing; it only dismisses the indicator after one second.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //设置延迟，加载完成调用onRefreshComplete，停止加载过程
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_c.onRefreshComplete();
            }
        }, 1000);
    }
}
