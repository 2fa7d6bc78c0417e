/*
 * Runs a fuel-order checkout screen. It loads one station's fuels, pumps and coupons, recomputes
 * the amount due as the user types an amount or picks options, then creates the order on the
 * server and hands it to the chosen payment channel. Every request is a signed GET: the sign is
 * the MD5 of HttpBase.URL_KEY followed by the parameter values, the body is read on the OkHttp
 * callback thread, and views change only inside runOnUiThread. Pricing state lives in shared
 * fields (prices, activityBean, coupon and member-coupon ids and amounts, isSelectMember), and the
 * text of tv_orderPrice serves as the running total; getEndcalculate, clickCoupon,
 * clickMemberCoupon and the no-coupon handlers all read and overwrite these. The station must load
 * through getOneGasStation, setOilPriceData and getCoupon before an amount is entered. Paying then
 * runs goToPay, GetTime and pay_index, and results come back through mHandler, the CMB callbacks
 * or a direct jump to the success screen.
 */
package com.renterix.dotop.ddkz.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBConstants;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.BasePayMentModel;
import com.renterix.dotop.ddkz.model.GasstionDetailModel;
import com.renterix.dotop.ddkz.model.GreaseCouponModel;
import com.renterix.dotop.ddkz.model.PayResult;
import com.renterix.dotop.ddkz.utils.AndroidWorkaround;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.widget.CashierInputFilter;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch serves every view registered in
 * setListener. It implements CMBEventHandler so that cmbApi.handleIntent can deliver CMB payment
 * results to onResp.
 */
public class GasStationCommitOrderActivity extends BaseActivity implements View.OnClickListener, CMBEventHandler {

    /**
     * Value of Message.what that marks a PayTask result posted from the pay thread; mHandler
     * handles no other value.
     */
    static final int SDK_PAY_FLAG = 1;
    /**
     * Set to the running instance in onCreate and set back to null in onDestroy, so it is non-null
     * only between those two calls.
     */
    public static GasStationCommitOrderActivity greaseOrderOkActivity;
    private TextView tv_greaseGunName, tv_payBtn;
    private LinearLayout ll_xuanQiang, ll_youHuiJuan, ll_money_one, ll_money_two, ll_bottom, ll_select_ol,
            ll_priceDesc, ll_huiYuanQuan;
    LinearLayout ll_jinTie;
    private RelativeLayout rla_back;
    RelativeLayout rl_jinTie, rl_zhiJiang;
    private LinearLayout ll_activity1, ll_activity2, ll_ddyh;
    private TextView tv_activity_name1, tv_activity_name2, tv_greaseMsg, tv_huiYuanQuan,
            tv_money_fuhao, tv_yiyouhui, tv_coupon, tv_item_money_200_, tv_item_money_300_, tv_dingDangYouHui,
            tv_dd_price, tv_yz_price, tv_fgw_price, tv_priceDesc, tv_item_money_200, tv_item_money_300, tv_greaseName, tv_oilGunName, tv_orderPrice, tv_notifyMoney;
    private EditText ed_price;

    OilGunAdapter oilGunAdapter;

    Popup_YouHuiQuanAdapter youHuiQuanAdapter;

    Popup_huiYuanQuanAdapter huiYuanQuanAdapter;
    /**
     * greaseNumName is the display name of the selected fuel. nowSystemTime holds the server time
     * fetched by GetTime, which is passed to pay_index and appended to the H5 payment URL.
     */
    private String greaseNumName = null, nowSystemTime = null;

    /**
     * Per-fuel prices filled by setOilPriceData. scPrice feeds countDiscount, before_price is the
     * per-litre list price used to turn an amount into litres, greaseDdPrice is the discounted
     * per-litre price, and greaseYzPrice is only sent with the order. All stay 0 until a fuel is
     * set, and a before_price of 0 makes the litre divisions produce Infinity or NaN.
     */
    private double scPrice = 0.00, greaseDdPrice = 0.00, greaseYzPrice = 0.00, before_price = 0;

    /**
     * Payment methods decoded from SharedPreferences in initData. When the list is not empty,
     * initData marks the first entry with isClick 1, and each tap in PayListAdapter leaves only
     * the tapped entry at 1. goToPay reads the id and class name of the marked entry.
     */
    private List<BasePayMentModel> payMent;

    /**
     * Pumps of the selected fuel. setOilPriceData replaces the list and OilGunAdapter renders it.
     */
    private List<GasstionDetailModel.DataBeanX.InfoBean.DataBean.OilgunBean> oilGunList;

    /**
     * oil_id is the selected fuel id, sent as gm_id. oilGun_id is the chosen pump, and "0" means
     * none, which blocks the quick-amount buttons and the pay button. order_no comes back from
     * order creation and is used by jumpToCMBApp and getYSFOrderState.
     */
    private String oil_id, oilGun_id = "0", gasStation_id, order_no;

    OilAdapter oilAdapter;

    private double gasStationLat = 0.00, gasStationLon = 0.00;

    /**
     * Stays 0 until the create call in goToPay succeeds; mHandler reports a 9000 PayTask result
     * only when this id is non-zero.
     */
    private Integer order_id = 0;

    int payment_id;//支付方式

    /**
     * Id of the chosen ordinary coupon, where "0" means none; goToPay adds couponMoney back into
     * order_price only when this is not "0".
     */
    private String coupon_id = "0";

    /**
     * Amount of the chosen ordinary coupon: either its face value or, for a rate coupon, the
     * rounded and capped result of countDiscount.
     */
    private double couponMoney = 0.00;

    /**
     * Id of the chosen member coupon, where "0" means none; it is sent only when memberCouponMoney
     * is positive.
     */
    private String memberCouponId = "0";

    /**
     * A positive value switches goToPay to the sign and URL variant that carries member_coupon_id
     * and member_coupon_price. clickMemberCoupon and noByMemberCoupon add this amount back into
     * the shown total.
     */
    private double memberCouponMoney = 0.00;

    /**
     * Positions last tapped in the two coupon sheets; the adapters write them just before they
     * call clickCoupon or clickMemberCoupon.
     */
    private int couponPosition = 0, memberCouponPosition = 0;
    /**
     * Written as a side effect of every getNeedService call. getEndcalculate, clickCoupon and
     * noByCoupon declare a local double of the same name, which hides this field inside them.
     */
    private int serviceMoney = 0;

    /**
     * Available wallet cash from getWalletData, shown on the balance payment row; it stays 0 if
     * that request fails or returns a non-zero code.
     */
    private double walletMoney;
    TextView tv_jinTieYouHui;
    /**
     * initPayPopWindow and initYouQiangPopWindow both assign popup_youQiang, so it holds whichever
     * of the pay sheet or the pump picker was opened last. OilGunAdapter dismisses through this
     * field.
     */
    PopupWindow popup_youQiang, popup_youHuiQuan, popup_huiYuanQuan, popPriceDetail, popup_order_msg,
            popup_no_pay;

    /**
     * Class name of the selected payment method, sent as type to the pay call; pay_index sets it
     * to wallet when the total shown is 0.
     */
    String payType;
    /**
     * Fuels of the station, each carrying a flag that marks the selected one for OilAdapter.
     */
    private List<GasstionDetailModel.DataBeanX.InfoBean.DataBean> oilDataList;
    /**
     * Full coupon list for the selected fuel, sorted by the natural order of InfoBean.
     * getEndcalculate refills the two lists below with copies of the coupons whose use_price the
     * amount reaches, putting coupon_type 1 in the member list.
     */
    private List<GreaseCouponModel.DataBean.InfoBean> couponDataList;
    private List<GreaseCouponModel.DataBean.InfoBean> nowActualCouponDataList;
    private List<GreaseCouponModel.DataBean.InfoBean> nowMemberCouponDataList;

    /**
     * Activity rules of the selected fuel. getCountYhj, onTextChanged and the rule popups
     * dereference it, so setOilPriceData must have run first.
     */
    GasstionDetailModel.DataBeanX.InfoBean.DataBean.ActivityBean activityBean;
    ImageView iv_payMember, iv_jinTie, iv_jinTie1;
    private ImageView iv_priceDesc;

    /**
     * 1 while the member purchase toggle is on. The toggle adds 12 to the shown total and adds
     * is_member to the order request and its sign.
     */
    int isSelectMember = 0;
    View ve_memberRule;

    /**
     * Formats to two decimals. onCreate switches it to HALF_UP, so 0.125 prints as 0.13 instead of
     * the HALF_EVEN default of 0.12.
     */
    DecimalFormat format = new DecimalFormat("0.00");
    LinearLayout ll_jinTieActivity;
    /**
     * Created at the end of onCreate. onNewIntent, onActivityResult and jumpToCMBApp use it
     * without a null check.
     */
    CMBApi cmbApi = null;

    /**
     * Order matters here. The layout must be set before initView looks up views, initView must run
     * before initData because the station load ends in view updates, and rounding must be set
     * before any price is formatted. getWalletData and getCheckMember run in parallel with the
     * station load, and their results only touch separate views and walletMoney.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏导航栏
        View decorView = getWindow().getDecorView();
        // IMMERSIVE together with HIDE_NAVIGATION keeps the navigation bar hidden until the user
        // swipes from the edge.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Keeps the keyboard closed on entry, and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_grease_order_ok);
        greaseOrderOkActivity = GasStationCommitOrderActivity.this;
        // AndroidWorkaround adjusts the content view only on devices that report a navigation bar.
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }
        format.setRoundingMode(RoundingMode.HALF_UP);
        initView();
        initData();
        setListener();
        getWalletData();
        getCheckMember();
        cmbApi = CMBApiFactory.createCMBAPI(this, "YOUR_CMB_APP_ID");
        // Passes the launch intent to the CMB API right away, so a result that arrives with this
        // intent still reaches onResp.
        cmbApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; handleIntent then lets a
        // payment result delivered by this intent reach onResp.
        setIntent(intent);
        cmbApi.handleIntent(intent, this);
    }

    /**
     * Callback from cmbApi.handleIntent. respCode 0 opens the success screen and finishes this
     * one; any other code shows respMsg and leaves the order screen open. The CMB API is released
     * after either outcome, and onDestroy releases it again.
     */
    @Override
    public void onResp(CMBResponse resp) {
        if (resp.respCode == 0) {
            Intent intent = new Intent(GasStationCommitOrderActivity.this, GasStationOrderSuccessActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, resp.respMsg, Toast.LENGTH_SHORT).show();
        }
        CMBApiFactory.destroyCMBAPI();
    }


