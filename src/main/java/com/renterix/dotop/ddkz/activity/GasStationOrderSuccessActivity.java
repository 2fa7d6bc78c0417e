/*
 * Shows the details of a finished fuel order, with a promotional banner. onCreate binds the views,
 * resolves the order id, builds the presenter and asks it for the order, then asks it for the
 * banner. The presenter answers through the GasstionOrderView callbacks: getGreaseOrderInfo fills
 * the price and station fields, and getAdPicture loads the banner and makes it clickable. Two
 * values from the order response drive later clicks: pay_qr feeds the refresh button, and the
 * banner fields feed the banner tap.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.GasStationOrderInfo;
import com.renterix.dotop.ddkz.mvp.gas_station_order.presenter.GasstionOrderPresenter;
import com.renterix.dotop.ddkz.mvp.gas_station_order.view.GasstionOrderView;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.utils.LoadingView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasStationOrderSuccessActivity extends BaseActivity implements View.OnClickListener, GasstionOrderView {
    LinearLayout ll_close, ll_callPhone, ll_refresh, ll_sg, ll_dd;
    private RelativeLayout rla_back;
    TextView tv_oilGun, tv_gasstionName, tv_orderNum, tv_orderTime, tv_orderTime1, tv_payType, tv_yingFuPrice, tv_shiFu, tv_jieShengPrice, tv_zhijiangDesc;
    TextView tv_oilPrice, tv_zhiJiang, tv_memberCouponPrice, tv_couponPrice, tv_tell_pay;
    ImageView iv_qr, iv_commercial;
    GasstionOrderPresenter presenter;
    /**
     * pay_qr stays null until an order response for the matching station type arrives; the refresh
     * handler relies on that null to tell whether the QR is known yet.
     */
    String order_id, activity_url, share_name, share_desc, share_url, pay_qr;
    /**
     * Formats amounts with exactly two decimals, e.g. 15.5 becomes "15.50".
     */
    DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grease_assess);
        initView();
        // initData must run before the ad request below, because it is where presenter is created.
        initData();
        setListener();
        presenter.getAdPicture("android", userId);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        rla_back = findViewById(R.id.rla_back);
        rla_back.setOnClickListener(v -> finish());
        tv_oilGun = findViewById(R.id.tv_oilGun);
        tv_gasstionName = findViewById(R.id.tv_gasstionName);
        tv_yingFuPrice = findViewById(R.id.tv_yingFuPrice);
        tv_shiFu = findViewById(R.id.tv_shiFu);
        tv_jieShengPrice = findViewById(R.id.tv_jieShengPrice);
        tv_orderTime = findViewById(R.id.tv_orderTime);
        tv_orderNum = findViewById(R.id.tv_orderNum);
        tv_zhijiangDesc = findViewById(R.id.tv_zhijiangDesc);
        tv_oilPrice = findViewById(R.id.tv_oilPrice);
        tv_memberCouponPrice = findViewById(R.id.tv_memberCouponPrice);
        tv_couponPrice = findViewById(R.id.tv_couponPrice);
        ll_close = findViewById(R.id.ll_close);
        iv_commercial = findViewById(R.id.iv_commercial);
        tv_payType = findViewById(R.id.tv_payType);
        tv_orderTime1 = findViewById(R.id.tv_orderTime1);
        ll_callPhone = findViewById(R.id.ll_callPhone);
        tv_tell_pay = findViewById(R.id.tv_tell_pay);
        iv_qr = findViewById(R.id.iv_qr);
        ll_refresh = findViewById(R.id.ll_refresh);
        ll_sg = findViewById(R.id.ll_sg);
        ll_dd = findViewById(R.id.ll_dd);
        tv_zhiJiang = findViewById(R.id.tv_zhiJiang);
    }

    private void initData() {
        order_id = getIntent().getStringExtra("order_id");
        // A missing intent extra falls back to the order id saved in preferences, which may itself
        // be absent.
        if (order_id == null) order_id = SharedPreferencesUtil.readString(getApplicationContext(), "dd_user_order", "orderId");
        presenter = new GasstionOrderPresenter(this);
        presenter.getGreaseOrderInfo(order_id, userId);
    }

    private void setListener() {
        ll_close.setOnClickListener(this);
        ll_callPhone.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.ll_callPhone:
                // Opens the dialer with the number filled in rather than placing the call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.ll_refresh:
                // Before the order response has set pay_qr, a tap only shows a wait message
                // instead of loading a null image.
                if (pay_qr == null) {
                    ToastUtil.showShort(this, "数据加载中,请稍等");
                    return;
                }
                // Reloads the same QR URL, so the image the server serves at that URL is shown
                // again.
                Glide.with(this).load(pay_qr).into(iv_qr);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showLoading(String title) {

    }

    @Override
    public void showLoading(String title, int code) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void showErrorMsg(String msg, String code) {

    }

    @Override
    public void getGreaseOrderInfo(GasStationOrderInfo gasStationOrderInfo) {
        // Reads the order from data.info; the whole screen is filled from this one object.
        GasStationOrderInfo.DataBean.InfoBean info = gasStationOrderInfo.getData().getInfo();
        // Only this third-party station value shows the scan-to-pay block with a QR code; every
        // other value shows the other block, and pay_qr stays unset.
        if (info.getThird_gasstation().equals("山东高速")) {
            ll_sg.setVisibility(View.VISIBLE);
            ll_dd.setVisibility(View.GONE);
            pay_qr = info.getQr();
            Glide.with(this).load(info.getQr()).into(iv_qr);
        } else {
            ll_sg.setVisibility(View.GONE);
            ll_dd.setVisibility(View.VISIBLE);
        }
        tv_gasstionName.setText(info.getGasstation_name());
        tv_orderNum.setText(info.getOrder_no());
        tv_orderTime.setText(info.getCreate_time());
        tv_orderTime1.setText(info.getCreate_time());
        String oilName = info.getOilgun_name() + " | " + info.getGlmodel_name();
        tv_oilGun.setText(oilName);
        tv_payType.setText(info.getName());
        tv_oilPrice.setText("¥" + info.getDd_price() + "/L");
        // Prices arrive as strings; parseDouble throws on null or non-numeric text, which would
        // stop the rest of this method.
        double machinePrice = Double.parseDouble(info.getMachine_price());
        double orderPrice = Double.parseDouble(info.getOrder_price());
        double couponPrice = Double.parseDouble(info.getCoupon_price());
        double memberCouponPrice = Double.parseDouble(info.getMember_coupon_price());
        // Coupons are appended as raw doubles, not through format, so 10 shows as "-¥10.0"; zero
        // or negative shows the not-used label.
        if (couponPrice > 0) {
            tv_couponPrice.setText("-" + "¥" + couponPrice);
        } else {
            tv_couponPrice.setText("未使用");
        }
        if (memberCouponPrice > 0) {
            tv_memberCouponPrice.setText("-" + "¥" + memberCouponPrice);
        } else {
            tv_memberCouponPrice.setText("未使用");
        }
        // The direct discount is whatever is left after coupons: machine 300, order 270, coupon 10
        // and member coupon 5 gives ¥15.00.
        tv_zhiJiang.setText("¥" + format.format(machinePrice - orderPrice - couponPrice - memberCouponPrice));
        // The same computed amount is labelled as an allowance when is_benefit_order is 1, and as
        // a direct price cut otherwise.
        if (info.getIs_benefit_order() == 1) {
            tv_zhijiangDesc.setText("津贴优惠");
        } else {
            tv_zhijiangDesc.setText("直降优惠");
        }
        tv_shiFu.setText("¥" + format.format(orderPrice));
        tv_yingFuPrice.setText("¥" + format.format(machinePrice));
        // The total saving counts coupons and the discount together, e.g. 300 − 270 shows
        // "-¥30.00元".
        tv_jieShengPrice.setText("-¥" + format.format(machinePrice - orderPrice) + "元");
        // The pay hint names the third-party station, so the attendant knows which scanner or app
        // to use.
        tv_tell_pay.setText("请告诉加油员使用 " + info.getThird_gasstation() + " 扫码付款");
    }

    /**
     * Parses the raw banner JSON; the status code and the list are read under "data", not at the
     * top level.
     */
    @Override
    public void getAdPicture(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            JSONObject data = json.getJSONObject("data");
            if (data.getString("code").equals("0")) {
                JSONArray info = data.getJSONArray("info");
                // Only the first entry is used, and an empty list leaves the banner blank and
                // without a click listener.
                if (info.length() > 0) {
                    JSONObject jsonObject = info.getJSONObject(0);
                    activity_url = jsonObject.getString("url");
                    share_name = jsonObject.getString("share_name");
                    share_desc = jsonObject.getString("share_desc");
                    share_url = jsonObject.getString("share_url");
                    Glide.with(this).load(jsonObject.getString("image")).into(iv_commercial);
                    // The listener reads the fields when it is tapped, so it opens the URL and
                    // share texts stored by the latest response.
                    iv_commercial.setOnClickListener(v -> {
                        Intent intent1 = new Intent();
                        intent1.setClass(GasStationOrderSuccessActivity.this, ActivityWrapActivity.class);
                        intent1.putExtra("openUrl", activity_url);
                        intent1.putExtra("tittle", share_name);
                        intent1.putExtra("description", share_desc);
                        intent1.putExtra("shareOutUrl", share_url);
                        startActivity(intent1);
                    });
                }
            } else {
                // When the code is not "0", the server's message is shown to the user.
                ToastUtil.showLong(GasStationOrderSuccessActivity.this, data.getString("msg"));
            }
        } catch (Exception e) {

        }
        // Runs on both success and failure, so the loading dialog is always closed.
        LoadingView.dismisDialog();
    }
}
