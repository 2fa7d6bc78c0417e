/*
 * Shows recharge promotions fetched from the server, lets the user pick one, then opens a bottom
 * sheet of payment methods and starts a WeChat or Alipay payment for the chosen amount. onCreate
 * binds views, loads cached payment methods and the adapter, then requests the promotion list,
 * which fills rechargeDataList and refreshes the adapter. Selecting a list item writes
 * rechargePrice and recharge_id; the pay button checks them, builds the dialog, and goToPay sends
 * both with the chosen payment to the recharge endpoint. A WeChat reply goes on to GetTime before
 * the WeChat request is sent; an Alipay reply runs PayTask on a worker thread and comes back
 * through mHandler.
 */
package com.renterix.dotop.ddkz.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.BasePayMentModel;
import com.renterix.dotop.ddkz.model.PayResult;
import com.renterix.dotop.ddkz.model.Payment;
import com.renterix.dotop.ddkz.model.RechargeModel;
import com.renterix.dotop.ddkz.model.WXModel;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RechargeActivity extends BaseActivity {
    /**
     * Promotion items from the discount endpoint, shared by the adapter and the click handlers;
     * the flag field on each item marks the current selection.
     */
    List<RechargeModel.DataBean.InfoBean> rechargeDataList;
    RechargeListAdapter adapter;
    TextView tv_goChongZhi, tv_czxy, tv_youHuiQuan;
    RecyclerView rv_recharge;
    /**
     * Holds the most recently created instance; it is set in onCreate and never cleared here.
     */
    public static RechargeActivity rechargeActivity;
    private Dialog mCameraDialog;
    private TextView txt_price;
    private Button btn_qzf;
    private RadioGroup radioGroupID;
    LinearLayout ll_TextView;
    private ArrayList<ImageView> img_list = new ArrayList<>();
    ArrayList<Payment> lv_pay1;
    ArrayList<Payment> lv_pay;
    /**
     * Discount id of the selected promotion; 0 means nothing has been selected yet, which the pay
     * button rejects.
     */
    Integer recharge_id = 0;
    /**
     * Payment method whose radio button was last checked in the dialog; goToPay reads its id and
     * name.
     */
    private Payment chek_payment;
    String nowSystemTime;
    /**
     * Price of the selected promotion, parsed from its discount_price string; 0 until an item is
     * chosen or preselected.
     */
    float rechargePrice = 0f;
    /**
     * Lets only the first limited-time item that gets bound become the default selection; any user
     * click also clears it.
     */
    boolean isFirst = true;
    TextView user_top_txt;
    RelativeLayout rla_back;
    private IWXAPI api;
    /**
     * Runs the delayed coupon-row task from onBindViewHolder; onDestroy removes its pending
     * callbacks.
     */
    Handler mHander = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because initData attaches the adapter to rv_recharge.
        // getHuoDongData runs last because its callback uses the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        rechargeActivity = this;
        initView();
        initData();
        setListenter();
        getHuoDongData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取充值活动数据
     */
    private void getHuoDongData() {
        // The sign is the MD5 of the URL key joined with the endpoint path, sent as a query
        // parameter.
        String md5key2 = org.xutils.common.util.MD5.md5(HttpBase.URL_KEY + HttpBase.GetDiscount).toString();
        String url2 = HttpBase.BASE_URL + HttpBase.GetDiscount;
        RequestParams params2 = new RequestParams(url2);
        params2.addQueryStringParameter("sign", md5key2);
        x.http().get(params2, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // On code "0" the server list replaces rechargeDataList. Any other code or a
                    // parse exception clears the list and shows a toast, so the sort and refresh
                    // below still run.
                    RechargeModel rechargeModel = GsonUtils.deserialize(result, RechargeModel.class);
                    if (rechargeModel.getData().getCode().equals("0")) {
                        rechargeDataList = rechargeModel.getData().getInfo();
                        if (rechargeDataList.size() <= 0) {
                            Toast.makeText(RechargeActivity.this, "暂无充值活动", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        rechargeDataList.clear();
                        Toast.makeText(RechargeActivity.this, rechargeModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    rechargeDataList.clear();
                    Toast.makeText(RechargeActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                }
                // Orders the items by the natural ordering of InfoBean before the adapter redraws.
                // The loading dialog is dismissed only on this success path.
                Collections.sort(rechargeDataList);
                adapter.notifyDataSetChanged();
                LoadingView.dismisDialog();
            }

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

    /**
     * 设置监听
     */
    private void setListenter() {
        tv_goChongZhi.setOnClickListener(goToPayClick);
    }

    /**
     * 初始化数据源
     */
    private void initData() {
        // Starts with an empty list so the adapter can be bound before the promotion request
        // returns.
        rechargeDataList = new ArrayList<>();
        adapter = new RechargeListAdapter();
        rv_recharge.setAdapter(adapter);
        //充值方式(启动时存下的支付方式)
        List<BasePayMentModel> payment = GsonUtils.jsonToList(SharedPreferencesUtil.readString(getApplicationContext(), "dd_paymeny", "base_payment", ""), BasePayMentModel.class);
        int size = payment.size();
        if (size <= 0) {
            ToastUtil.showLong(RechargeActivity.this, "支付方式加载失败！请重启app后再试");
        } else {
            lv_pay = new ArrayList<Payment>();
            for (int i = 0; i < size; i++) {
                Payment cOrder = new Payment();
                cOrder.setDesc(payment.get(i).getDesc());
                cOrder.setId(payment.get(i).getId());
                cOrder.setLogo(payment.get(i).getLogo());
                cOrder.setName(payment.get(i).getName());
                // Drops methods whose name contains cash, WeChat official account or wallet.
                // Because "微信公众号" also contains "微信", it must be removed here, or the dialog would
                // treat it as WeChat pay.
                if (!cOrder.getName().contains("现金") && !cOrder.getName().contains("微信公众号") && !cOrder.getName().contains("钱包"))
                    lv_pay.add(cOrder);
            }
        }
    }

    /**
     * 初始化控件源
     */
    private void initView() {
        user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("充值");
        rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        // Back button in the title bar closes the screen; NoDoubleClickListener is used for
        // repeated taps.
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                RechargeActivity.this.finish();
            }
        });
        rv_recharge = (RecyclerView) findViewById(R.id.rv_recharge);
        // Vertical, non-reversed list of promotion cards.
        rv_recharge.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        tv_goChongZhi = (TextView) findViewById(R.id.tv_goChongZhi);
        tv_czxy = (TextView) findViewById(R.id.tv_czxy);
        ll_TextView = (LinearLayout) findViewById(R.id.ll_TextView);
        tv_youHuiQuan = (TextView) findViewById(R.id.tv_youHuiQuan);
    }

    //增加Textview
    private void addTextView(String name, String price) {
        //新建一个显示内容的TextView
        TextView tv = new TextView(this);
        // Builds a coupon line as name, "*", count, "张"; for example name "A" with count "2" gives
        // "A*2张".
        tv.setText(name + "*" + price + "张");
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.color_grease_gray));
        ll_TextView.addView(tv);
    }

    /**
     * Inflates one payment row and adds it to radioGroupID. zf_y and zf_n are the drawable ids for
     * the checked and unchecked icon, and zf_type becomes the radio button's view id: 2 for
     * WeChat, 3 for Alipay, 1 for any other method.
     */
    public void getRView(final Payment payment, final Integer zf_type, final int zf_y, final int zf_n, int index) {
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mtab = mInflater.inflate(R.layout.zf_item, null);

        final ImageView img_left = (ImageView) mtab.findViewById(R.id.img_left);
        final TextView txt_zf = (TextView) mtab.findViewById(R.id.txt_zf);
        final TextView txt_bz = (TextView) mtab.findViewById(R.id.txt_bz);
        final TextView txt_mx = (TextView) mtab.findViewById(R.id.txt_mx);
        final RadioButton zf_radio = (RadioButton) mtab.findViewById(R.id.zf_radio);
        // Each row starts in the unchecked look; the checked look is applied only through the
        // listener below.
        img_left.setImageResource(zf_n);
        img_list.add(img_left);
        txt_zf.setText(payment.getName());
        txt_mx.setText(payment.getDesc());
        txt_mx.setVisibility(View.GONE);
        final int color_grey = getResources().getColor(R.color.grey_txt_order);
        final int color_black = getResources().getColor(R.color.black_order_text);
        final int color_yellow = getResources().getColor(R.color.yellow_order);
        // Using zf_type as the view id lets radioGroupID.check(zf_type) select this row's button.
        zf_radio.setId(zf_type);
        zf_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // When checked, the row records its Payment as chek_payment, switches to the
                // checked icon and colours, shows the description, and refreshes the price text in
                // the dialog.
                if (isChecked) {
                    chek_payment = payment;
                    img_left.setImageResource(zf_y);
                    txt_zf.setTextColor(color_black);
                    txt_bz.setBackgroundResource(R.drawable.textview_border_zf);
                    txt_bz.setTextColor(color_yellow);
                    // Keeps the group's checked id on this button, so checking a button directly
                    // also unchecks the row chosen before it.
                    radioGroupID.check(arg0.getId());
                    txt_mx.setVisibility(View.VISIBLE);
                    // A float price prints with a decimal point, so 100f shows as "100.0".
                    txt_price.setText(rechargePrice + "");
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
        // Tapping anywhere on the row checks its button through the group, which fires the
        // listener above.
        mtab.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                radioGroupID.check(zf_type);
            }
        });
        // radioGroupID must already hold the dialog's group, so this is only called while
        // goToPayClick is building the dialog.
        radioGroupID.addView(mtab, lp);
    }

    /**
     * 充值列表适配器类
     */
    class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.items_recharge, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The position is captured as final, so the click handler below acts on the item that
            // was bound here.
            final RechargeModel.DataBean.InfoBean infoBean = rechargeDataList.get(position);
            holder.tv_discount_price.setText(infoBean.getDiscount_price() + "元");
            final String name = infoBean.getDiscount_name();
            holder.tv_discount_name.setText(name);
            holder.iv_xs.setVisibility(View.GONE);
            //判断是否选中
            if (infoBean.getFlag() == 1) {
                holder.iv_isClick.setVisibility(View.VISIBLE);
            } else {
                holder.iv_isClick.setVisibility(View.GONE);
            }
            //背景图片的判断
            String discount_style = infoBean.getDiscount_style();
            // Maps discount_style "1" to "5" to five card backgrounds; any other value, for
            // example "7", falls back to the same background as "1".
            if (discount_style.equals("1")) {
                holder.rl_recharge.setBackgroundResource(R.mipmap.qianlan);
            } else if (discount_style.equals("2")) {
                holder.rl_recharge.setBackgroundResource(R.mipmap.huangse);
            } else if (discount_style.equals("3")) {
                holder.rl_recharge.setBackgroundResource(R.mipmap.hongse);
            } else if (discount_style.equals("4")) {
                holder.rl_recharge.setBackgroundResource(R.mipmap.shenlan);
            } else if (discount_style.equals("5")) {
                holder.rl_recharge.setBackgroundResource(R.mipmap.zise);
            } else {
                holder.rl_recharge.setBackgroundResource(R.mipmap.qianlan);
            }

            //判断是否是限时充值，如果是限时充值，就默认显示
            if (infoBean.getLimit_type().equals("1")) {
                holder.iv_xs.setVisibility(View.VISIBLE);
                // Preselects the first limited-time item bound while isFirst is still true,
                // writing its price and id and showing its tick, so the pay button works without a
                // tap.
                if (isFirst) {
                    isFirst = false;
                    // Float.parseFloat and Integer.parseInt throw if the server strings are not
                    // numeric, for example "abc".
                    rechargePrice = Float.parseFloat(infoBean.getDiscount_price());
                    recharge_id = Integer.parseInt(infoBean.getId());
                    infoBean.setFlag(1);
                    holder.iv_isClick.setVisibility(View.VISIBLE);
                    tv_youHuiQuan.setText(name);
                    //优惠券
                    final int size = rechargeDataList.get(position).getCoupon().size();
                    // Clears old coupon rows before the coupons of the preselected item are added.
                    ll_TextView.removeAllViews();
                    if (size > 0) {
                        // The coupon rows are added after 500 ms on mHander, outside the bind
                        // call; onDestroy removes this task if the screen closes first.
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < size; i++) {
                                    String price = rechargeDataList.get(position).getCoupon().get(i).getCount();
                                    String name = rechargeDataList.get(position).getCoupon().get(i).getCoupon_name();
                                    addTextView(name, price);
                                }
                            }
                        }, 500);

                    }
                }
            }
            //点击选中该充值项
            holder.rl_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap overrides any preselection: it sets price, id and title from this item
                    // and ends the isFirst default.
                    isFirst = false;
                    rechargePrice = Float.parseFloat(infoBean.getDiscount_price());
                    recharge_id = Integer.parseInt(infoBean.getId());
                    tv_youHuiQuan.setText(infoBean.getDiscount_name());
                    // Clears every flag and then sets only this position, so at most one card
                    // shows the tick after the refresh.
                    for (int i = 0; i < rechargeDataList.size(); i++) {
                        rechargeDataList.get(i).setFlag(0);
                    }
                    rechargeDataList.get(position).setFlag(1);
                    //优惠券
                    int size = rechargeDataList.get(position).getCoupon().size();
                    ll_TextView.removeAllViews();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            String price = rechargeDataList.get(position).getCoupon().get(i).getCount();
                            String name = rechargeDataList.get(position).getCoupon().get(i).getCoupon_name();
                            addTextView(name, price);
                        }
                    }
                    // Rebinding every item makes each tick icon follow the flags set above.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rechargeDataList.size() == 0 ? 0 : rechargeDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_discount_price, tv_discount_name;
            ImageView iv_isClick, iv_xs;
            RelativeLayout rl_recharge;

            public ViewHolder(View view) {
                super(view);
                tv_discount_price = (TextView) view.findViewById(R.id.tv_discount_price);
                tv_discount_name = (TextView) view.findViewById(R.id.tv_discount_name);
                iv_isClick = (ImageView) view.findViewById(R.id.iv_isClick);
                iv_xs = (ImageView) view.findViewById(R.id.iv_xs);
                rl_recharge = (RelativeLayout) view.findViewById(R.id.rl_recharge);
            }
        }
    }

    /**
     * 监听点击
     */
    View.OnClickListener goToPayClick = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // The price stays 0 until a promotion is selected or preselected, so this stops
            // payment with no item chosen.
            if (rechargePrice <= 0) {
                Toast.makeText(RechargeActivity.this, "请输入正确加油金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // A positive price with id 0 makes the screen close and asks the user to enter it
            // again.
            if (recharge_id == 0) {
                Toast.makeText(RechargeActivity.this, "请重新进入该页面", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // A new dialog and a new radio group are built on every tap, and txt_price and btn_qzf
            // are pointed at the new views each time.
            mCameraDialog = new Dialog(RechargeActivity.this, R.style.my_dialog);
            LinearLayout root = (LinearLayout) LayoutInflater.from(RechargeActivity.this).inflate(R.layout.zf_layout, null);
            txt_price = (TextView) root.findViewById(R.id.txt_price);
            txt_price.setText(rechargePrice + "");
            btn_qzf = (Button) root.findViewById(R.id.btn_qzf);
            btn_qzf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToPay();
                }
            });
            radioGroupID = (RadioGroup) root.findViewById(R.id.radioGroupID);
            // zf_type keeps the type of the last method in the loop, and that method is checked by
            // default. For example, with [WeChat, Alipay] it ends at 3, so Alipay starts selected.
            int zf_type = 0;
            for (int i = 0; i < lv_pay.size(); i++) {
                Payment cOrder = lv_pay.get(i);
                int zf_y, zf_n;
                // Methods are told apart only by substrings of their names; a name with neither
                // keyword gets type 1 and the third icon pair.
                if (cOrder.getName().contains("微信")) {
                    zf_y = R.drawable.f1;
                    zf_n = R.drawable.f1_;
                    zf_type = 2;
                } else if (cOrder.getName().contains("支付宝")) {
                    zf_y = R.drawable.f2;
                    zf_n = R.drawable.f2_;
                    zf_type = 3;
                } else {
                    zf_y = R.drawable.f3;
                    zf_n = R.drawable.f3_;
                    zf_type = 1;
                }
                getRView(cOrder, zf_type, zf_y, zf_n, i);
            }
            // Checking here fires the row listener, which sets chek_payment before the user can
            // press the pay button.
            radioGroupID.check(zf_type);
            mCameraDialog.setCanceledOnTouchOutside(true);
            mCameraDialog.setContentView(root);
            Window dialogWindow = mCameraDialog.getWindow();
            // Shows the sheet at the bottom at full screen width. Its height comes from measuring
            // the content.
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogstyle);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = -20;
            lp.width = getResources().getDisplayMetrics().widthPixels;
            // A measure spec of 0 is UNSPECIFIED, so root reports the height its content wants,
            // and the window uses that height.
            root.measure(0, 0);
            lp.height = root.getMeasuredHeight();
            lp.alpha = 9f;
            dialogWindow.setAttributes(lp);
            mCameraDialog.show();
        }
    };

    /**
     * 去支付
     */
    public void goToPay() {
        // The loading dialog is dismissed after the reply is handled or on a network error.
        LoadingView.showLoading(this, "正在跳转..");
        String _recharge_id = recharge_id + "";
        String _rechargePrice = rechargePrice + "";
        Integer payment_id = chek_payment.getId();
        // Both defaults match WeChat, so any method whose name contains neither WeChat nor Alipay
        // is sent as type "wechat" and handled as WeChat in the reply.
        Integer p_y = 2;
        String str = "wechat";
        if (chek_payment.getName().contains("微信")) {
            str = "wechat";
            p_y = 2;
        } else if (chek_payment.getName().contains("支付宝")) {
            str = "alipay";
            p_y = 3;
        }
        // The sign is the MD5 of the URL key, "app", discount id, price string, payment id,
        // endpoint path, type and userId in this order. For example, a price of 100f is joined as
        // "100.0", the same string sent as order_price.
        String pay_key = org.xutils.common.util.MD5.md5(HttpBase.URL_KEY + "app" + _recharge_id + _rechargePrice + payment_id + HttpBase.Recharge + str + userId).toString();
        String pay_url = HttpBase.BASE_URL + HttpBase.Recharge;
        RequestParams params = new RequestParams(pay_url);
        params.addQueryStringParameter("user_id", userId);
        params.addQueryStringParameter("client", "app");
        params.addQueryStringParameter("discount_id", _recharge_id);
        params.addQueryStringParameter("order_price", "" + _rechargePrice);
        params.addQueryStringParameter("payment_id", payment_id.toString());
        params.addQueryStringParameter("type", str);
        params.addQueryStringParameter("sign", pay_key);
        final Integer finalP_y = p_y;
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject dataJson;
                try {
                    JSONObject s = new JSONObject(result);
                    dataJson = (JSONObject) s.get("data");
                    if (dataJson.getString("code").equals("0")) {
                        // p_y picks how the reply's info is used: for WeChat it is a JSON object
                        // passed to GetTime, and for Alipay it is an order string passed to
                        // PayTask. Case 1 has no handling.
                        switch (finalP_y) {
                            case 1://现金不处理
                                break;
                            case 2://微信支付
                                JSONObject info = (JSONObject) dataJson.get("info");
                                GetTime(info);
                                break;
                            case 3://支付宝支付
                                if (checkAliPayInstalled(RechargeActivity.this)) {
                                    final String info2 = dataJson.getString("info");
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // PayTask.pay blocks until the Alipay flow ends, so it
                                            // runs on this worker thread, and its result string is
                                            // posted to mHandler for the main thread.
                                            PayTask alipay = new PayTask(RechargeActivity.this);
                                            // 调用支付接口，获取支付结果
                                            String result = alipay.pay(info2, true);
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    // A new thread is started for each Alipay payment.
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } else {
                                    Toast.makeText(RechargeActivity.this, "请先安装支付宝", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } else {
                        Toast.makeText(RechargeActivity.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoadingView.dismisDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingView.dismisDialog();
                Toast.makeText(RechargeActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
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
     * Fetches the server time, then builds and sends the WeChat pay request from the prepay data
     * in info. The request is sent only if the time call returns code "0".
     */
    public void GetTime(final JSONObject info) {
        String md5key = org.xutils.common.util.MD5.md5(HttpBase.URL_KEY + HttpBase.GetTime).toString();
        String url = HttpBase.BASE_URL + HttpBase.GetTime;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("sign", md5key);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject dataJson;
                try {
                    JSONObject obj = new JSONObject(s);
                    dataJson = (JSONObject) obj.get("data");
                    if (dataJson.getString("code").equals("0")) {
                        JSONObject timeInfo = dataJson.getJSONObject("info");
                        nowSystemTime = timeInfo.getString("time");
                        // Stores an app-wide marker naming this payment as a recharge order before
                        // the WeChat request is sent.
                        MyApplication.getInstance().setWxzf_type("create_rechangeOrder");
                        String appid = info.getString("appid");
                        String partnerid = info.getString("mch_id");
                        String noncestr = info.getString("nonce_str");
                        String prepay_id = info.getString("prepay_id");
                        String timestamp = info.getString("timestamp");
                        String sign = "";
                        List<WXModel> signParams = new LinkedList<WXModel>();
                        signParams.add(new WXModel("appid", appid));
                        signParams.add(new WXModel("noncestr", noncestr));
                        signParams.add(new WXModel("package", "Sign=WXPay"));
                        signParams.add(new WXModel("partnerid", partnerid));
                        signParams.add(new WXModel("prepayid", prepay_id));
                        signParams.add(new WXModel("timestamp", timestamp));
                        // The request uses the sign that came with the recharge reply rather than
                        // one computed here.
                        sign = info.getString("sign");
                        // The WeChat API object is created with the appid from the server reply,
                        // and a new one is created for each payment.
                        api = WXAPIFactory.createWXAPI(RechargeActivity.this, appid);
                        PayReq req = new PayReq();
                        req.appId = appid;
                        req.partnerId = partnerid;
                        req.prepayId = prepay_id;
                        req.nonceStr = noncestr;
                        req.timeStamp = timestamp;
                        req.packageValue = "Sign=WXPay";
                        req.sign = sign;
                        api.sendReq(req);
                    } else {
                        Toast.makeText(RechargeActivity.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(RechargeActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler created during field initialisation is bound to the thread that builds the
     * activity, so payment results from the worker thread reach it there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG messages are handled; the Alipay result is parsed by PayResult and
            // shown as a toast for success, pending, cancel or failure.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(RechargeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * 查询终端设备是否安装了支付宝
     */
    public boolean checkAliPayInstalled(Context context) {
        // Returns true when some installed activity can handle this alipays URI; a null
        // ComponentName means none can.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Joins each key and value as key=value& in list order, then appends key= and HttpBase.WxKey,
     * and returns the MD5 of that string. The list order is part of the result.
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
        String appSign = org.xutils.common.util.MD5.md5(sb.toString()).toString();
        return appSign;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the delayed coupon-row task posted in onBindViewHolder so it does not run after
        // the screen is gone.
        mHander.removeCallbacksAndMessages(null);
    }
}
