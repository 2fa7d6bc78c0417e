/*
 * Shows the details of one order, chosen by the "order_id" intent extra, by fetching it with a
 * signed GET request and filling the order_message layout from the JSON reply. onCreate binds the
 * views and click handlers. onStart loads at once and starts a self-repeating 10-second refresh
 * that runs until onDestroy removes it. Each successful detail load stores the price fields and
 * contact_phone, then chains getOrderReview to fill the rating, review tags and review text. The
 * price-detail link forwards the stored price fields to OrderPriceActivity, and the phone row
 * dials contact_phone, so both show whatever the last successful load wrote.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.AlertDialog;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.WrapLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderMessageActity extends AppCompatActivity {

    // 标头
    private TextView time_title;
    //价格使用
    private Double day_price, month_price, day_discount, start_price, out_price, order_price, coupon_price, order_tip;
    /**
     * Read with getString rather than as a number, so it reaches OrderPriceActivity as a String
     * extra.
     */
    private String day_num;
    private Integer month_num;
    private Double start_num, out_num;

    private TextView dingbu_shijian;
    //订单编号
    private TextView ddbh;
    //车型
    private TextView che;
    //订单类型标签
    private TextView yuyue;
    //留言
    private TextView ly;
    //规格名称
    private TextView ggmc;
    //施工期间
    private TextView sgrq;
    //施工地点
    private TextView sgdd;
    //起点地址1
    private TextView qd;
    //起点地址2
    private TextView qd2;
    private TextView zd;
    // 支付状态
    private TextView zfzt;
    //价格
    private TextView t2, t3;
    //计价明细
    private TextView jjmx;
    // 车辆类型，订单ID
    private Integer device_type, order_id;
    // 电话
    private String contact_phone;

    private RelativeLayout rl_menu;

    /**
     * The ll_qt pair is hidden for truck orders and the ll_hc pair for all others; visibility is
     * only ever set to GONE here, never restored.
     */
    private LinearLayout ll_qt, ll_qt2, ll_hc2;
    private RelativeLayout ll_hc;
    private ImageView phone_iv;
    private RelativeLayout phone_rela;
    private TextView phone_tv;

    //服务要求
    private WrapLayout id_wrap;

    /**
     * Holds the review tag chips, which getOrderReview clears and rebuilds on every refresh.
     */
    private WrapLayout warp_pj;

    /**
     * Kept hidden until a review reply with code "0" arrives.
     */
    private RatingBar ratingbar;

    private TextView txt_pj;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.order_message);
        // Falls back to 0 when the extra is absent; that 0 then goes into both request signatures
        // and the query strings.
        order_id = getIntent().getIntExtra("order_id", 0);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(android.view.View v) {
                OrderMessageActity.this.finish();
            }
        });
        TextView top = (TextView) findViewById(R.id.user_top_txt);
        top.setText("订单详情");
        jjmx = (TextView) findViewById(R.id.jjmx);
        // setFlags replaces the whole flag set with just the underline, which is why anti-aliasing
        // is switched back on next.
        jjmx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        jjmx.getPaint().setAntiAlias(true);// 抗锯齿
        jjmx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(android.view.View v) {
                // Forwards the price fields exactly as the last successful getData stored them;
                // the screen itself does no price arithmetic.
                Intent intent = new Intent();
                intent.putExtra("day_price", day_price);
                intent.putExtra("day_num", day_num);
                intent.putExtra("month_price", month_price);
                intent.putExtra("month_num", month_num);
                intent.putExtra("day_discount", day_discount);
                intent.putExtra("start_price", start_price);
                intent.putExtra("start_num", start_num);
                intent.putExtra("out_price", out_price);
                intent.putExtra("out_num", out_num);
                intent.putExtra("device_type", device_type);
                intent.putExtra("order_price", order_price);
                intent.putExtra("coupon_price", coupon_price);
                intent.putExtra("order_tip", order_tip);
                intent.setClass(OrderMessageActity.this, OrderPriceActivity.class);
                startActivity(intent);
            }
        });

        // Must run before the listener below, because phone_rela is only assigned inside initView.
        initView();
        phone_rela.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(android.view.View v) {
                callContact();
            }
        });
    }

    private void initView() {
        phone_rela = (RelativeLayout) findViewById(R.id.phone_rela);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        phone_iv = (ImageView) findViewById(R.id.phone_iv);
        yuyue = (TextView) findViewById(R.id.t1);
        dingbu_shijian = (TextView) findViewById(R.id.dingbu_shijian);
        ddbh = (TextView) findViewById(R.id.ddbh);
        che = (TextView) findViewById(R.id.che);
        ly = (TextView) findViewById(R.id.ly_tv);
        ggmc = (TextView) findViewById(R.id.ggmc);
        ll_qt = (LinearLayout) findViewById(R.id.ll_qt);
        ll_qt2 = (LinearLayout) findViewById(R.id.ll_qt2);
        ll_hc = (RelativeLayout) findViewById(R.id.ll_hc);
        ll_hc2 = (LinearLayout) findViewById(R.id.ll_hc2);
        sgrq = (TextView) findViewById(R.id.sgrq);
        sgdd = (TextView) findViewById(R.id.sgdd);
        qd = (TextView) findViewById(R.id.qd);
        qd2 = (TextView) findViewById(R.id.qd2);
        zd = (TextView) findViewById(R.id.zd);
        id_wrap = (WrapLayout) findViewById(R.id.id_wrap);
        zfzt = (TextView) findViewById(R.id.zfzt);
        t2 = (TextView) findViewById(R.id.t2);
        t3 = (TextView) findViewById(R.id.t3);
        jjmx = (TextView) findViewById(R.id.jjmx);
        warp_pj = (WrapLayout) findViewById(R.id.warp_pj);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        txt_pj = (TextView) findViewById(R.id.txt_pj);
        time_title = (TextView) findViewById(R.id.time_title);

        rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);

    }

    //确认后拨打电话，必要时申请权限
    private void callContact() {
        // Asks for confirmation before dialing, since ACTION_CALL places the call directly without
        // the system dialer's confirmation.
        new AlertDialog(OrderMessageActity.this).builder().setTitle("拨打电话").setMsg("是否拨打客户电话：" + contact_phone).
                setPositiveButton("是", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(android.view.View v) {
                        // 6.0权限问题
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //两个参数：1,上下文，2,需要申请的权限
                            //返回值：已经申请了权限：PackageManager.PERMISSION_GRANTED,没有申请权限：PackageManager.PERMISSION_DENIED
                            int hasPermission = ContextCompat.checkSelfPermission(OrderMessageActity.this, Manifest.permission.CALL_PHONE);
                            //进一步判断权限
                            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                                //第一个参数：上下文，第二个参数：string[]权限，第三个参数：requestcode
                                ActivityCompat.requestPermissions(OrderMessageActity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact_phone));
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact_phone));
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton("否", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(android.view.View v) {
            }
        }).show();
    }


    /**
     * Loads the order detail and renders it. It runs on start and on every tick of the repeating
     * runnable, so each step must tolerate being applied again to already-filled views.
     */
    public void getData() {
        Integer user_id = MyApplication.getInstance().getUser_id();
        Integer role = MyApplication.getInstance().getRole_type();
        Integer role_type = 0;
        // Role 2 maps to request type 1; every other role maps to 0. If getRole_type returns null,
        // this comparison unboxes it and throws.
        if (role == 2) {
            role_type = 1;
        }
        //获取签名
        String str_sing = HttpBase.URL_KEY + order_id.toString() + HttpBase.GetOrderDetail + role_type.toString() + user_id.toString();
        String sign = MD5.md5(str_sing);
        //用xutils访问网络
        String url = HttpBase.BASE_URL + HttpBase.GetOrderDetail;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("user_id", user_id.toString());
        params.addQueryStringParameter("type", role_type.toString());
        params.addQueryStringParameter("sign", sign);
        // Shown on every call, including each 10-second refresh; only onSuccess and onError close
        // it.
        LoadingView.showLoading(OrderMessageActity.this, "正在加载");
        x.http().get(params, new Callback.CommonCallback<String>() {
            //成功返回
            @Override
            public void onSuccess(String result) {
                try {
                    // Closed before parsing, so a malformed reply caught below still removes the
                    // loading dialog.
                    LoadingView.dismisDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects the reply shape {"data":{"code":..,"msg":..,"info":{..}}}. A
                    // non-object "data" throws ClassCastException, which the catch-all below
                    // swallows.
                    JSONObject object = (JSONObject) jsonObject.get("data");
                    String code = object.getString("code");
                    // getString turns a numeric 0 into "0", so this works whether the server sends
                    // the code as a number or a string.
                    if (code.equals("0")) {
                        JSONObject jsstring = object.getJSONObject("info");
                        //订单类型
                        int order_type = jsstring.getInt("order_type");
                        // Only order_type 1 is treated as an instant order and shows create_time;
                        // any other value is shown as a reservation with order_time.
                        if (order_type == 1) {
                            // 即时
                            yuyue.setText("即时");
                            yuyue.setBackgroundResource(R.drawable.shape_round_textview2);
                            time_title.setText("下单时间：");
                            dingbu_shijian.setText(jsstring.getString("create_time"));
                        } else {
                            // 预约 时间
                            time_title.setText("预约时间：");
                            dingbu_shijian.setText(jsstring.getString("order_time"));
                        }

                        //订单编号
                        ddbh.setText(jsstring.getString("order_no"));
                        contact_phone = jsstring.getString("contact_phone");
                        phone_tv.setText(contact_phone);
                        che.setText(jsstring.getString("device_category_name"));
                        // The truck layout is chosen by exact equality with the category's display
                        // name, and device_type records the choice for OrderPriceActivity (1
                        // truck, 2 anything else).
                        if ((jsstring.getString("device_category_name")).equals("货车")) {

                            //货车
                            device_type = 1;
                            ll_qt.setVisibility(View.GONE);
                            ll_qt2.setVisibility(View.GONE);
                            String end_address = (jsstring.getString("end_address"));
                            // end_address holds stops separated by commas, each written as
                            // "line1|line2". For "A|Gate 3,B|" two rows are built: A with Gate 3,
                            // then B alone, because split drops the trailing empty piece.
                            String[] s_as = end_address.split(",");
                            // Cleared first so each refresh replaces the stop rows instead of
                            // adding another copy of them.
                            ll_hc2.removeAllViews();
                            for (int i = 0; i < s_as.length; i++) {
                                LinearLayout lv_layout = (LinearLayout) LayoutInflater.from(OrderMessageActity.this).inflate(R.layout.lv_item, null);
                                TextView address = (TextView) lv_layout.findViewById(R.id.address);
                                TextView address2 = (TextView) lv_layout.findViewById(R.id.address2);
                                String[] strings = s_as[i].split("\\|");
                                for (int j = 0; j < strings.length; j++) {
                                    if (j == 0) {
                                        address.setText(strings[j]);
                                    } else if (j == 1) {
                                        if (!strings[j].equals("")) {
                                            address2.setText(strings[j]);
                                            address2.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // The last stop hides its b_img view, so it appears only between
                                // rows.
                                if (i == s_as.length - 1) {
                                    ImageView b_img = (ImageView) lv_layout.findViewById(R.id.b_img);
                                    b_img.setVisibility(View.GONE);
                                }
                                ll_hc2.addView(lv_layout);
                            }

                        } else {
                            device_type = 2;
                            ll_hc.setVisibility(View.GONE);
                            ll_hc2.setVisibility(View.GONE);

                        }
                        ggmc.setText(jsstring.getString("device_type_name"));
                        Integer hours = jsstring.getInt("hours");
                        ImageUtil imageUtil = new ImageUtil();
                        String s1 = imageUtil.construction_period(hours);
                        sgrq.setText(s1);
                        sgdd.setText(jsstring.getString("address"));
                        String start_address = jsstring.getString("start_address");
                        // Same "line1|line2" format as one stop of end_address; qd2 is only shown
                        // when a non-empty second part exists.
                        String[] split = start_address.split("\\|");
                        for (int i = 0; i < split.length; i++) {
                            if (i == 0) {
                                qd.setText(split[i]);
                            }
                            if (i == 1) {
                                if (!split[i].equals("")) {
                                    qd2.setText(split[i]);
                                    qd2.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        int payment_status = jsstring.getInt("payment_status");
                        // Only status 1 counts as paid online; any other value is shown as cash
                        // payment.
                        if (payment_status == 1) {
                            zfzt.setText("已线上支付");
                        } else {
                            zfzt.setText("现金支付");
                        }


                        String require = jsstring.getString("require");
                        // Empty entries are skipped, but ids come from the position in the split
                        // array. So "a,,b" yields chips with ids 1 and 3.
                        String[] requires = require.split(",");
                        id_wrap.removeAllViews();
                        // 服务要求
                        for (int i = 0; i < requires.length; i++) {
                            if (!requires[i].equals("")) {
                                getView(i + 1, requires[i]);
                            }
                        }
                        ly.setText(jsstring.getString("note"));
                        // Shows the price text exactly as the server sent it, with no number
                        // formatting.
                        t3.setText(jsstring.getString("order_price"));

                        //获取价格数据
                        day_price = jsstring.getDouble("day_price");
                        day_num = jsstring.getString("day_num");
                        month_price = jsstring.getDouble("month_price");
                        month_num = jsstring.getInt("month_num");
                        day_discount = jsstring.getDouble("day_discount");
                        start_price = jsstring.getDouble("start_price");
                        start_num = jsstring.getDouble("start_num");
                        out_price = jsstring.getDouble("out_price");
                        out_num = jsstring.getDouble("out_num");
                        order_price = jsstring.getDouble("order_price");
                        coupon_price = jsstring.getDouble("coupon_price");
                        order_tip = jsstring.getDouble("order_tip");
                        // The tip line is written only when the tip is positive; otherwise t2
                        // keeps whatever it already showed.
                        if (order_tip > 0) {
                            t2.setText("+" + order_tip.toString());
                        }

                        //获取评价信息
                        getOrderReview();

                        //底部菜单显示
                        rl_menu.setVisibility(View.VISIBLE);

                    } else {
                        // Any non-"0" code shows the server's msg and leaves the views as they
                        // were.
                        Toast.makeText(OrderMessageActity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //请求错误
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only closes the loading dialog; the next tick retries.
                LoadingView.dismisDialog();
            }

            //取消请求
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //服务要求
    public void getView(Integer id, String string) {
        // The item is inflated without a parent, so its root layout parameters are dropped; these
        // WRAP_CONTENT params are applied when adding it to the wrap layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(this).inflate(R.layout.require_item, null);
        TextView txt_name = (TextView) layout.findViewById(R.id.txt_2);
        layout.setId(id);
        txt_name.setText(string);
        id_wrap.addView(layout, params);
    }

    //获取评价
    public void getOrderReview() {
        //获取签名
        String str_sing = HttpBase.URL_KEY + order_id.toString() + HttpBase.GetOrderReview;
        // Unlike the detail request, this signature covers only URL_KEY, the order id and the
        // endpoint path, with no user or type.
        String sign = MD5.md5(str_sing);
        //用xutils访问网络
        String url = HttpBase.BASE_URL + HttpBase.GetOrderReview;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject object = (JSONObject) jsonObject.get("data");
                    String code = object.getString("code");
                    // Cleared before the code check, so a reply without a review empties the tags
                    // but leaves the rating bar and text as they were.
                    warp_pj.removeAllViews();
                    if (code.equals("0")) {
                        JSONObject jsstring = object.getJSONObject("info");
                        String tag = jsstring.getString("tag");
                        String[] tags = tag.split(",");
                        for (int i = 0; i < tags.length; i++) {
                            if (!tags[i].equals("")) {
                                getTagView(i + 1, tags[i]);
                            }
                        }
                        Integer star = jsstring.getInt("star");
                        // The integer star count is passed straight to the rating bar as a
                        // whole-star rating.
                        ratingbar.setRating(star);
                        ratingbar.setVisibility(View.VISIBLE);
                        String content = jsstring.getString("content");
                        txt_pj.setText(content);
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

    //标签数据展示
    public void getTagView(Integer id, String string) {
        // Same inflate-and-add pattern as getView, but uses the tag_item layout and the review
        // wrap layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(this).inflate(R.layout.tag_item, null);
        TextView txt_name = (TextView) layout.findViewById(R.id.txt_2);
        layout.setId(id);
        txt_name.setText(string);
        warp_pj.addView(layout, params);
    }

    //循环获取数据
    private Handler handler = new Handler();
    /**
     * Reschedules itself after starting each load. Because getData is asynchronous, a request
     * slower than 10 seconds can overlap the next one.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getData();
            handler.postDelayed(this, 10000);
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        try {
            // Cancels any pending tick first, so coming back to this screen, for example from
            // OrderPriceActivity or a call, does not start a second refresh chain.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first load happens immediately; the runnable then takes over every 10 seconds.
        handler.postDelayed(runnable, 10000);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the refresh chain; without this the handler would keep posting loads against a
            // destroyed activity.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
