/*
 * Shows the devices offered for one order, reloads that list from the server every ten seconds,
 * and lets the user add a tip paid through WeChat or Alipay. onCreate reads the order id and a
 * starting second count from the intent, starts a per-second timer and builds the tip picker.
 * onStart then loads the list and schedules the polling runnable. Choosing a tip opens a bottom
 * payment dialog built by get_zf and getRView. Its pay button fetches a server time in GetTime,
 * then pay_index requests payment parameters and hands them to the chosen payment SDK. The menu
 * behind the remind icon cancels the order through order_cancel or opens feedback.
 */
package com.renterix.dotop.ddkz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.OrderDevice;
import com.renterix.dotop.ddkz.model.PayResult;
import com.renterix.dotop.ddkz.model.Payment;
import com.renterix.dotop.ddkz.model.TipBen;
import com.renterix.dotop.ddkz.model.WXModel;
import com.renterix.dotop.ddkz.utils.DeviceAdapter;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.PopupMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseMachineryActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static ChooseMachineryActivity pp;
    private PullToRefreshListView pl_order;
    private DeviceAdapter adapter;
    private ArrayList<OrderDevice> datas;
    /**
     * Order whose devices are listed. It is read from the intent with 0 as the default and is sent
     * with every request and signature in this class.
     */
    private Integer order_id;
    private Chronometer chronometer;
    private LinearLayout jishi_layout;
    private TextView jishi_tv;
    /**
     * Seconds shown by the timer. It starts from the intent's "diff" value, clamped to at least 0,
     * and each chronometer tick adds one.
     */
    private int miss;
    private LinearLayout rl_xf;
    /**
     * Tip amount chosen in the picker. get_zf and pay_index read it, so it must be set before
     * either runs.
     */
    private Integer order_tip;
    /**
     * Tip choices shown by the picker, filled by getNoLinkData in descending order.
     */
    private ArrayList<TipBen> list_xf = new ArrayList<>();
    private OptionsPickerView pvNoLinkOptions;
    private Dialog mCameraDialog;
    private RadioGroup radioGroupID;
    /**
     * Collects the left-hand icon of every payment row added by getRView.
     */
    private ArrayList<ImageView> img_list = new ArrayList<>();
    private TextView txt_price;
    private Button btn_qzf;
    /**
     * Payment method the user last checked in the dialog. pay_index reads its id and name, and
     * only the radio listener in getRView sets it.
     */
    private Payment chek_payment;
    private IWXAPI api;
    private Handler handler = new Handler();
    /**
     * Decides whether the remind menu hides its first item. onCreate and getDates both reset it to
     * false.
     */
    private boolean isReal;
    /**
     * Polling task. Each run reloads the device list and reposts itself ten seconds later, so a
     * single post from onStart keeps it going until its callbacks are removed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getDates();
            //每10秒刷新一次

            handler.postDelayed(this, 10000);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Both policies only log violations (penaltyLog) and never crash the app, so network or
        // disk use on the main thread is reported but still allowed.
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
        setContentView(R.layout.choose_machiner);
        pp = this;

        RelativeLayout rluser_back = (RelativeLayout) findViewById(R.id.rluser_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
        TextView txt_top = (TextView) findViewById(R.id.txt_top);
        txt_top.setText("选择设备");

        ImageView img_remind = (ImageView) findViewById(R.id.img_remind);
        img_remind.setOnClickListener(ocl_remind);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        jishi_tv = (TextView) findViewById(R.id.jishi_tv);
        jishi_layout = (LinearLayout) findViewById(R.id.jishi_layout);
        // The order id and elapsed seconds must be read before start_chronometer, because its tick
        // handler increments miss from this starting value.
        order_id = getIntent().getIntExtra("order_id", 0);
        miss = getIntent().getIntExtra("diff", 0);
        if (miss <= 0) {
            miss = 0;
        }
        start_chronometer();
        pl_order = (PullToRefreshListView) findViewById(R.id.pl_order);
        pl_order.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up. Only pull-down reloads data; pull-up just clears the
        // indicator.
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);
        rl_xf = (LinearLayout) findViewById(R.id.rl_xf);
        pl_order.setOnItemClickListener(otc_order);
        isReal = false;
        TextView txt_xf = (TextView) findViewById(R.id.txt_xf);
        // getNoLinkData must run before initNoLinkOptionsPicker, because the picker is given
        // list_xf while it is being built.
        getNoLinkData();
        initNoLinkOptionsPicker();
        txt_xf.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                pvNoLinkOptions.show();
            }
        });

    }

    /**
     * Builds the tip picker over list_xf. A selection stores the chosen value in order_tip and
     * immediately opens the payment dialog, which displays that amount.
     */
    private void initNoLinkOptionsPicker() {// 不联动的多级选项
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                // options1 indexes list_xf directly, so the picker's order is the list's order.
                // With a maximum tip of 3, index 0 is "3元" with value 3.
                String str = list_xf.get(options1).getName();
                order_tip = list_xf.get(options1).getValue();
                get_zf();
                Toast.makeText(ChooseMachineryActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        }).build();
        pvNoLinkOptions.setPicker(list_xf);
    }

    /**
     * Adds one choice per whole amount from the application's maximum tip down to 1. For example,
     * a maximum of 3 gives "3元", "2元" and "1元" with values 3, 2 and 1. A maximum of 0 or less
     * leaves the list empty.
     */
    private void getNoLinkData() {
        Integer max_tip = MyApplication.getInstance().getMax_tip();
        for (Integer i = max_tip; i > 0; i--) {
            TipBen tipBen = new TipBen();
            tipBen.setName(i.toString() + "元");
            tipBen.setValue(i);
            list_xf.add(tipBen);
        }

    }

    /**
     * Builds and shows a fresh bottom-sheet dialog each time a tip is chosen. It adds one radio
     * row for each payment method whose name contains "微信" or "支付宝", and skips the rest. The pay
     * button then starts GetTime.
     */
    public void get_zf() {
        mCameraDialog = new Dialog(this, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zf_layout, null);
        txt_price = (TextView) root.findViewById(R.id.txt_price);
        txt_price.setText(order_tip.toString());
        btn_qzf = (Button) root.findViewById(R.id.btn_qzf);
        btn_qzf.setOnClickListener(btnlistener);
        radioGroupID = (RadioGroup) root.findViewById(R.id.radioGroupID);
        ArrayList<Payment> lv_pay = MyApplication.getInstance().getLv_pay();
        // zf_type becomes the radio button's view id: 1 for WeChat, 2 for Alipay. The defaults
        // apply when no entry matches.
        Integer zf_type = 1;
        // Id checked when the dialog opens. It is taken only from the first list entry and stays 1
        // if that entry is neither WeChat nor Alipay.
        int index_zf = 1;
        int zf_y = R.drawable.f1;
        int zf_n = R.drawable.f1_;
        int index_i = 0;

        for (int i = 0; i < lv_pay.size(); i++) {
            //循环支付方式
            Payment p = lv_pay.get(i);
            if (p.getName().contains("微信")) {
                zf_type = 1;
                zf_y = R.drawable.f1;
                zf_n = R.drawable.f1_;
                if (i == 0) {
                    index_zf = zf_type;
                }

                //微信
                index_i++;
                getRView(p, zf_type, zf_y, zf_n, i);
            } else if (p.getName().contains("支付宝")) {
                zf_type = 2;
                zf_y = R.drawable.f2;
                zf_n = R.drawable.f2_;
                //支付宝
                if (i == 0) {
                    index_zf = zf_type;
                }
                index_i++;
                getRView(p, zf_type, zf_y, zf_n, i);
            }
        }
        // Checking the id fires the matching row's listener in getRView, which sets chek_payment
        // and highlights that row before the dialog shows.
        radioGroupID.check(index_zf);
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with unspecified specs (0, 0) gives the content's natural height, which
        // becomes the window height, while the width spans the whole screen.
        root.measure(0, 0);
        lp.height = root
                .getMeasuredHeight();

        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }


    /**
     * Inflates one payment row into radioGroupID and styles it as selected or unselected whenever
     * its radio button changes. The row's radio button gets zf_type as its id, so two entries of
     * the same type would share one id.
     */
    public void getRView(Payment payment, final Integer zf_type, final int zf_y, int zf_n, final int index) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(this).inflate(
                R.layout.zf_item, null);
        final ImageView img_left = (ImageView) view.findViewById(R.id.img_left);
        final TextView txt_zf = (TextView) view.findViewById(R.id.txt_zf);
        final TextView txt_bz = (TextView) view.findViewById(R.id.txt_bz);
        final TextView txt_mx = (TextView) view.findViewById(R.id.txt_mx);
        final RadioButton zf_radio = (RadioButton) view.findViewById(R.id.zf_radio);
        img_left.setImageResource(zf_n);
        // WeChat rows hide the txt_bz badge. Alipay rows keep it.
        if (zf_type == 1) {
            txt_bz.setVisibility(View.GONE);
        }
        img_list.add(img_left);
        txt_zf.setText(payment.getName());
        txt_mx.setText(payment.getDesc());
        txt_mx.setVisibility(View.GONE);
        final int color_grey = getResources().getColor(R.color.grey_txt_order);
        final int color_black = getResources().getColor(R.color.black_order_text);
        final int color_yellow = getResources().getColor(R.color.yellow_order);
        // Giving the radio button the fixed id 1 or 2 lets get_zf, the row click and the listener
        // below select it through radioGroupID.check.
        zf_radio.setId(zf_type);
        zf_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selection stores the payment, swaps in the highlighted icon, shows the
                // description and refreshes the displayed price from order_tip.
                if (isChecked) {
                    chek_payment = payment;
                    img_left.setImageResource(zf_y);
                    txt_zf.setTextColor(color_black);
                    txt_bz.setBackgroundResource(R.drawable.textview_border_zf);
                    txt_bz.setTextColor(color_yellow);

                    // The radio buttons sit inside inflated row layouts rather than directly in
                    // the group, so the group does not track them on its own. Calling check with
                    // this id records it as selected and unchecks the previously selected id,
                    // which runs that row's else branch.
                    radioGroupID.check(buttonView.getId());
                    txt_mx.setVisibility(View.VISIBLE);
                    txt_price.setText(order_tip.toString());
                    btn_qzf.setText("去支付");
                } else {
                    img_left.setImageResource(zf_n);
                    txt_zf.setTextColor(color_grey);
                    txt_bz.setBackgroundResource(R.drawable.textview_border);
                    txt_bz.setTextColor(color_grey);

                    txt_mx.setVisibility(View.GONE);
                }
            }

        });
        // Tapping anywhere on the row selects its payment type through the group, which in turn
        // fires the listener above.
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                radioGroupID.check(zf_type);
            }
        });


        radioGroupID.addView(view, layoutParams);
    }


    /**
     * Reloads the list and hides the refresh indicator after a fixed second, whether or not the
     * request has finished.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDates();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Loads nothing more. It only closes the pull-up indicator after one second.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    AdapterView.OnItemClickListener otc_order = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the item through the parent's adapter rather than the field, so the position
            // lines up with the list as shown, including any header the pull-to-refresh view adds.
            Adapter adapter = parent.getAdapter();
            OrderDevice orderBean = (OrderDevice) adapter.getItem(position);
            Intent intent = new Intent();
            // The detail screen receives both the order id and the chosen device's user_device_id.
            intent.putExtra("order_id", order_id);
            intent.putExtra("user_device_id", orderBean.getUser_device_id());
            intent.setClass(ChooseMachineryActivity.this, ChooseMachineryDetailActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Fetches the order's devices and replaces the list contents on success. The request is signed
     * with the MD5 of URL_KEY, the order id and the endpoint name joined in that order. A response
     * with code "0" rebuilds datas and the adapter from scratch. Any other code shows the server's
     * message, and malformed JSON is only logged.
     */
    public void getDates() {
        isReal = false;
        // A new list on each call, so results from the previous poll never accumulate.
        datas = new ArrayList<>();
        MyApplication.getInstance().getUser_id();
        String str_sing = HttpBase.URL_KEY + order_id.toString() + HttpBase.GetOrderDevice;
        String sign = MD5.md5(str_sing);
        String url = HttpBase.BASE_URL + HttpBase.GetOrderDevice;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("sign", sign);
        // Every callback path dismisses the loading dialog. onFinished does so even after
        // onSuccess has already done it.
        LoadingView.showLoading(this, "正在加载");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean arg1) {
                LoadingView.dismisDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                LoadingView.dismisDialog();
            }

            @Override
            public void onFinished() {
                LoadingView.dismisDialog();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    LoadingView.dismisDialog();
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = (JSONObject) obj.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        JSONArray info = data.getJSONArray("info");
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject json = info.getJSONObject(i);
                            OrderDevice orderBean = new OrderDevice();
                            orderBean.setOrder_id(json.getInt("order_id"));
                            orderBean.setUser_id(json.getInt("user_id"));
                            orderBean.setUser_device_id(json.getInt("user_device_id"));
                            orderBean.setDevice_no(json.getString("device_no"));
                            orderBean.setDevice_category_name(json.getString("device_category_name"));
                            orderBean.setDevice_type_name(json.getString("device_type_name"));
                            orderBean.setBrand(json.getString("brand"));
                            orderBean.setModel(json.getString("model"));
                            orderBean.setOut_year(json.getString("out_year"));
                            orderBean.setProvince(json.getString("province"));
                            orderBean.setCity(json.getString("city"));
                            orderBean.setHeadpic(json.getString("headpic"));
                            orderBean.setOrder_count(json.getInt("order_count"));
                            // An empty user_point string is stored as 0. Otherwise the field is
                            // parsed as a double, so a non-numeric, non-empty value throws
                            // JSONException and stops the whole parse.
                            orderBean.setUser_point(json.getString("user_point").equals("") ? 0 : json.getDouble("user_point"));
                            datas.add(orderBean);
                        }
                        // An empty result hides the list and shows the rl_xf area that holds the
                        // tip entry. Any devices reverse this.
                        if (info.length() == 0) {
                            pl_order.setVisibility(View.GONE);
                            rl_xf.setVisibility(View.VISIBLE);
                        } else {
                            pl_order.setVisibility(View.VISIBLE);
                            rl_xf.setVisibility(View.GONE);
                        }
                        if (adapter != null) {
                            adapter = null;
                        }
                        // A new adapter is built on each load instead of updating the old one, so
                        // the list view always reflects exactly the latest response.
                        adapter = new DeviceAdapter(ChooseMachineryActivity.this, datas);
                        ListView actualListView = pl_order.getRefreshableView();
                        actualListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(ChooseMachineryActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private View.OnClickListener btnlistener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_qzf:
                    GetTime();
                    //获取当前时间戳,初始化支付
                    break;


            }
        }
    };

    /**
     * First step of payment. It fetches a server time string, signed with the MD5 of URL_KEY and
     * the endpoint name, and on code "0" passes it with order_id to pay_index. Network errors and
     * cancellations are ignored without feedback.
     */
    public void GetTime() {
        String str_sing = HttpBase.URL_KEY + HttpBase.GetTime;
        String sign = MD5.md5(str_sing);
        String url = HttpBase.BASE_URL + HttpBase.GetTime;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean arg1) {

            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = (JSONObject) obj.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        JSONObject info = (JSONObject) data.get("info");
                        String time = info.getString("time");
                        pay_index(order_id, time);
                    } else {
                        Toast.makeText(ChooseMachineryActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Closes the dialog and requests tip payment parameters for the checked method. It then
     * launches WeChat or Alipay from the response. Names without "微信" or "支付宝" keep type "cash"
     * and payment_type 1, so they take the WeChat branch.
     */
    public void pay_index(Integer order_id, final String timeStamp) {
        mCameraDialog.dismiss();
        Integer payment_id = chek_payment.getId();
        chek_payment.getName();
        String type = "cash";
        Integer payment_type = 1;
        if (chek_payment.getName().contains("微信")) {
            type = "wechat";
            payment_type = 1;
        } else if (chek_payment.getName().contains("支付宝")) {
            type = "alipay";
            payment_type = 2;
        }
        // Final copy so the response callback can choose the SDK branch.
        final Integer p_y = payment_type;
        String client = "app";
        // Signature input joins URL_KEY, client, order id, tip, payment id, endpoint name and type
        // in this exact order. The same values are also sent as query parameters.
        String str_sing = HttpBase.URL_KEY + client + order_id.toString() + order_tip.toString() + payment_id.toString() + HttpBase.PayTip + type.toString();
        String sign = MD5.md5(str_sing);
        String url = HttpBase.BASE_URL + HttpBase.PayTip;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("client", client);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("order_tip", order_tip.toString());
        params.addQueryStringParameter("payment_id", payment_id.toString());
        params.addQueryStringParameter("type", type.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean arg1) {

            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = (JSONObject) obj.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        switch (p_y) {
                            case 1:
                                //微信
                                JSONObject info = (JSONObject) data.get("info");
                                // Records the payment kind and order in the application singleton
                                // before WeChat is opened, since the result arrives outside this
                                // activity.
                                MyApplication.getInstance().setWxzf_type("tip_order");
                                MyApplication.getInstance().setOrder_id(order_id);
                                String appid = info.getString("appid");
                                String mch_id = info.getString("mch_id");
                                String nonce_str = info.getString("nonce_str");
                                String prepay_id = info.getString("prepay_id");
                                String packageValue = "Sign=WXPay";
                                List<WXModel> list = new LinkedList<WXModel>();
                                list.add(new WXModel("appid", appid));
                                list.add(new WXModel("noncestr", nonce_str));
                                list.add(new WXModel("package", packageValue));
                                list.add(new WXModel("partnerid", mch_id));
                                list.add(new WXModel("prepayid", prepay_id));
                                list.add(new WXModel("timestamp", timeStamp));
                                String sign = info.getString("sign");
                                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                                api = WXAPIFactory.createWXAPI(ChooseMachineryActivity.this, appid);
                                PayReq req = new PayReq();

                                req.appId = appid;

                                req.partnerId = mch_id;

                                req.prepayId = prepay_id;

                                req.nonceStr = nonce_str;

                                req.timeStamp = info.getString("timestamp");

                                req.packageValue = packageValue;

                                req.sign = sign;

                                api.sendReq(req);
                                break;
                            case 2:
                                //支付宝
                                boolean is_zfb = checkAliPayInstalled(ChooseMachineryActivity.this);
                                if (is_zfb) {
                                    final String info2 = data.getString("info");
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // PayTask.pay blocks until the Alipay flow ends, so it
                                            // runs on its own thread. The result string is
                                            // returned to the main thread through mHandler.
                                            PayTask alipay = new PayTask(ChooseMachineryActivity.this);
                                            String result = alipay.pay(info2, true);

                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    // 必须异步调用
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();

                                } else {
                                    Toast.makeText(ChooseMachineryActivity.this, "请先安转支付宝", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            default:
                                break;
                        }

                    } else {
                        Toast.makeText(ChooseMachineryActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Message code that marks an Alipay result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ChooseMachineryActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                //支付取消
                                Toast.makeText(ChooseMachineryActivity.this, "取消支付", Toast.LENGTH_SHORT).show();

                            } else {
                                //支付失败
                                Toast.makeText(ChooseMachineryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                            }

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sends a signed refund request for the order, using the MD5 of URL_KEY, the order id and the
     * endpoint name. It closes the screen when the code is "0" and otherwise shows the server
     * message. Errors and exceptions are only logged.
     */
    public void order_cancel() {
        String str_sing = HttpBase.URL_KEY + order_id.toString() + HttpBase.Refund;
        String sign = MD5.md5(str_sing);
        String url = HttpBase.BASE_URL + HttpBase.Refund;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("order_id", order_id.toString());
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean arg1) {

            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = (JSONObject) obj.get("data");
                    String code = data.getString("code");
                    if (code.equals("0")) {
                        finish();
                    } else {
                        Toast.makeText(ChooseMachineryActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Asks the package manager whether any activity can open the alipays URI. A null component
     * means none can, so the method returns false.
     */
    public boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    /**
     * Builds an MD5 signature from the list: each pair is added as key=value& in list order, then
     * key= and HttpBase.WxKey. For example, pairs (appid, a) and (noncestr, n) hash
     * "appid=a&noncestr=n&key=" followed by the key.
     */
    private String genAppSign(List<WXModel> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).key);
            sb.append('=');
            sb.append(params.get(i).value);
            sb.append('&');
        }
        sb.append("key=");
        sb.append(HttpBase.WxKey);
        String appSign = MD5.md5(sb.toString());
        return appSign;
    }

    /**
     * Opens the popup menu under the remind icon. Position 0 cancels the order and position 1
     * opens the feedback screen. The first item is hidden only while isReal is true.
     */
    View.OnClickListener ocl_remind = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            PopupMenu popupMenu = new PopupMenu(ChooseMachineryActivity.this);
            popupMenu.showLocation(R.id.img_remind);
            if (isReal) {
                popupMenu.v_item1.setVisibility(View.GONE);

            }
            popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
                @Override
                public void onClick(PopupMenu.MENUITEM item, Integer pos) {

                    switch (pos) {
                        case 0://取消
                            order_cancel();
                            break;
                        case 1://意见
                            Intent intent = new Intent();
                            intent.setClass(ChooseMachineryActivity.this, OpinionActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };

    /**
     * The chronometer serves as a one-second tick source. The visible text is jishi_tv, which is
     * built from miss on each tick rather than from the chronometer's own base.
     */
    public void start_chronometer() {
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer c) {
                miss++;
                jishi_tv.setText(FormatMiss(miss));
            }
        });
    }

    /**
     * Formats seconds as "HH:mm:ss", prefixed with a day count when there is at least one full
     * day. For example, 3725 gives "01:02:05", and 90061 gives hours 25, so day 1 and hour 1,
     * giving "01 01:01:01".
     */
    public String FormatMiss(int miss) {
        String hh = (miss / 3600) > 9 ? (miss / 3600) + "" : "0" + (miss / 3600);
        String mm = (miss % 3600) / 60 > 9 ? (miss % 3600) / 60 + "" : "0" + (miss % 3600) / 60;
        String ss = (miss % 3600) % 60 > 9 ? (miss % 3600) % 60 + "" : "0" + (miss % 3600) % 60;
        //求出有多少天
        Integer dd = Integer.parseInt(hh);
        // Whole days are found by dividing the hour count by 24.0 and truncating. The hours are
        // then reduced to what remains; for 25 hours that is |24 - 25| = 1.
        Double d_dd = dd / 24.0;
        Integer i_dd = d_dd.intValue();
        dd = Math.abs((i_dd * 24) - dd);
        String str_dd = "00";
        if (i_dd > 0) {
            if (i_dd > 9) {
                str_dd = i_dd.toString();
            } else {
                str_dd = "0" + i_dd.toString();
            }
        }
        if (dd > 9) {
            hh = dd.toString();
        } else {
            hh = "0" + dd.toString();
        }
        String str = "";
        if (str_dd.equals("00")) {
            str = hh + ":" + mm + ":" + ss;
        } else {
            str = str_dd + " " + hh + ":" + mm + ":" + ss;
        }
        return str;
    }

    /**
     * Clears any pending poll before posting a new one, so returning to the screen never leaves
     * two polling chains running. It then loads immediately, and the first repeat comes ten
     * seconds later.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //延迟10秒执行才递归
        handler.postDelayed(runnable, 1000 * 10);
        getDates();
    }

    /**
     * Removing the runnable here stops the polling chain that onStart began.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(runnable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