    /**
     * Results without data are ignored. The intent goes to cmbApi first. After that, a pay_result
     * extra equal to success (in any letter case) together with a result_data extra starts a
     * server check by order_no; any other value does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        Log.e(CMBConstants.TAG, resultCode + ":" + data.getDataString());
        cmbApi.handleIntent(data, this);// 注意：此处也需要handleIntent
        Bundle bundle = data.getExtras();
        // Extras are optional; when there are none, nothing beyond the cmbApi hand-off happens.
        String pay_result = bundle != null ? bundle.getString("pay_result") : null;
        if (pay_result != null) {
            if (pay_result.equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {
                    getYSFOrderState();
                }
            }
        }
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so it runs on the
     * main looper: the PayTask thread posts here, and the toast and navigation run on the UI
     * thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string returned by PayTask.pay on the pay thread.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (order_id != 0) {
                            // setIssueCoupon starts the success screen and finishes this one; the
                            // toast is shown as that navigation begins.
                            setIssueCoupon();
                            Toast.makeText(GasStationCommitOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(GasStationCommitOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(GasStationCommitOrderActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GasStationCommitOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Drops queued PayTask messages so none is handled after destroy, clears the static handle and
     * releases the CMB API.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        greaseOrderOkActivity = null;
        CMBApiFactory.destroyCMBAPI();
    }

    /**
     * Looks up each view once. The amount field gets CashierInputFilter, so typed text passes that
     * filter before onTextChanged parses it.
     */
    private void initView() {
        tv_greaseGunName = (TextView) findViewById(R.id.tv_greaseGunName);
        rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        TextView user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("确认订单");
        tv_payBtn = (TextView) findViewById(R.id.tv_payBtn);
        ll_xuanQiang = (LinearLayout) findViewById(R.id.ll_xuanQiang);//选油枪
        ll_youHuiJuan = (LinearLayout) findViewById(R.id.ll_youHuiJuan);//优惠券
        ll_money_one = (LinearLayout) findViewById(R.id.ll_money_one);//加油金额1
        ll_money_two = (LinearLayout) findViewById(R.id.ll_money_two);//加油金额2
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_select_ol = (LinearLayout) findViewById(R.id.ll_select_ol);
        tv_priceDesc = (TextView) findViewById(R.id.tv_priceDesc);
        iv_priceDesc = (ImageView) findViewById(R.id.iv_priceDesc);
        ll_priceDesc = (LinearLayout) findViewById(R.id.ll_priceDesc);
        ed_price = (EditText) findViewById(R.id.ed_price);
        CashierInputFilter cashierInputFilter = new CashierInputFilter();
        InputFilter[] inputFilters = {cashierInputFilter};
        ed_price.setFilters(inputFilters);
        tv_greaseName = (TextView) findViewById(R.id.tv_greaseName);
        tv_oilGunName = (TextView) findViewById(R.id.tv_oilGunName);
        tv_orderPrice = (TextView) findViewById(R.id.tv_orderPrice);
        tv_dingDangYouHui = (TextView) findViewById(R.id.tv_dingDangYouHui);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_huiYuanQuan = (TextView) findViewById(R.id.tv_huiYuanQuan);
        tv_yiyouhui = (TextView) findViewById(R.id.tv_yiyouhui);
        tv_item_money_200 = (TextView) findViewById(R.id.tv_item_money_200);
        tv_item_money_200_ = (TextView) findViewById(R.id.tv_item_money_200_);
        tv_item_money_300 = (TextView) findViewById(R.id.tv_item_money_300);
        tv_item_money_300_ = (TextView) findViewById(R.id.tv_item_money_300_);
        tv_money_fuhao = (TextView) findViewById(R.id.tv_money_fuhao);
        ll_ddyh = (LinearLayout) findViewById(R.id.ll_ddyh);
        tv_dd_price = (TextView) findViewById(R.id.tv_dd_price);
        tv_yz_price = (TextView) findViewById(R.id.tv_yz_price);
        tv_fgw_price = (TextView) findViewById(R.id.tv_fgw_price);
        tv_notifyMoney = (TextView) findViewById(R.id.tv_notifyMoney);
        ll_activity1 = (LinearLayout) findViewById(R.id.ll_activity1);
        ll_activity2 = (LinearLayout) findViewById(R.id.ll_activity2);
        tv_activity_name1 = (TextView) findViewById(R.id.tv_activity_name1);
        tv_activity_name2 = (TextView) findViewById(R.id.tv_activity_name2);
        tv_greaseMsg = (TextView) findViewById(R.id.tv_greaseMsg);

        iv_payMember = (ImageView) findViewById(R.id.iv_payMember);
        ve_memberRule = findViewById(R.id.ve_memberRule);
        ll_huiYuanQuan = (LinearLayout) findViewById(R.id.ll_huiYuanQuan);
        iv_jinTie = (ImageView) findViewById(R.id.iv_jinTie);
        iv_jinTie1 = (ImageView) findViewById(R.id.iv_jinTie1);
        ll_jinTieActivity = (LinearLayout) findViewById(R.id.ll_jinTieActivity);
        rl_jinTie=(RelativeLayout)findViewById(R.id.rl_jinTie);
        ll_jinTie=(LinearLayout)findViewById(R.id.ll_jinTie);
        rl_zhiJiang=(RelativeLayout)findViewById(R.id.rl_zhiJiang);
        tv_jinTieYouHui=(TextView)findViewById(R.id.tv_jinTieYouHui);
    }

    /**
     * The lists are created before getOneGasStation starts, because the adapters and
     * getEndcalculate read them. The payment loop clears every selection and then selects the
     * first entry, so exactly one is marked whenever the list is non-empty. The station id is read
     * from one of two extra keys, and gasStationId is tried first.
     */
    private void initData() {
        oilGunList = new ArrayList<>();
        oilAdapter = new OilAdapter();
        oilDataList = new ArrayList<>();
        couponDataList = new ArrayList<>();
        nowActualCouponDataList = new ArrayList<>();
        nowMemberCouponDataList = new ArrayList<>();

        // Reads the cached payment list from the dd_paymeny preference file under key
        // base_payment, with an empty string as the default.
        payMent = GsonUtils.jsonToList(SharedPreferencesUtil.readString(getApplicationContext(), "dd_paymeny", "base_payment", ""), BasePayMentModel.class);
        for (int i = 0; i < payMent.size(); i++) {
            payMent.get(i).setIsClick(0);
        }
        if (payMent.size() > 0) payMent.get(0).setIsClick(1);
        oilGunAdapter = new OilGunAdapter();
        youHuiQuanAdapter = new Popup_YouHuiQuanAdapter();
        huiYuanQuanAdapter = new Popup_huiYuanQuanAdapter();
        gasStation_id = getIntent().getStringExtra("gasStationId");
        // Falls back to the second extra key; if both are missing the id stays null, and string
        // concatenation turns it into the text null in the request and its sign.
        if (gasStation_id == null) gasStation_id = getIntent().getStringExtra("gasstation_id");
        getOneGasStation();

    }

    /**
     * Every view below goes to the single onClick switch. The amount field additionally gets a
     * watcher that recomputes the price on each edit.
     */
    private void setListener() {
        tv_payBtn.setOnClickListener(this);
        ll_xuanQiang.setOnClickListener(this);
        ll_youHuiJuan.setOnClickListener(this);
        ll_money_one.setOnClickListener(this);
        ll_money_two.setOnClickListener(this);
        rla_back.setOnClickListener(this);
        ll_ddyh.setOnClickListener(this);
        tv_notifyMoney.setOnClickListener(this);
        ll_select_ol.setOnClickListener(this);
        ll_huiYuanQuan.setOnClickListener(this);
        iv_payMember.setOnClickListener(this);
        ve_memberRule.setOnClickListener(this);
        ll_priceDesc.setOnClickListener(this);
        ll_jinTie.setOnClickListener(this);
        tv_greaseMsg.setOnClickListener(this);
        ed_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including the setText calls from the quick-amount buttons and
            // the fuel picker. A positive amount styles the bottom bar, drops the member toggle,
            // picks which benefit panel to show and recomputes everything through getEndcalculate.
            // Empty text resets the display. Text that cannot be parsed, or any exception raised
            // during the recompute, resets the display and shows a toast.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    String priceString = s.toString().trim();
                    if (priceString != null && priceString.length() != 0) {
                        double myFloat = Double.parseDouble(priceString);

                        // Zero or negative amounts return early and leave the previous display as
                        // it was.
                        if (myFloat <= 0) {
                            return;
                        }
                        tv_money_fuhao.setVisibility(View.VISIBLE);
                        // Removes the 200/300 highlight. The button handlers highlight again after
                        // their setText returns, so calling them in that order keeps the
                        // highlight.
                        clearMoneyStyle();
                        ed_price.setTextSize(38);
                        ll_bottom.setVisibility(View.VISIBLE);
                        tv_payBtn.setBackgroundResource(R.drawable.btn_order_pay_yes);
                        tv_payBtn.setTextColor(getResources().getColor(R.color.menu));
                        // Turns off the member toggle without subtracting its 12, because
                        // getEndcalculate below writes tv_orderPrice again from scratch.
                        initMemberState();
                        // For activity 2 the benefit panel replaces the regular discount panel
                        // once the amount reaches benefit_limit_price. For example, with a limit
                        // of 100, typing 150 shows rl_jinTie and typing 80 shows rl_zhiJiang. For
                        // every other activity rl_zhiJiang is shown.
                        if(activityBean.getActivity_no()==2){
                            if(myFloat>=activityBean.getBenefit_limit_price()){
                                rl_jinTie.setVisibility(View.VISIBLE);
                                rl_zhiJiang.setVisibility(View.GONE);
                            }else{
                                rl_jinTie.setVisibility(View.GONE);
                                rl_zhiJiang.setVisibility(View.VISIBLE);
                            }
                        }else{
                            rl_jinTie.setVisibility(View.GONE);
                            rl_zhiJiang.setVisibility(View.VISIBLE);
                        }

                        // The extra benefit badge appears only when the amount is at least 100 and
                        // benefit_status is 2.
                        if(myFloat>=100){
                            if(activityBean.getBenefit_status()==2){
                                iv_jinTie1.setVisibility(View.VISIBLE);
                            }else{
                                iv_jinTie1.setVisibility(View.GONE);
                            }

                        }else{
                            iv_jinTie1.setVisibility(View.GONE);
                        }

                        getEndcalculate(myFloat);
                    } else {
                        clearStyleData();
                    }
                } catch (Exception e) {
                    clearStyleData();
                    Toast.makeText(GasStationCommitOrderActivity.this, "请输入正确金额", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * One dispatcher for all registered views. The cases that need a pump first open the picker
     * and return when oilGun_id is still "0".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the member purchase. Turning it on adds 12 to the shown total and detaches
            // the member coupon row's listener; turning it off subtracts 12 and attaches the
            // listener again. Both directions parse tv_orderPrice, so it must hold a formatted
            // number; for example, 187.50 becomes 199.50 when the toggle is turned on.
            case R.id.iv_payMember:
                if (isSelectMember == 1) {
                    if (isSelectMember == 1) {
                        double dd = Double.parseDouble(tv_orderPrice.getText().toString());
                        tv_orderPrice.setText(format.format(dd - 12));
                    }
                    tv_huiYuanQuan.setText("-￥0");
                    iv_payMember.setImageResource(R.mipmap.ui1063);
                    isSelectMember = 0;
                    ll_huiYuanQuan.setOnClickListener(this);
                } else {
                    if (isSelectMember == 0) {
                        double dd = Double.parseDouble(tv_orderPrice.getText().toString());
                        tv_orderPrice.setText(format.format(dd + 12));
                    }
                    iv_payMember.setImageResource(R.mipmap.ui1064);
                    isSelectMember = 1;
                    tv_huiYuanQuan.setText("-￥6");
                    ll_huiYuanQuan.setOnClickListener(null);
                }
                break;
            case R.id.ll_ddyh:
                initddyhPopWindow();
                break;

            case R.id.ll_huiYuanQuan:
                // The coupon sheets require an amount, because getEndcalculate builds the filtered
                // coupon lists from the amount.
                if (ed_price.getText().toString().equals("")) {
                    ToastUtil.showLong(GasStationCommitOrderActivity.this, "请输入加油金额");
                } else {
                    initYouHuiQuanPopWindow2();
                }
                break;
            case R.id.ll_jinTie:
                initddyhPopWindow();
                break;

            case R.id.ll_money_one:
                // With no pump chosen, the picker opens and the amount is not set.
                if (oilGun_id.equals("0")) {
                    initYouQiangPopWindow();
                    ToastUtil.showShort(GasStationCommitOrderActivity.this, "请选择枪号");
                    return;
                }
                clearMoneyStyle();
                // setText fires onTextChanged, which recalculates the price and clears all
                // highlights; the highlight for this button is applied after that returns.
                ed_price.setText("200");
                ed_price.setSelection(ed_price.getText().length());
                ll_money_one.setBackgroundResource(R.drawable.btn_solid_pink);
                tv_item_money_200.setTextColor(getResources().getColor(R.color.color_FF514E));
                tv_item_money_200_.setTextColor(getResources().getColor(R.color.color_FF514E));
                break;
            case R.id.ll_money_two:
                if (oilGun_id.equals("0")) {
                    initYouQiangPopWindow();
                    ToastUtil.showShort(GasStationCommitOrderActivity.this, "请选择枪号");
                    return;
                }
                clearMoneyStyle();
                ed_price.setText("300");
                ed_price.setSelection(ed_price.getText().length());
                ll_money_two.setBackgroundResource(R.drawable.btn_solid_pink);
                tv_item_money_300.setTextColor(getResources().getColor(R.color.color_FF514E));
                tv_item_money_300_.setTextColor(getResources().getColor(R.color.color_FF514E));
                break;
            case R.id.ll_priceDesc:
                // The rule popup opens only when the fuel has a non-zero activity price.
                if (activityBean.getActivity_price() > 0)
                    initPriceDescPopWindow();
                break;

            case R.id.ll_select_ol:
            case R.id.ll_xuanQiang:
            case R.id.tv_notifyMoney:
                initYouQiangPopWindow();

                break;
            case R.id.ll_youHuiJuan:
                if (ed_price.getText().toString().equals("")) {
                    ToastUtil.showLong(GasStationCommitOrderActivity.this, "请输入加油金额");
                } else {
                    initYouHuiQuanPopWindow();
                }
                break;
            case R.id.rla_back:
                finish();
                break;
            case R.id.tv_greaseMsg:
                initOrderMsgPopWindow();
                break;
            case R.id.tv_payBtn:
                // A pump must be chosen first. For the two listed user ids the pay sheet opens
                // without the amount check; every other user needs an amount that parses and is at
                // least 10, so 9.99 is refused.
                if (oilGun_id.equals("0")) {
                    initYouQiangPopWindow();
                    ToastUtil.showShort(GasStationCommitOrderActivity.this, "请选择油枪号");
                } else if (userId.equals("39436") || userId.equals("39439")) {
                    initPayPopWindow();
                } else {
                    try {
                        double aFloat = Double.parseDouble(ed_price.getText().toString());
                        if (aFloat < 10) {
                            ToastUtil.showShort(GasStationCommitOrderActivity.this, "加油金额不得少于10元");
                            return;
                        }
                    } catch (Exception e) {
                        ToastUtil.showShort(GasStationCommitOrderActivity.this, "请输入正确加油金额");
                        return;
                    }
                    initPayPopWindow();
                }
                break;
            case R.id.ve_memberRule:
                // Builds the member rules page URL from the user's id and phone number and opens
                // it in ActivityWrapActivity.
                String url = HttpBase.BASE_IP + "h5_web/activity/member/index.html?user_id=" + userId + "&user_phone=" + userPhone + "&client=android";
                Intent intent = new Intent();
                intent.setClass(GasStationCommitOrderActivity.this, ActivityWrapActivity.class);
                intent.putExtra("openUrl", url);
                intent.putExtra("tittle", "超级会员");
                intent.putExtra("description", "超级会员");
                intent.putExtra("shareOutUrl", url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns both quick-amount buttons to the unselected look and attaches the coupon row
     * listener again.
     */
    private void clearMoneyStyle() {

        ll_money_one.setBackgroundResource(R.drawable.btn_stroke_gray);
        ll_money_two.setBackgroundResource(R.drawable.btn_stroke_gray);
        tv_item_money_200.setTextColor(getResources().getColor(R.color.black));
        tv_item_money_200_.setTextColor(getResources().getColor(R.color.color_8c8c8c));
        tv_item_money_300.setTextColor(getResources().getColor(R.color.black));
        tv_item_money_300_.setTextColor(getResources().getColor(R.color.color_8c8c8c));

        ll_youHuiJuan.setOnClickListener(this);

    }

    /**
     * Used after a fuel switch. It greys out both quick-amount buttons and shows tv_notifyMoney;
     * the next pump pick in OilGunAdapter hides that view and reveals the amount field.
     */
    private void oilClearMoneyStyle() {
        ll_money_one.setBackgroundResource(R.drawable.btn_stroke_gray);
        ll_money_two.setBackgroundResource(R.drawable.btn_stroke_gray);
        tv_item_money_200.setTextColor(getResources().getColor(R.color.color_gray));
        tv_item_money_200_.setTextColor(getResources().getColor(R.color.color_gray));
        tv_item_money_300.setTextColor(getResources().getColor(R.color.color_gray));
        tv_item_money_300_.setTextColor(getResources().getColor(R.color.color_gray));
        ll_youHuiJuan.setOnClickListener(this);
        tv_notifyMoney.setVisibility(View.VISIBLE);
    }

    /**
     * Sets every shown amount to 0 and gives the pay button its inactive look. It does not reset
     * coupon_id, couponMoney or the member coupon fields.
     */
    private void clearStyleData() {
        tv_orderPrice.setText("0");
        tv_jinTieYouHui.setText("0");
        tv_dingDangYouHui.setText("0");
        tv_coupon.setText("-￥0");
        tv_huiYuanQuan.setText("-￥0");
        tv_money_fuhao.setVisibility(View.GONE);
        tv_yiyouhui.setText("0");
        ed_price.setTextSize(16);
        ed_price.getPaint().setFakeBoldText(false); // 取消加粗
        ll_bottom.setVisibility(View.GONE);
        tv_payBtn.setBackgroundResource(R.color.color_F8F8);
        tv_payBtn.setTextColor(getResources().getColor(R.color.black_gray));
    }

    /**
     * Clears the ordinary and the member coupon selection together, including their labels.
     */
    private void clearCouponPrice() {
        coupon_id = "0";
        couponMoney = 0;
        tv_coupon.setText("-￥0");
        tv_huiYuanQuan.setText("-￥0");
        memberCouponId = "0";
        memberCouponMoney = 0;
    }

    //根据油品获取优惠券
    private void getCoupon(final String gm_id) {
        // Fetches coupons for one fuel with a fixed order_price of 1000; getEndcalculate later
        // filters them by the real amount. The sign string puts is_gasstation 1 and order_price
        // 1000 next to each other as 11000, so a query value changed in the URL must also change
        // here. The loading dialog opened by getOneGasStation is closed in this callback on every
        // outcome.
        String srt = HttpBase.URL_KEY + gasStation_id + gm_id + "11000" + HttpBase.GetCouponInfo + userId;
        String sign = MD5.md5(srt);
        String url = HttpBase.BASE_URL + HttpBase.GetCouponInfo +
                "&user_id=" + userId +
                "&is_gasstation=" + "1" +
                "&order_price=" + "1000" +
                "&gm_id=" + gm_id +
                "&gasstation_id=" + gasStation_id +
                "&sign=" + sign;

        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(LoadingView::dismisDialog);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread; only the parsing and the field and view
                // updates move to the UI thread.
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    try {
                        GreaseCouponModel greaseCouponModel = GsonUtils.deserialize(responseStr, GreaseCouponModel.class);
                        // A non-zero code clears both coupon selections and shows the server
                        // message, and the previous couponDataList is kept. A zero code replaces
                        // the list and sorts it, and that order decides which coupon
                        // getEndcalculate picks first.
                        if (greaseCouponModel.getData().getCode().equals("0")) {
                            couponDataList = greaseCouponModel.getData().getInfo();
                            if (couponDataList.size() > 0) {
                                Collections.sort(couponDataList);
                            }
                        } else {
                            clearCouponPrice();
                            Toast.makeText(GasStationCommitOrderActivity.this, greaseCouponModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        LoadingView.dismisDialog();
                    } catch (Exception e) {
                        LoadingView.dismisDialog();
                        clearCouponPrice();
                        Toast.makeText(GasStationCommitOrderActivity.this, "优惠券获取异常", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Labels the 200 and 300 buttons with the net discount those amounts would get. For example, a
     * gross discount of 20 on 200 falls in the fee band of 5, so the label reads 可优惠¥15.00.
     */
    private void setSaveMoneyDate() {
        String str_one = "可优惠¥" + format.format(getNowServiceMoney(getCountYhj(200)));
        tv_item_money_200_.setText(str_one);
        String str_two = "可优惠¥" + format.format(getNowServiceMoney(getCountYhj(300)));
        tv_item_money_300_.setText(str_two);
    }

    /**
     * Net discount is the gross discount minus the fee band from getNeedService; for example,
     * 12.40 gross gives 12.40 - 3 = 9.40. For any gross amount of 0 or more the result is never
     * negative, because each band's fee is below that band's lower bound.
     */
    private double getNowServiceMoney(double yhPrice) {
        return yhPrice - getNeedService(yhPrice);
    }

    /**
     * Maps a gross discount to a whole-number fee through half-open bands: under 3 gives 0, [3,5)
     * gives 1, [5,10) gives 2, [10,15) gives 3, [15,20) gives 4, [20,25) gives 5, and 25 or more
     * gives 6. The result is also stored in the serviceMoney field.
     */
    private double getNeedService(double yhPrice) {
        serviceMoney = 0;
        if (yhPrice >= 3 && yhPrice < 5) {
            serviceMoney = 1;
        } else if (yhPrice >= 5 && yhPrice < 10) {
            serviceMoney = 2;
        } else if (yhPrice >= 10 && yhPrice < 15) {
            serviceMoney = 3;
        } else if (yhPrice >= 15 && yhPrice < 20) {
            serviceMoney = 4;
        } else if (yhPrice >= 20 && yhPrice < 25) {
            serviceMoney = 5;
        } else if (yhPrice >= 25) {
            serviceMoney = 6;
        }
        return serviceMoney;
    }

    /**
     * Gross discount for an amount under the selected fuel's activity. Litres are amount /
     * before_price. Activity numbers 0, 1 and 2 each have their own rule below, and any other
     * activity number gives 0.
     */
    private double getCountYhj(double oil_price) {
        double yhMoney = 0.00;
        double oilLiter = oil_price / before_price;
        if (activityBean.getActivity_no() == 0) {
            // Equals oil_price - greaseDdPrice * litres. For example, before_price 8.00,
            // greaseDdPrice 7.20 and an amount of 200 give 25 L, and 200 - 180 = 20.
            double yhdd = before_price * oilLiter;
            double ddPrice = greaseDdPrice * oilLiter;
            yhMoney = yhdd - ddPrice;

        } else if (activityBean.getActivity_no() == 1) {
            double activityPrice = activityBean.getActivity_price();//活动价
            double beginLiters = activityBean.getBegin_liters();//开始升数
            double beginPrice = activityBean.getBegin_price();//开始价格
            double specialPrice = activityBean.getSpecial_price();//特殊价格
            double extraPrice = activityBean.getExtra_price();//普通价格

            // Tiered pricing applies only when the amount reaches begin_price and both
            // begin_liters and the activity price are positive; otherwise the plain price gap is
            // used.
            if (oil_price >= beginPrice && beginLiters > 0 && activityPrice > 0) {
                double overPrice = oil_price - beginPrice;//超出开始价格的部分
                // oil_price - overPrice is simply beginPrice, so this is the number of litres
                // bought within beginPrice after the first beginLiters.
                double EpriceLiter = (oil_price - overPrice) / before_price - beginLiters;
                double yuPrice = overPrice / before_price;

                // Worked case: before_price 8, begin_price 200, begin_liters 10, activity price 6,
                // special price 7, extra price 7.5 and an amount of 280. overPrice is 80,
                // EpriceLiter is 200/8 - 10 = 15 and yuPrice is 10 L, so the cost is 60 + 105 + 75
                // = 240 and the discount is 40.
                yhMoney = oil_price - (beginLiters * activityPrice + EpriceLiter * specialPrice + yuPrice * extraPrice);

            } else {
                double yhdd = before_price * oilLiter;
                double ddPrice = greaseDdPrice * oilLiter;
                yhMoney = yhdd - ddPrice;
            }
        } else if (activityBean.getActivity_no() == 2) {
            double benefitPrice = activityBean.getBenefit_price();//体验服务价
            double benefitLiters = activityBean.getBenefit_liters();//体验服务升数
            double benefitLimitPrice = activityBean.getBenefit_limit_price();//体验服务总价

            // Benefit pricing needs a positive benefit price, positive benefit litres and an
            // amount at or above the limit. A benefit_liters value of exactly 100 uses the plain
            // price gap instead.
            if(benefitPrice>0&&oil_price>=benefitLimitPrice&&benefitLiters>0){
                if(benefitLiters!=100){
                    // Litres beyond the benefit litres are charged at greaseDdPrice. For example,
                    // before_price 8, greaseDdPrice 7.2, a benefit of 5 per litre for 10 L and an
                    // amount of 200 give 25 L; (25 - 10) * 7.2 = 108, the cost is 50 + 108 = 158,
                    // and the discount is 42.
                    double yhPrice=(oilLiter-benefitLiters)*greaseDdPrice;
                    double shenyuPrice=benefitPrice*benefitLiters+yhPrice;
                    yhMoney=oil_price-shenyuPrice;
                }else{
                    double yhdd = before_price * oilLiter;
                    double ddPrice = greaseDdPrice * oilLiter;
                    yhMoney = yhdd - ddPrice;
                }

            }else{
                double yhdd = before_price * oilLiter;
                double ddPrice = greaseDdPrice * oilLiter;
                yhMoney = yhdd - ddPrice;
            }
        }
        return yhMoney;
    }

    /**
     * Discount for a rate coupon. The per-litre price becomes scPrice * discount1, rounded to two
     * decimals, and the result is the gap against before_price over the same litres. For example,
     * scPrice 8.50 and discount1 0.9 give 7.65; with before_price 8 and an amount of 200 that is
     * 25 L, so 200 - 191.25 = 8.75.
     */
    private double countDiscount(double discount1, double oil_price) {
        double oilLiter = oil_price / before_price;//油升数
        // The rounding goes through the HALF_UP formatter and then back through parseDouble.
        double ddOilPrice = Double.parseDouble(format.format(scPrice * discount1));//滴滴油价 四舍五入保留两位小数
        double yhj = before_price * oilLiter - ddOilPrice * oilLiter;//优惠价格

        // A rate coupon never saves more than 50, whatever the amount.
        if (yhj > 50) {
            yhj = 50;
        }

        return yhj;
    }

    /**
     * Recomputes the full price for an amount: gross discount, then net station discount, then an
     * automatic coupon pick from the first eligible entries. It then writes the saved total, both
     * discount labels and tv_orderPrice. coupon_id and couponMoney are reset first, so any coupon
     * picked by hand earlier is replaced.
     */
    private void getEndcalculate(double oil_price1) {

        double countYhPrice = getCountYhj(oil_price1);//实际优惠金额 不包含服务费 可以优惠的
        // This local hides the field. From here on it holds the station discount that applies
        // unless a coupon replaces it or changes it.
        double serviceMoney = getNowServiceMoney(countYhPrice);//扣除服务费后的优惠

        double minPrice = oil_price1 - serviceMoney;//原总价-优惠
        coupon_id = "0";
        couponMoney = 0;

        nowActualCouponDataList.clear();
        nowMemberCouponDataList.clear();

        // An empty couponDataList, for example because the coupon request has not answered yet,
        // goes to the no-coupon branch below.
        if (couponDataList.size() > 0) {
            for (int i = 0; i < couponDataList.size(); i++) {
                // Only coupons whose use_price is at most the amount qualify; for example, a
                // coupon with use_price 200 is dropped for an order of 150. Each qualifying coupon
                // is copied field by field without coupon_type, and it goes to the member list
                // when its coupon_type is 1 and to the ordinary list otherwise. use_price is
                // parsed as a float, so text that is not a number throws into onTextChanged's
                // catch.
                if (Float.parseFloat(couponDataList.get(i).getUse_price()) <= oil_price1) {
                    GreaseCouponModel.DataBean.InfoBean infoBean = new GreaseCouponModel.DataBean.InfoBean();
                    infoBean.setAmount(couponDataList.get(i).getAmount());
                    infoBean.setCoupon_name(couponDataList.get(i).getCoupon_name());
                    infoBean.setDiscount_type(couponDataList.get(i).getDiscount_type());
                    infoBean.setEnd_time(couponDataList.get(i).getEnd_time());
                    infoBean.setId(couponDataList.get(i).getId());
                    infoBean.setLimit_string(couponDataList.get(i).getLimit_string());
                    infoBean.setIs_gasstation(couponDataList.get(i).getIs_gasstation());
                    infoBean.setDiscount_per(couponDataList.get(i).getDiscount_per());
                    infoBean.setStart_time(couponDataList.get(i).getStart_time());
                    infoBean.setUse_price(couponDataList.get(i).getUse_price());
                    if (couponDataList.get(i).getCoupon_type() == 1) {
                        nowMemberCouponDataList.add(infoBean);
                    } else {
                        nowActualCouponDataList.add(infoBean);
                    }
                }
            }

        } else {
            // With no coupons at all, both selections are cleared and the total is the amount
            // minus the net station discount, shown as 0 if it falls below 0.
            clearCouponPrice();
            double nowPrice = oil_price1 - serviceMoney;
            nowActualCouponDataList.clear();
            nowMemberCouponDataList.clear();
            oilGunAdapter.notifyDataSetChanged();
            double nowYhj1 = oil_price1 - nowPrice;//已优惠
            tv_yiyouhui.setText(format.format(nowYhj1));
            if (nowPrice <= 0) nowPrice = 0;
            tv_dingDangYouHui.setText(format.format(serviceMoney));
            tv_jinTieYouHui.setText(format.format(serviceMoney));
            tv_orderPrice.setText(format.format(nowPrice));
            return;
        }

        // Only the first entry of each filtered list is considered, so the order set by the sort
        // in getCoupon decides the automatic pick.
        if (nowActualCouponDataList.size() > 0 && nowMemberCouponDataList.size() > 0) {
            double actualCouponMoney = Double.parseDouble(nowActualCouponDataList.get(0).getAmount());
            // Discount type 1 coupons do not stack with the station discount. A rate coupon
            // (is_gasstation 9) goes through countDiscount and replaces the station discount; any
            // other type 1 coupon replaces it only when the coupon's face value is at least the
            // net station discount.
            if (nowActualCouponDataList.get(0).getDiscount_type().equals("1")) {
                if (nowActualCouponDataList.get(0).getIs_gasstation().equals("9")) {
                    coupon_id = nowActualCouponDataList.get(0).getId();
                    double discount = countDiscount(nowActualCouponDataList.get(0).getDiscount_per(), oil_price1);
                    couponMoney = Double.parseDouble(format.format(discount));
                    tv_coupon.setText(nowActualCouponDataList.get(0).getCoupon_name());
                    minPrice = oil_price1 - couponMoney;
                    serviceMoney = 0;
                } else {
                    // For example, a net station discount of 9.40 and a coupon worth 5: the coupon
                    // is skipped, the station discount stays, and the label asks the user to view
                    // the available coupons.
                    if (actualCouponMoney < serviceMoney) {
                        coupon_id = "0";
                        couponMoney = 0;
                        minPrice = oil_price1 - serviceMoney;
                        tv_coupon.setText("查看可用优惠券");
                    } else {
                        serviceMoney = 0;
                        coupon_id = nowActualCouponDataList.get(0).getId();
                        couponMoney = actualCouponMoney;
                        tv_coupon.setText("-￥" + couponMoney);
                        minPrice = oil_price1 - actualCouponMoney;
                    }
                }
                // The member coupon stacks on top of whatever was chosen above, and its amount is
                // subtracted from minPrice.
                double memberCouponMoney = Double.parseDouble(nowMemberCouponDataList.get(0).getAmount());
                memberCouponId = nowMemberCouponDataList.get(0).getId();
                this.memberCouponMoney = memberCouponMoney;
                //优惠金额
                tv_huiYuanQuan.setText("-￥" + memberCouponMoney);
                double resultPrice = minPrice - memberCouponMoney;
                minPrice = resultPrice;
            } else {
                // Other discount types stack with the station discount. The fee is computed again
                // on the gross discount plus the coupon, so the station share shrinks when the sum
                // enters a higher fee band. For example, gross 12 and a coupon of 10 give a fee of
                // 5 on 22, a station share of 12 - 5 = 7, and a total reduction of 10 + 7 plus the
                // member amount.
                coupon_id = nowActualCouponDataList.get(0).getId();
                couponMoney = actualCouponMoney;
                tv_coupon.setText("-￥" + couponMoney);

                double memberCouponMoney = Double.parseDouble(nowMemberCouponDataList.get(0).getAmount());
                memberCouponId = nowMemberCouponDataList.get(0).getId();
                this.memberCouponMoney = memberCouponMoney;
                //优惠金额
                tv_huiYuanQuan.setText("-￥" + memberCouponMoney);

                // countYhPrice + actualCouponMoney can fall in a higher band than countYhPrice
                // alone, which is why this is not just getNowServiceMoney(countYhPrice).
                serviceMoney = countYhPrice - getNeedService(countYhPrice + actualCouponMoney);
                double resultPrice = oil_price1 - actualCouponMoney - memberCouponMoney - serviceMoney;
                minPrice = resultPrice;
                // This floor only changes the shown station amount; resultPrice above was already
                // computed with the value before the floor.
                if (serviceMoney < 0) {
                    serviceMoney = 0;
                }
            }
        } else if (nowActualCouponDataList.size() > 0 && nowMemberCouponDataList.size() == 0) {
            // Same coupon rules as the branch above but without a member coupon. memberCouponId
            // and memberCouponMoney keep their earlier values here.
            double actualCouponMoney = Double.parseDouble(nowActualCouponDataList.get(0).getAmount());
            if (nowActualCouponDataList.get(0).getDiscount_type().equals("1")) {
                if (nowActualCouponDataList.get(0).getIs_gasstation().equals("9")) {
                    coupon_id = nowActualCouponDataList.get(0).getId();
                    double discount = countDiscount(nowActualCouponDataList.get(0).getDiscount_per(), oil_price1);

                    couponMoney = Double.parseDouble(format.format(discount));
                    tv_coupon.setText(nowActualCouponDataList.get(0).getCoupon_name());
                    minPrice = oil_price1 - couponMoney;
                    serviceMoney = 0;
                } else {
                    if (actualCouponMoney < serviceMoney) {
                        coupon_id = "0";
                        couponMoney = 0;
                        minPrice = oil_price1 - serviceMoney;
                        tv_coupon.setText("查看可用优惠券");
                    } else {
                        serviceMoney = 0;
                        coupon_id = nowActualCouponDataList.get(0).getId();
                        couponMoney = actualCouponMoney;
                        tv_coupon.setText("-￥" + couponMoney);
                        minPrice = oil_price1 - actualCouponMoney;
                    }
                }
            } else {
                coupon_id = nowActualCouponDataList.get(0).getId();
                couponMoney = actualCouponMoney;
                tv_coupon.setText("-￥" + couponMoney);
                serviceMoney = countYhPrice - getNeedService(countYhPrice + actualCouponMoney);
                double resultPrice = oil_price1 - actualCouponMoney - serviceMoney;
                minPrice = resultPrice;
                if (serviceMoney < 0) {
                    serviceMoney = 0;
                }
            }

        } else if (nowMemberCouponDataList.size() > 0 && nowActualCouponDataList.size() == 0) {
            // Only a member coupon qualifies: it applies on top of the net station discount, and
            // coupon_id stays "0".
            double memberCouponMoney = Double.parseDouble(nowMemberCouponDataList.get(0).getAmount());
            memberCouponId = nowMemberCouponDataList.get(0).getId();
            this.memberCouponMoney = memberCouponMoney;
            tv_coupon.setText("-￥0");
            //优惠金额
            tv_huiYuanQuan.setText("-￥" + memberCouponMoney);
            double resultPrice = minPrice - memberCouponMoney;
            minPrice = resultPrice;
        } else {
            // No coupon reaches the amount, so both selections are cleared and the net station
            // discount alone applies.
            clearCouponPrice();
        }

        oilGunAdapter.notifyDataSetChanged();
        // The saved total is taken before minPrice is raised to 0, so it can exceed the amount
        // when the discounts do.
        double nowYhj = oil_price1 - minPrice;//已优惠
        if (minPrice <= 0) minPrice = 0;
        tv_yiyouhui.setText(format.format(nowYhj));
        tv_dingDangYouHui.setText(format.format(serviceMoney));
        tv_jinTieYouHui.setText(format.format(serviceMoney));
        tv_orderPrice.setText(format.format(minPrice));

    }

    /**
     * Applies the ordinary coupon the user tapped. The station discount is computed from scratch
     * and the current memberCouponMoney is subtracted. A type 1 coupon removes the station
     * discount even when its face value is smaller than that discount, which getEndcalculate would
     * not allow. Other types stack, with the fee computed on the combined gross. The method ends
     * by turning off the member toggle, whose 12 is not in the recomputed total.
     */
    private void clickCoupon(int couponPosition) {
        double oil_price1 = Double.parseDouble(ed_price.getText().toString());
        double countYhPrice = getCountYhj(oil_price1);//实际优惠金额 不包含服务费 可以优惠的

        double serviceMoney = this.getNowServiceMoney(countYhPrice);//扣除服务费后的优惠
        double minPrice = 0;
        // couponMoney starts as the face amount and is replaced only for rate coupons
        // (is_gasstation 9).
        String coupon_type = nowActualCouponDataList.get(couponPosition).getDiscount_type();
        coupon_id = nowActualCouponDataList.get(couponPosition).getId();
        couponMoney = Double.parseDouble(nowActualCouponDataList.get(couponPosition).getAmount());
        if (coupon_type.equals("1")) {
            if(nowActualCouponDataList.get(couponPosition).getIs_gasstation().equals("9")){
                double discount = countDiscount(nowActualCouponDataList.get(couponPosition).getDiscount_per(), oil_price1);
                couponMoney = Double.parseDouble(format.format(discount));
                minPrice = oil_price1 - couponMoney-memberCouponMoney;
                tv_coupon.setText(nowActualCouponDataList.get(couponPosition).getCoupon_name());
            }else{
                minPrice = oil_price1 - couponMoney-memberCouponMoney;
                tv_coupon.setText("-￥" + couponMoney);
            }
            serviceMoney=0;
        } else {
            serviceMoney = countYhPrice - getNeedService(countYhPrice + couponMoney);
            minPrice = oil_price1 - couponMoney - serviceMoney-memberCouponMoney;
            tv_coupon.setText("-￥" + couponMoney);
            if (serviceMoney < 0) {
                serviceMoney = 0;
            }
        }
        double nowYhj = oil_price1 - minPrice;//已优惠
        if (minPrice <= 0) minPrice = 0;
        tv_yiyouhui.setText(format.format(nowYhj));
        tv_dingDangYouHui.setText(format.format(serviceMoney));
        tv_jinTieYouHui.setText(format.format(serviceMoney));
        tv_orderPrice.setText(format.format(minPrice));
        initMemberState();
    }

    /**
     * Turns off the member toggle and its label without changing tv_orderPrice; callers use it
     * only where the total is about to be rewritten, or has just been, without the 12.
     */
    private void initMemberState() {
        if (isSelectMember == 1) {
            iv_payMember.setImageResource(R.mipmap.ui1063);
            isSelectMember = 0;
            tv_huiYuanQuan.setText("-￥0");
        }
    }

    /**
     * Swaps the member coupon in the shown total without a full recompute: the previous member
     * amount is added back and the new one subtracted. For example, a total of 170.00 with a
     * coupon of 5, changed to a coupon of 8, becomes 170 + 5 - 8 = 167.00. This depends on
     * tv_orderPrice holding the current net total.
     */
    private void clickMemberCoupon(int memberCouponPosition) {
        double oil_price1 = Double.parseDouble(ed_price.getText().toString());
        double orderPrice = Double.parseDouble(tv_orderPrice.getText().toString());
        double memberCouponMoneyPosition = Double.parseDouble(nowMemberCouponDataList.get(memberCouponPosition).getAmount());
        double resultPrice = 0;
        if (memberCouponMoney > 0) {
            resultPrice = orderPrice + memberCouponMoney - memberCouponMoneyPosition;
        } else {
            resultPrice = orderPrice - memberCouponMoneyPosition;
        }
        memberCouponId = nowMemberCouponDataList.get(memberCouponPosition).getId();
        memberCouponMoney = memberCouponMoneyPosition;
        tv_huiYuanQuan.setText("-￥" + memberCouponMoney + "");
        tv_yiyouhui.setText(format.format(oil_price1 - resultPrice));
        tv_orderPrice.setText(format.format(resultPrice));
    }

    //不使用优惠券
    private void noByCoupon() {
        // Recomputes the total with no ordinary coupon: the amount minus the net station discount
        // minus the current member coupon. For example, 200 with a net station discount of 15 and
        // a member coupon of 5 gives 180.00. The member toggle is then turned off.
        double oil_price1 = Double.parseDouble(ed_price.getText().toString());
        double countYhPrice = getCountYhj(oil_price1);
        double serviceMoney = getNowServiceMoney(countYhPrice);
        tv_dingDangYouHui.setText(format.format(serviceMoney));
        tv_jinTieYouHui.setText(format.format(serviceMoney));
        double resultPrice = oil_price1 - serviceMoney - memberCouponMoney;
        tv_yiyouhui.setText(format.format(oil_price1 - resultPrice));
        tv_orderPrice.setText(format.format(resultPrice));
        tv_coupon.setText("不使用优惠券");
        couponMoney = 0;
        coupon_id = "0";
        if (isSelectMember == 1) {
            iv_payMember.setImageResource(R.mipmap.ui1063);
            isSelectMember = 0;
            tv_huiYuanQuan.setText("-￥0");
        }
    }

    //不使用会员券
    private void noByMemberCoupon() {
        // Adds the current member coupon back into the shown total and then sets it to zero, so a
        // second call adds 0.
        double oil_price1 = Double.parseDouble(ed_price.getText().toString());
        double orderPrice = Double.parseDouble(tv_orderPrice.getText().toString());
        double resultPrice = orderPrice + memberCouponMoney;
        tv_yiyouhui.setText(format.format(oil_price1 - resultPrice));
        tv_orderPrice.setText(format.format(resultPrice));
        tv_huiYuanQuan.setText("不使用会员红包");
        memberCouponMoney = 0;
        memberCouponId = "0";
    }

    /**
     * Creates the order on the server from the current selection and then moves on to payment.
     * Payment id 9 launches the WeChat mini program, and every other id continues through GetTime
     * and pay_index. The loading dialog opened here is closed by whichever later step ends the
     * flow.
     */
    public void goToPay() {
        LoadingView.showLoading(GasStationCommitOrderActivity.this, "支付中");
        String coupon_id = this.coupon_id;
        // Concatenating a double gives text such as 10.0, and the same text goes into both the
        // sign and the URL.
        String coupon_price = couponMoney + "";
        String order_price = tv_orderPrice.getText().toString();
        String machine_price = ed_price.getText().toString();
        //如果有优惠券 则把优惠券金额加回订单价
        if (!this.coupon_id.equals("0") && couponMoney > 0) {
            // The order_price sent excludes the coupon; for example, a shown total of 170.00 with
            // couponMoney 10 sends 180.0.
            order_price = Double.parseDouble(order_price) + couponMoney + "";
        }

        String gasstation_id = this.gasStation_id;
        String gm_id = oil_id;
        String oil_liters = 0 + "";
        String oilgun_id = oilGun_id + "";

        // Version used when the package lookup fails; the sign and the URL carry the same value
        // either way.
        String version = "1.8.6";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The sign joins the values in the alphabetical order of their query keys, with the method
        // name placed before user_id. oil_liters, invoice_id and is_print_invoice are all 0, so
        // their three zero slots can be swapped. A parameter that is added or changed must go into
        // this string at the matching position.
        String str = HttpBase.URL_KEY + "鲁F00000" + coupon_id + coupon_price + greaseDdPrice + "android" + gasstation_id + gm_id + oil_liters + 0 + machine_price + 0 + oilgun_id + order_price + HttpBase.CreateGreaseOrder + userId + ""
                + version + before_price + greaseYzPrice;

        String member_coupon_id = memberCouponId;
        String member_coupon_price = memberCouponMoney + "";
        String is_member = isSelectMember + "";

        //如果有会员红包
        if (memberCouponMoney > 0) {
            // Variant with a member coupon: its id and amount sit between machine_price and the
            // last zero slot, in line with the key order.
            str = HttpBase.URL_KEY + "鲁F00000" + coupon_id + coupon_price + greaseDdPrice + "android" + gasstation_id + gm_id + oil_liters + 0 + machine_price + member_coupon_id + member_coupon_price + 0 + oilgun_id + order_price + HttpBase.CreateGreaseOrder + userId + ""
                    + version + before_price + greaseYzPrice;
        }
        if (isSelectMember == 1) {
            // When the member toggle is on, this variant replaces both of the above. is_member
            // goes between the first two zero slots, and the member coupon pair is included only
            // if memberCouponMoney is positive.
            str = HttpBase.URL_KEY + "鲁F00000" + coupon_id + coupon_price + greaseDdPrice + "android" + gasstation_id + gm_id + oil_liters + is_member + 0 + machine_price + (memberCouponMoney > 0 ? member_coupon_id + member_coupon_price : "") + 0 + oilgun_id + order_price + HttpBase.CreateGreaseOrder + userId + ""
                    + version + before_price + greaseYzPrice;
        }

        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.CreateGreaseOrder +
                "&user_id=" + userId +
                "&car_card=" + "鲁F00000" +
                "&coupon_id=" + this.coupon_id +
                "&coupon_price=" + coupon_price +
                "&gasstation_id=" + gasstation_id +
                "&gm_id=" + gm_id +
                "&oil_liters=" + oil_liters +
                "&oilgun_id=" + oilgun_id +
                "&order_price=" + order_price +
                "&dd_price=" + greaseDdPrice +
                "&is_print_invoice=" + "0" +
                "&invoice_id=" + 0 +
                "&yz_before_price=" + before_price +
                "&yz_price=" + greaseYzPrice +
                "&machine_price=" + machine_price +
                "&from_client=" + "android" +
                "&version=" + version +
                "&sign=" + sign;
        //如果有会员红包
        if (memberCouponMoney > 0) {
            // Order in the query string does not affect the sign; the values here only have to
            // match those joined above.
            url = url + "&member_coupon_id=" + member_coupon_id + "&member_coupon_price=" + member_coupon_price;
        }
        if (isSelectMember == 1) {
            url = url + "&is_member=" + is_member;
        }

        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(GasStationCommitOrderActivity.this::networkFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseStr);
                        // A data.code of 0 means the order was created; otherwise the dialog
                        // closes and the server message is shown.
                        JSONObject dataJson = (JSONObject) jsonObject.get("data");
                        if (dataJson.getString("code").equals("0")) {
                            JSONObject dataInfo = (JSONObject) dataJson.get("info");
                            // The order id and number, together with the shown total, are saved to
                            // the dd_user_order and zfMsg preference files.
                            order_id = dataInfo.getInt("order_id");
                            order_no = dataInfo.getString("order_no");
                            SharedPreferencesUtil.write(getApplicationContext(), "dd_user_order", "orderId", order_id.toString());
                            getSharedPreferences("zfMsg", MODE_PRIVATE).edit().putString("order_id", order_id.toString()).putString("order_no", order_no).putString("orderPrice", tv_orderPrice.getText().toString()).apply();
                            // If several entries are marked, the last one wins; if none is marked,
                            // payment_id keeps its previous value and payType may stay null.
                            for (int i = 0; i < payMent.size(); i++) {
                                if (payMent.get(i).getIsClick() == 1) {
                                    payment_id = payMent.get(i).getId();
                                    payType = payMent.get(i).getClass_name();
                                }
                            }
                            // Payment id 9 passes order_id and user_id in the mini program path
                            // and stops here, without GetTime or pay_index.
                            if (payment_id == 9) {
                                LoadingView.dismisDialog();
                                final String wxAppID = "YOUR_WX_APP_ID";
                                final String wxAppUserName = "YOUR_MINI_PROGRAM_ID";

                                IWXAPI api = WXAPIFactory.createWXAPI(GasStationCommitOrderActivity.this, wxAppID);
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = wxAppUserName;  // 填小程序原始id
                                req.path = "pages/wxpay/appPay?order_id=" + order_id + "&user_id=" + userId;                  //拉起小程序页面的可带参路径
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                                api.sendReq(req);
                            } else {
                                GetTime();
                            }
                        } else {
                            LoadingView.dismisDialog();
                            Toast.makeText(GasStationCommitOrderActivity.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                });

            }
        });

    }

    /**
     * Fetches the server time, signed with only URL_KEY and the method name, and passes it to
     * pay_index. A request failure shows the network error; a non-zero code closes the dialog and
     * shows the server message.
     */
    public void GetTime() {
        String str = HttpBase.URL_KEY + HttpBase.GetTime;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.GetTime +
                "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(GasStationCommitOrderActivity.this::networkFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseStr);
                        JSONObject dataJson = (JSONObject) jsonObject.get("data");
                        if (dataJson.getString("code").equals("0")) {
                            JSONObject dataInfo = (JSONObject) dataJson.get("info");
                            nowSystemTime = dataInfo.getString("time");
                            pay_index(nowSystemTime);
                        } else {
                            LoadingView.dismisDialog();
                            Toast.makeText(GasStationCommitOrderActivity.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Asks the server to start payment of order_id with the selected method and then branches on
     * payment_id. Id 11 skips the server call and opens ActivityWrapActivity with the order id as
     * openUrl. A shown total of 0 switches to id 8 with type wallet.
     */
    public void pay_index(final String time) {
        if (payment_id == 11) {
            LoadingView.dismisDialog();
            Intent intent = new Intent();
            intent.setClass(this, ActivityWrapActivity.class);
            intent.putExtra("openUrl", order_id + "");
            intent.putExtra("tittle", "标题");
            intent.putExtra("description", "description");
            intent.putExtra("shareOutUrl", "shareOutUrl");
            intent.putExtra("isShowTittleMenu", "1");
            intent.putExtra("isLoadUrlOrHtml", "1");
            startActivity(intent);
            return;
        } else if (Double.parseDouble(tv_orderPrice.getText().toString()) == 0) {
            payment_id = 8;
            payType = "wallet";
        }

        // The sign joins client app, the order id, the payment id, the method name and type, in
        // that order; a null payType becomes the text null.
        String str = HttpBase.URL_KEY + "app" + order_id.toString() + payment_id + HttpBase.Gasstationpay + payType;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.Gasstationpay +
                "&client=" + "app" +
                "&order_id=" + order_id +
                "&payment_id=" + payment_id +
                "&type=" + payType +
                "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(GasStationCommitOrderActivity.this::networkFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    // The dialog closes on any response before the branching below, so later steps
                    // such as jumpToCMBApp run without it.
                    LoadingView.dismisDialog();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseStr);
                        JSONObject dataJson = (JSONObject) jsonObject.get("data");
                        if (dataJson.getString("code").equals("0")) {
                            //余额、微信、支付宝支付
                            if (payment_id == 8 || payment_id == 9 || payment_id == 10 || payment_id == 21) {
                                // These ids need no further step on the client: the server message
                                // is shown and the success screen opens.
                                setIssueCoupon();
                                Toast.makeText(GasStationCommitOrderActivity.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                if(payment_id == 30){//三方支付
                                    JSONObject dataInfo = (JSONObject) dataJson.get("info");
                                    // authPayInfo is passed unchanged to PayTask.pay, which blocks
                                    // until the user finishes; the true argument asks it to show
                                    // its own loading UI.
                                    final String orderInfo =dataInfo.getString("authPayInfo");
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask task = new PayTask(GasStationCommitOrderActivity.this);
                                            // 调用支付接口获取支付结果
                                            String result = task.pay(orderInfo, true);

                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            // sendMessage hands the result to mHandler, which
                                            // reads it on the main thread.
                                            mHandler.sendMessage(msg);
                                        }
                                    };

                                    // 必须异步调用
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }else if (payment_id == 29) {// 跳转掌上生活
                                    JSONObject dataInfo = dataJson.getJSONObject("info");
                                    // Id 29 opens the payInfo URL from inside authPayInfo through
                                    // an ACTION_VIEW intent.
                                    String reqUrl = dataInfo.getJSONObject("authPayInfo").getString("payInfo");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqUrl));
                                    startActivity(intent);
                                }else if (payment_id == 25) {// 储蓄卡闪付支付
                                    // Id 25 fetches CMB request data and gives it to cmbApi; the
                                    // result comes back through onResp.
                                    jumpToCMBApp();
                                } else {
                                    String back_url;
                                    // The remaining ids open the server's mweb_url in
                                    // ActivityWrapActivity with a redirect_url and the server time
                                    // appended. Id 27 uses the zfb return page and every other id
                                    // uses the wxpay page.
                                    if (payment_id == 27) {
                                        back_url = HttpBase.BASE_IP + "gasstation_zfb/zfb_h5.html";
                                    } else {
                                        back_url = HttpBase.BASE_IP + "gasstation_wxpay/wx_h5.html";
                                    }
                                    String payUrl = dataJson.getJSONObject("info").getString("mweb_url");
                                    Intent intent = new Intent();
                                    intent.putExtra("order_id", order_id + "");
                                    intent.setClass(GasStationCommitOrderActivity.this, ActivityWrapActivity.class);
                                    intent.putExtra("openUrl", payUrl + "&redirect_url=" + back_url + "&time=" + time);
                                    intent.putExtra("tittle", "微信支付");
                                    intent.putExtra("description", "微信支付");
                                    intent.putExtra("shareOutUrl", "微信支付");
                                    startActivity(intent);
                                }
                            }

                        } else {
                            Toast.makeText(GasStationCommitOrderActivity.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * 网络请求闪电付支付信息
     */
    final void jumpToCMBApp() {
        // Fetches CMB request data for order_no at the shown total and sends it through cmbApi
        // with method pay. The sign joins URL_KEY, order_no, order_price and the method name. An
        // IllegalArgumentException from sendReq is caught and nothing is shown for it.
        String order_price = tv_orderPrice.getText().toString();
        String str = HttpBase.URL_KEY + order_no + order_price + HttpBase.GetCMBAppPayReqInfo;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.GetCMBAppPayReqInfo + "&order_price=" + order_price + "&order_no=" + order_no + "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(GasStationCommitOrderActivity.this, Common.ERROR_STR, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseStr);
                        JSONObject dataJson = (JSONObject) jsonObject.get("data");
                        String requestData = dataJson.getJSONObject("info").getString("requestData");
                        String h5Url = dataJson.getJSONObject("info").getString("mCMBH5Url");
                        String mCMBJumpUrl = dataJson.getJSONObject("info").getString("mCMBJumpUrl");
                        CMBRequest req = new CMBRequest();
                        req.requestData=requestData;
                        req.CMBJumpAppUrl=mCMBJumpUrl;
                        req.CMBH5Url=h5Url;
                        req.method = "pay";
                        req.isShowNavigationBar=true;
                        try {
                            cmbApi.sendReq(req);
                        }catch (IllegalArgumentException e){

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Loads the station, its fuels and the user's last order. It shows a loading dialog that
     * getCoupon closes later, or that this callback closes when the list is empty or parsing
     * fails. The fuel from the last order is selected when found, otherwise the first fuel, and
     * then setOilPriceData and setSaveMoneyDate run.
     */
    public void getOneGasStation() {
        LoadingView.showLoading(GasStationCommitOrderActivity.this, "加载中..");
        String str = HttpBase.URL_KEY + gasStation_id + HttpBase.getGasstationDetailAndLastOrder + userId;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.getGasstationDetailAndLastOrder + "&gasstation_id=" + gasStation_id +
                "&user_id=" + userId + "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(GasStationCommitOrderActivity.this::networkFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responsStr = response.body().string();
                runOnUiThread(() -> {
                    try {
                        int positionFlag = 0;
                        GasstionDetailModel gasstionDetailModel = GsonUtils.deserialize(responsStr, GasstionDetailModel.class);

                        gasStationLat = Double.parseDouble(gasstionDetailModel.getData().getInfo().getGasstation().getLatitude());//纬度
                        gasStationLon = Double.parseDouble(gasstionDetailModel.getData().getInfo().getGasstation().getLongitude());//经度
                        // oil_id first holds the station's own id; setOilPriceData then replaces
                        // it with the id of the selected fuel.
                        oil_id = gasstionDetailModel.getData().getInfo().getGasstation().getId();//加油站id
                        tv_greaseName.setText(gasstionDetailModel.getData().getInfo().getGasstation().getGasstation_name());//加油站的名称

                        oilDataList = gasstionDetailModel.getData().getInfo().getData();
                        // With no fuels, getCoupon is never reached, so the dialog is closed here.
                        if (oilDataList.size() == 0) {
                            LoadingView.dismisDialog();
                            ToastUtil.showShort(GasStationCommitOrderActivity.this, "该加油站暂无油品");
                        } else {
                            if (gasstionDetailModel.getData().getInfo().getLast_order() == null || gasstionDetailModel.getData().getInfo().getLast_order().getGm_id() == null) {
                                positionFlag = 0;
                            } else {
                                String nowOilId = gasstionDetailModel.getData().getInfo().getLast_order().getGm_id();
                                // If several fuels share the id the last match wins; with no
                                // match, index 0 stays.
                                for (int i = 0; i < oilDataList.size(); i++) {
                                    if (oilDataList.get(i).getId().equals(nowOilId)) {
                                        positionFlag = i;
                                    }
                                }
                            }
                            setOilPriceData(oilDataList.get(positionFlag));//设置默认油品数据
                            // Runs before getCoupon answers, because it uses only the prices and
                            // activity data set above.
                            setSaveMoneyDate();//开始设置优惠金额
                        }
                    } catch (Exception e) {
                        LoadingView.dismisDialog();
                        Toast.makeText(GasStationCommitOrderActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Makes a fuel the current one. It sets flag 1 on that fuel only, shows up to two activity
     * names, copies its prices and activity into the pricing fields, resets the pump choice and
     * reloads coupons for the fuel. The activity names are compared with equals, so they must not
     * be null.
     */
    private void setOilPriceData(GasstionDetailModel.DataBeanX.InfoBean.DataBean dataBean) {
        int count = oilDataList.size();
        for (int i = 0; i < count; i++) {
            oilDataList.get(i).setFlag(0);
            if (oilDataList.get(i).getId().equals(dataBean.getId())) {
                oilDataList.get(i).setFlag(1);//给选中的油set为true
            }
        }

        if (!dataBean.getActivity().getActivity_name1().equals("")) {
            ll_activity1.setVisibility(View.VISIBLE);
            tv_activity_name1.setText(dataBean.getActivity().getActivity_name1());
        } else {
            ll_activity1.setVisibility(View.GONE);
        }
        if (!dataBean.getActivity().getActivity_name2().equals("")) {
            ll_activity2.setVisibility(View.VISIBLE);
            tv_activity_name2.setText(dataBean.getActivity().getActivity_name2());
        } else {
            ll_activity2.setVisibility(View.GONE);
        }
        oil_id = dataBean.getId();
        greaseNumName = dataBean.getGlmodel_name();
        tv_oilGunName.setText(greaseNumName);
        scPrice = Double.parseDouble(dataBean.getSc_price());//发改委价格
        greaseYzPrice = dataBean.getYz_price();//优质价格
        before_price = Double.parseDouble(dataBean.getYz_before_price());//优质油产品单价
        greaseDdPrice = dataBean.getDd_price();//优质油滴滴价格
        double nowDdPrice = dataBean.getDd_price();

        activityBean = dataBean.getActivity();
        // An activity price of 0 labels the shown price 叮当价 and shows dd_price; any other value
        // shows the activity price and the rule icon.
        if (activityBean.getActivity_price() == 0) {
            iv_priceDesc.setVisibility(View.GONE);
            tv_priceDesc.setText("叮当价");
        } else {
            iv_priceDesc.setVisibility(View.VISIBLE);
            tv_priceDesc.setText("活动价");
            nowDdPrice = dataBean.getActivity().getActivity_price();
        }

        // Benefit status 1 or 2 shows the badge, and status 2 also shows ll_jinTieActivity.
        if (dataBean.getActivity().getBenefit_status() == 1 || dataBean.getActivity().getBenefit_status() == 2) {
            iv_jinTie.setVisibility(View.VISIBLE);
        } else {
            iv_jinTie.setVisibility(View.GONE);
        }
        if(dataBean.getActivity().getBenefit_status() == 2){
            ll_jinTieActivity.setVisibility(View.VISIBLE);
        }

        tv_dd_price.setText(nowDdPrice + "");
        tv_yz_price.setText(before_price + "");
        tv_fgw_price.setText(scPrice + "");

        //现在初始化下枪的
        oilGun_id = "0";
        // Because oilGun_id was reset to "0", a pump must be picked again before an amount or a
        // payment is accepted.
        if (dataBean.getOilgun().size() > 0) {
            tv_greaseGunName.setText("请选择枪号");
        } else {
            ToastUtil.showShort(GasStationCommitOrderActivity.this, "该油品暂无油枪");
        }
        oilGunList = dataBean.getOilgun();
        oilAdapter.notifyDataSetChanged();
        oilGunAdapter.notifyDataSetChanged();
        // Coupons are fetched per fuel, so after a fuel switch couponDataList is replaced only
        // when that response arrives.
        getCoupon(oil_id);

    }

    //跳转到支付成功页
    public void setIssueCoupon() {
        // finish removes this screen, so going back from the success screen does not return to the
        // paid order.
        Intent intent = new Intent();
        intent.setClass(this, GasStationOrderSuccessActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Confirms a payment with the server by order_no after onActivityResult reports success. Code
     * 0 shows a toast and opens the success screen; any other code shows the server message. A
     * failed request is ignored.
     */
    private void getYSFOrderState() {
        String str = HttpBase.URL_KEY + order_no + HttpBase.QueryAcpOrder;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.QueryAcpOrder + "&order_no=" + order_no + "&sign=" + sign;

        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                runOnUiThread(() -> {
                    JSONObject jsonObject = null;
                    if (null != str) {
                        try {
                            jsonObject = new JSONObject(str);
                            JSONObject dataJson = (JSONObject) jsonObject.get("data");
                            if (dataJson.getString("code").equals("0")) {
                                ToastUtil.showShort(GasStationCommitOrderActivity.this, "支付成功!");
                                setIssueCoupon();
                            } else {
                                ToastUtil.showShort(GasStationCommitOrderActivity.this, dataJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Bottom sheet with the payment methods and the current total; its pay button calls goToPay
     * through NoDoubleClickListener. The sheet is stored in popup_youQiang, replacing the pump
     * picker reference.
     */
    private void initPayPopWindow() {
        LayoutInflater inflater1 = getLayoutInflater();
        View view1 = inflater1.inflate(R.layout.popup_pay, null);
        TextView txt_price = (TextView) view1.findViewById(R.id.txt_price);
        Button btn_qzf = (Button) view1.findViewById(R.id.btn_qzf);
        RecyclerView rv_payList = (RecyclerView) view1.findViewById(R.id.rv_payList);

        rv_payList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        PayListAdapter payListAdapter = new PayListAdapter();
        rv_payList.setAdapter(payListAdapter);

        // The total is copied once when the sheet opens.
        txt_price.setText(tv_orderPrice.getText().toString());

        btn_qzf.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                goToPay();
            }
        });

        popup_youQiang = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup_youQiang.setFocusable(true);
        popup_youQiang.setOutsideTouchable(false);
        popup_youQiang.setBackgroundDrawable(new BitmapDrawable());
        popup_youQiang.showAtLocation(getLayoutInflater().inflate(R.layout.activity_grease_order_ok, null), Gravity.BOTTOM, 0, 0);
        // Dims the activity through BaseActivity.setBackgroundAlpha while the sheet is shown.
        super.setBackgroundAlpha(GasStationCommitOrderActivity.this, 0.5f);
        popup_youQiang.setOnDismissListener(new GasStationCommitOrderActivity.popupwindowdismisslistener());
    }

    /**
     * Single-choice list over payMent. Tapping a row or its radio button clears every isClick,
     * sets the tapped one and rebinds all rows.
     */
    class PayListAdapter extends RecyclerView.Adapter<PayListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pay, viewGroup, false);
            MyViewHolder holder = new PayListAdapter.MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(GasStationCommitOrderActivity.PayListAdapter.MyViewHolder viewHolder, int i) {

            // Uses getAdapterPosition; at bind time it equals i.
            BasePayMentModel pay = payMent.get(viewHolder.getAdapterPosition());

            Glide.with(GasStationCommitOrderActivity.this).load(pay.getLogo()).into(viewHolder.iv_icon);

            viewHolder.tv_name.setText(pay.getName());
            // The balance row appends walletMoney from getWalletData, formatted to two decimals.
            if (pay.getName().contains("余额")) {
                viewHolder.tv_name.setText(pay.getName() + "( ¥" + format.format(walletMoney) + " ) 可用");
            }

            viewHolder.tv_des.setText(pay.getDesc());
            // A text_color of 1 makes the description red; any other value makes it grey.
            if (pay.getText_color().equals("1")) {
                //红色
                viewHolder.tv_des.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                //灰色
                viewHolder.tv_des.setTextColor(getResources().getColor(R.color.grey_txt_order));
            }

            if (payMent.get(viewHolder.getAdapterPosition()).getIsClick() == 0) {
                viewHolder.rb_button.setChecked(false);
            } else {
                viewHolder.rb_button.setChecked(true);
            }

            //设置item监听点击事件
            viewHolder.ll_wrap.setOnClickListener(v -> {
                // Clearing all entries before setting one keeps at most one entry marked, which is
                // what goToPay's selection loop expects.
                for (int i1 = 0; i1 < payMent.size(); i1++) {
                    payMent.get(i1).setIsClick(0);
                }
                payMent.get(viewHolder.getAdapterPosition()).setIsClick(1);
                notifyDataSetChanged();
            });

            //设置item监听点击事件
            viewHolder.rb_button.setOnClickListener(v -> {
                for (int i1 = 0; i1 < payMent.size(); i1++) {
                    payMent.get(i1).setIsClick(0);
                }
                payMent.get(viewHolder.getAdapterPosition()).setIsClick(1);
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return payMent.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_icon;
            TextView tv_name, tv_des;
            RadioButton rb_button;
            LinearLayout ll_wrap;

            MyViewHolder(View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_des = itemView.findViewById(R.id.tv_des);
                rb_button = itemView.findViewById(R.id.rb_button);
                ll_wrap = itemView.findViewById(R.id.ll_wrap);
            }

        }

    }

    /**
     * Full-screen popup that describes the activity price rule from begin_price and begin_liters;
     * tapping the top mask closes it.
     */
    private void initPriceDescPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();

        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_detail, null);
        LinearLayout ll_top_mask = (LinearLayout) view1.findViewById(R.id.ll_top_mask);
        ll_top_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPriceDetail.dismiss();
            }
        });

        TextView tv_detail = (TextView) view1.findViewById(R.id.tv_detail);
        String value = "3.活动价：总价满"+activityBean.getBegin_price()+"元，前"+activityBean.getBegin_liters()+"L按活动价计算，超出"+activityBean.getBegin_liters()+"L部分按非活动价计算，总价不满"+activityBean.getBegin_price()+"元时按照叮当价计算。";
        tv_detail.setText(value);
        popPriceDetail = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popPriceDetail.setFocusable(true);
        popPriceDetail.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same full-screen pattern for the benefit description, reusing the popPriceDetail field.
     */
    private void initJinTieDescPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();

        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_jintie_detail, null);
        LinearLayout ll_top_mask = (LinearLayout) view1.findViewById(R.id.ll_top_mask);
        ll_top_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popPriceDetail.dismiss();
            }
        });

        popPriceDetail = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popPriceDetail.setFocusable(true);
        popPriceDetail.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Full-screen picker with fuels and pumps in 4-column grids. It binds the shared oilAdapter
     * and oilGunAdapter, so it shows their current lists. The mask or the close button dismisses
     * it.
     */
    private void initYouQiangPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_gun, null);
        LinearLayout ll_top_mask = (LinearLayout) view1.findViewById(R.id.ll_top_mask);
        LinearLayout ll_chaHao = (LinearLayout) view1.findViewById(R.id.ll_chaHao);
        ll_top_mask.setOnClickListener(v -> popup_youQiang.dismiss());
        ll_chaHao.setOnClickListener(v -> popup_youQiang.dismiss());

        RecyclerView rv_youPin = (RecyclerView) view1.findViewById(R.id.rv_youPin);
        RecyclerView rv_youQiang = (RecyclerView) view1.findViewById(R.id.rv_youQiang);

        rv_youPin.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        rv_youPin.setAdapter(oilAdapter);

        rv_youQiang.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        rv_youQiang.setAdapter(oilGunAdapter);

        popup_youQiang = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popup_youQiang.setFocusable(true);
        popup_youQiang.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Grid of fuels, where flag 1 marks the current fuel with a red border and red text.
     */
    class OilAdapter extends RecyclerView.Adapter<OilAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.items_oil, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.tv_greaseNumName.setText(oilDataList.get(i).getGlmodel_name());

            if (oilDataList.get(i).getFlag() == 0) {
                viewHolder.ll_grease.setBackgroundResource(R.drawable.recycler_kuang);
                viewHolder.tv_greaseNumName.setTextColor(getResources().getColor(R.color.color_grease_black));
            } else {
                viewHolder.ll_grease.setBackgroundResource(R.drawable.select_oil_border);
                viewHolder.tv_greaseNumName.setTextColor(getResources().getColor(R.color.color_FF514E));
            }

            // Switching fuel clears the amount first, which fires onTextChanged with empty text
            // and resets the totals. setOilPriceData then loads the new fuel and its coupons, and
            // the quick-amount buttons are relabelled.
            viewHolder.ll_grease.setOnClickListener(v -> {
                ed_price.setText("");
                // Only the ordinary list is cleared here; getEndcalculate rebuilds both lists on
                // the next amount entry.
                nowActualCouponDataList.clear();

                setOilPriceData(oilDataList.get(viewHolder.getAdapterPosition()));
                oilClearMoneyStyle(); //设置油所可选的充值金额
                setSaveMoneyDate(); //设置优惠金额
                initMemberState();
            });

        }

        @Override
        public int getItemCount() {
            return oilDataList == null ? 0 : oilDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_greaseNumName;
            LinearLayout ll_grease;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_grease = (LinearLayout) itemView.findViewById(R.id.ll_grease);
                tv_greaseNumName = (TextView) itemView.findViewById(R.id.tv_greaseNumName);

            }
        }
    }

    /**
     * Grid of pumps for the current fuel; tapping one records its id, shows its name and closes
     * the picker.
     */
    class OilGunAdapter extends RecyclerView.Adapter<OilGunAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.items_popup_gun, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // The name and id are captured at bind time for the click listener below.
            String oilgun_name = oilGunList.get(i).getOilgun_name();
            String id = oilGunList.get(i).getId();
            viewHolder.mTv.setText(oilgun_name);
            viewHolder.mTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_greaseGunName.setText(oilgun_name);
                    oilGun_id = id;
                    popup_youQiang.dismiss();
                    // After a fuel switch tv_notifyMoney is visible; picking a pump swaps it for
                    // the amount field.
                    if (tv_notifyMoney.getVisibility() != View.GONE) {
                        tv_greaseGunName.setVisibility(View.VISIBLE);
                        tv_notifyMoney.setVisibility(View.GONE);
                        ed_price.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return oilGunList == null ? 0 : oilGunList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView mTv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                mTv = (TextView) itemView.findViewById(R.id.tv_youQiangName);
            }
        }

    }

    /**
     * Sheet that lists nowActualCouponDataList. Picking a coupon goes to clickCoupon, and the
     * bottom button goes to noByCoupon.
     */
    private void initYouHuiQuanPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_grease_coupon, null);
        RelativeLayout rla_back = (RelativeLayout) view1.findViewById(R.id.rla_back);//返回
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popup_youHuiQuan.dismiss();
            }
        });

        Button btn_back = (Button) view1.findViewById(R.id.btn_back);//不使用优惠券
        btn_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                noByCoupon();
                popup_youHuiQuan.dismiss();
            }
        });

        RecyclerView rv_jiaYouQuan = (RecyclerView) view1.findViewById(R.id.rv_jiaYouQuan);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_jiaYouQuan.setLayoutManager(layoutManager);
        rv_jiaYouQuan.setAdapter(youHuiQuanAdapter);

        popup_youHuiQuan = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup_youHuiQuan.setFocusable(true);
        popup_youHuiQuan.setOutsideTouchable(false);
        popup_youHuiQuan.setBackgroundDrawable(new BitmapDrawable());
        popup_youHuiQuan.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        super.setBackgroundAlpha(GasStationCommitOrderActivity.this, 0.5f);
        popup_youHuiQuan.setOnDismissListener(new GasStationCommitOrderActivity.popupwindowdismisslistener());
    }

    /**
     * Same sheet for member coupons: picking one goes to clickMemberCoupon, and the bottom button
     * goes to noByMemberCoupon.
     */
    private void initYouHuiQuanPopWindow2() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_grease_coupon, null);
        RelativeLayout rla_back = (RelativeLayout) view1.findViewById(R.id.rla_back);//返回
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popup_huiYuanQuan.dismiss();
            }
        });

        Button btn_back = (Button) view1.findViewById(R.id.btn_back);//不使用会员红包
        btn_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                noByMemberCoupon();
                popup_huiYuanQuan.dismiss();
            }
        });

        RecyclerView rv_jiaYouQuan = (RecyclerView) view1.findViewById(R.id.rv_jiaYouQuan);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_jiaYouQuan.setLayoutManager(layoutManager);
        rv_jiaYouQuan.setAdapter(huiYuanQuanAdapter);

        popup_huiYuanQuan = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup_huiYuanQuan.setFocusable(true);
        popup_huiYuanQuan.setOutsideTouchable(false);
        popup_huiYuanQuan.setBackgroundDrawable(new BitmapDrawable());
        popup_huiYuanQuan.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        super.setBackgroundAlpha(GasStationCommitOrderActivity.this, 0.5f);
        popup_huiYuanQuan.setOnDismissListener(new GasStationCommitOrderActivity.popupwindowdismisslistener());
    }

    /**
     * Opens the fee rule page in ActivityWrapActivity rather than a popup.
     */
    private void initddyhPopWindow() {
        //调自己专门的页面去

        Intent intent = new Intent();
        intent.setClass(this, ActivityWrapActivity.class);
        intent.putExtra("openUrl", HttpBase.serviceChargeRule);
        intent.putExtra("tittle", "优惠价格说明");
        intent.putExtra("description", "优惠价格说明");
        intent.putExtra("shareOutUrl", HttpBase.serviceChargeRule);
        startActivity(intent);

    }

    /**
     * Renders ordinary coupons; is_gasstation 9 hides the type row.
     */
    class Popup_YouHuiQuanAdapter extends RecyclerView.Adapter<Popup_YouHuiQuanAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_coupons, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            if (nowActualCouponDataList.get(i).getIs_gasstation().equals("9")) {
                viewHolder.ll_coupon_type.setVisibility(View.GONE);
            } else {
                viewHolder.ll_coupon_type.setVisibility(View.VISIBLE);
            }
            String nowCouponMoney = nowActualCouponDataList.get(i).getAmount();
            if (nowCouponMoney != null) {
                viewHolder.amount.setText(nowCouponMoney);
            }
            String nowCouponName = nowActualCouponDataList.get(i).getCoupon_name();
            if (nowCouponName != null) {
                viewHolder.coupon_name.setText(nowCouponName);
            }
            String nowUsePrice = nowActualCouponDataList.get(i).getUse_price();
            if (nowUsePrice != null) {
                viewHolder.use_price.setText("满" + nowUsePrice + "元可用");
            }

            // Dates come from Common.getDateToString and are cut to their first 10 characters, so
            // that string must be at least 10 characters long.
            String nowTimeT1 = Common.getDateToString(nowActualCouponDataList.get(i).getStart_time()).substring(0, 10);
            String nowTimeT2 = Common.getDateToString(nowActualCouponDataList.get(i).getEnd_time()).substring(0, 10);
            String nowTime = nowTimeT1 + "~" + nowTimeT2;
            if (nowTime != null) {
                viewHolder.txt_time.setText(nowTime);
            }

            viewHolder.tv_fanWei.setText("适用范围：" + nowActualCouponDataList.get(i).getLimit_string());

            viewHolder.ll_coupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the coupon applied is the one in the
                    // row tapped.
                    couponPosition = viewHolder.getAdapterPosition();
                    GasStationCommitOrderActivity.this.clickCoupon(couponPosition);
                    popup_youHuiQuan.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return nowActualCouponDataList == null ? 0 : nowActualCouponDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView coupon_name, txt_time;
            public TextView amount;
            TextView use_price;
            TextView tv_fanWei;
            LinearLayout ll_coupons, ll_coupon_type;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                amount = (TextView) itemView.findViewById(R.id.amount);
                coupon_name = (TextView) itemView.findViewById(R.id.coupon_name);
                use_price = (TextView) itemView.findViewById(R.id.use_price);
                txt_time = (TextView) itemView.findViewById(R.id.txt_time);
                tv_fanWei = (TextView) itemView.findViewById(R.id.tv_fanWei);
                ll_coupons = (LinearLayout) itemView.findViewById(R.id.ll_coupons);
                ll_coupon_type = (LinearLayout) itemView.findViewById(R.id.ll_coupon_type);
            }
        }
    }

    /**
     * Renders member coupons with the same item layout, and leaves ll_coupon_type as inflated.
     */
    class Popup_huiYuanQuanAdapter extends RecyclerView.Adapter<Popup_huiYuanQuanAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_coupons, viewGroup, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            String nowCouponMoney = nowMemberCouponDataList.get(i).getAmount();
            if (nowCouponMoney != null) {
                viewHolder.amount.setText(nowCouponMoney);
            }
            String nowCouponName = nowMemberCouponDataList.get(i).getCoupon_name();
            if (nowCouponName != null) {
                viewHolder.coupon_name.setText(nowCouponName);
            }
            String nowUsePrice = nowMemberCouponDataList.get(i).getUse_price();
            if (nowUsePrice != null) {
                viewHolder.use_price.setText("满" + nowUsePrice + "元可用");
            }
            String nowTimeT1 = Common.getDateToString(nowMemberCouponDataList.get(i).getStart_time()).substring(0, 10);
            String nowTimeT2 = Common.getDateToString(nowMemberCouponDataList.get(i).getEnd_time()).substring(0, 10);
            String nowTime = nowTimeT1 + "~" + nowTimeT2;
            if (nowTime != null) {
                viewHolder.txt_time.setText(nowTime);
            }
            viewHolder.tv_fanWei.setText("适用范围：" + nowMemberCouponDataList.get(i).getLimit_string());


            viewHolder.ll_coupons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberCouponPosition = viewHolder.getAdapterPosition();
                    GasStationCommitOrderActivity.this.clickMemberCoupon(memberCouponPosition);
                    popup_huiYuanQuan.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return nowMemberCouponDataList == null ? 0 : nowMemberCouponDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView coupon_name, txt_time;
            public TextView amount;
            TextView use_price;
            TextView tv_fanWei;
            LinearLayout ll_coupons, ll_coupon_type;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                amount = (TextView) itemView.findViewById(R.id.amount);
                coupon_name = (TextView) itemView.findViewById(R.id.coupon_name);
                use_price = (TextView) itemView.findViewById(R.id.use_price);
                txt_time = (TextView) itemView.findViewById(R.id.txt_time);
                tv_fanWei = (TextView) itemView.findViewById(R.id.tv_fanWei);
                ll_coupons = (LinearLayout) itemView.findViewById(R.id.ll_coupons);
                ll_coupon_type = (LinearLayout) itemView.findViewById(R.id.ll_coupon_type);
            }
        }
    }

    /**
     * Centered popup with order information. For activity 2 it adds a line built from begin_liters
     * cut to an int and from begin_price.
     */
    private void initOrderMsgPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_order_msg, null);
        LinearLayout ll_chaHao = (LinearLayout) view1.findViewById(R.id.ll_chaHao);
        LinearLayout ll_top_mask = (LinearLayout)view1.findViewById(R.id.ll_top_mask);
        LinearLayout ll_l1 = (LinearLayout)view1.findViewById(R.id.ll_l1);
        TextView tv_t1 = (TextView)view1.findViewById(R.id.tv_t1);
        TextView tv_t2 = (TextView)view1.findViewById(R.id.tv_t2);
        if(activityBean.getActivity_no()==2){
            ll_l1.setVisibility(View.VISIBLE);
            // The cast drops any fraction, so 10.8 litres shows as 10.
            int qian=(int)activityBean.getBegin_liters();
            tv_t1.setText("前"+qian+"L优惠");
            String str="总价满"+activityBean.getBegin_price()+"元，前"+qian+"L按活动价计算，超出"+qian+"L部分按非活动价计算，总价不满"+activityBean.getBegin_price()+"元时按照叮当价计算。";
            tv_t2.setText(str);
        }else{
            ll_l1.setVisibility(View.GONE);
        }

        ll_chaHao.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popup_order_msg.dismiss();
            }
        });

        ll_top_mask.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popup_order_msg.dismiss();
            }
        });

        popup_order_msg = new PopupWindow(view1, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popup_order_msg.setFocusable(true);
        popup_order_msg.setOutsideTouchable(false);
        popup_order_msg.setBackgroundDrawable(new BitmapDrawable());
        popup_order_msg.showAtLocation(view, Gravity.CENTER, 0, 0);
        super.setBackgroundAlpha(GasStationCommitOrderActivity.this, 0.5f);
        popup_order_msg.setOnDismissListener(new GasStationCommitOrderActivity.popupwindowdismisslistener());
    }

    /**
     * Small centered notice that tv_nown closes.
     */
    private void initNoPayPopWindow() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflater inflater1 = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_grease_order_ok, null);
        View view1 = inflater1.inflate(R.layout.popup_no_pay, null);

        TextView tv_nown = (TextView) view1.findViewById(R.id.tv_nown);

        tv_nown.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                popup_no_pay.dismiss();
            }
        });

        popup_no_pay = new PopupWindow(view1, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup_no_pay.setFocusable(true);
        popup_no_pay.setOutsideTouchable(false);
        popup_no_pay.setBackgroundDrawable(new BitmapDrawable());
        popup_no_pay.showAtLocation(view, Gravity.CENTER, 0, 0);
        super.setBackgroundAlpha(GasStationCommitOrderActivity.this, 0.5f);
        popup_no_pay.setOnDismissListener(new GasStationCommitOrderActivity.popupwindowdismisslistener());
    }

    /**
     * A server code of 0 hides the member purchase toggle and the rules link, and any other code
     * shows them. A failed request leaves them as laid out.
     */
    public void getCheckMember() {
        String str = HttpBase.URL_KEY + HttpBase.CheckIsMember + userId;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.CheckIsMember +
                "&user_id=" + userId + "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                runOnUiThread(() -> {
                    JSONObject jsonObject = null;
                    if (null != str) {
                        try {
                            jsonObject = new JSONObject(str);
                            JSONObject dataJson = (JSONObject) jsonObject.get("data");

                            if (dataJson.getString("code").equals("0")) {
                                // 是会员
                                iv_payMember.setVisibility(View.GONE);
                                ve_memberRule.setVisibility(View.GONE);
                            } else {
                                iv_payMember.setVisibility(View.VISIBLE);
                                ve_memberRule.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(GasStationCommitOrderActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                });

            }
        });
    }

    /**
     * Loads available_cash into walletMoney, treating an empty value as 0; a non-zero code shows
     * the server message instead.
     */
    public void getWalletData() {
        String str = HttpBase.URL_KEY + HttpBase.GetMyWallet + userId;
        String sign = MD5.md5(str);
        String url = HttpBase.BASE_URL + HttpBase.GetMyWallet +
                "&user_id=" + userId + "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                runOnUiThread(() -> {
                    try {
                        String available_cash = "0";
                        JSONObject jsonObject = null;
                        if (null != str) {
                            jsonObject = new JSONObject(str);
                            JSONObject dataJson = (JSONObject) jsonObject.get("data");
                            if (dataJson.getString("code").equals("0")) {
                                // 成功
                                JSONObject infoJson = dataJson.getJSONObject("info");
                                available_cash = infoJson.getString("available_cash");
                                if (available_cash.equals("")) {
                                    available_cash = "0";
                                }
                                walletMoney = Double.parseDouble(available_cash);
                            } else {
                                String msgs = dataJson.getString("msg");
                                Toast.makeText(GasStationCommitOrderActivity.this, msgs, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(GasStationCommitOrderActivity.this, "数据异常", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }


    /** A request failed on the network: closes the spinner and says so. */
    private void networkFailed() {
        LoadingView.dismisDialog();
        Toast.makeText(this, Common.ERROR_STR, Toast.LENGTH_SHORT).show();
    }
}
