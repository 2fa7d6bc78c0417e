/*
 * Shows the details of a completed fuel order using values passed as Intent extras, without
 * fetching anything. onCreate binds the views, fills them in initData, then registers the back
 * row, whose tap closes the screen.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;

import java.text.DecimalFormat;

public class GreaseOrderListDatailsActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout rla_back;
    TextView user_top_txt;

    TextView tv_greaseName;
    TextView tv_isOKState;
    TextView tv_orderNum;
    TextView tv_gunAndGoods;
    TextView tv_jiXianJinE;
    TextView tv_isByYouHuiQuan;
    TextView tv_coupon_price;
    TextView tv_order_price;

    /**
     * Two decimal places, used only for the discount line; the other prices show Float's default
     * text.
     */
    DecimalFormat format = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grease_order_list_datails);
        initView();
        initData();
        setListener();
    }

    private void setListener() {

        rla_back.setOnClickListener(this);
    }

    private void initData() {

        user_top_txt.setText("订单详情");


        Intent intent = getIntent();
        // Each parsed extra must be present and numeric; Float.parseFloat throws on null or other
        // text, and then the screen fails to open.
        float order_price = Float.parseFloat(intent.getStringExtra("order_price"));
        float dd_price = Float.parseFloat(intent.getStringExtra("dd_price"));
        float yz_price = Float.parseFloat(intent.getStringExtra("yz_price"));
        float machine_price = Float.parseFloat(intent.getStringExtra("machine_price"));     //加油金额

        tv_greaseName.setText(intent.getStringExtra("gasstation_name"));
        tv_orderNum.setText(intent.getStringExtra("order_no"));
        // The status text is fixed; no extra sets it.
        tv_isOKState.setText("已完成");
        tv_gunAndGoods.setText(intent.getStringExtra("gunAndGreaseNum"));

        tv_order_price.setText(""+order_price);


        float oil_liters = Float.parseFloat(intent.getStringExtra("oil_liters"));
        float coupon_price = Float.parseFloat(intent.getStringExtra("coupon_price"));

        float between =machine_price -  order_price;  //机显金额与订单金额的差值

        // A zero coupon_price shows the not-used label; otherwise the raw float follows "-¥", so
        // 10 gives "-¥10.0".
        String couponStr = coupon_price == 0 ? "未使用" : ("-¥" + coupon_price);

        // The coupon is subtracted from the difference, so tv_coupon_price shows only the part the
        // coupon does not cover. With machine_price 200, order_price 180 and coupon_price 10,
        // between is 20 - 10 = 10, shown as "-¥10.00".
        if (coupon_price != 0) {
            between -= coupon_price;
        }
        tv_coupon_price.setText("-¥"+format.format(between));
        tv_isByYouHuiQuan.setText(couponStr);

        tv_jiXianJinE.setText("¥" + machine_price);
    }

    private void initView() {

        rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        user_top_txt = (TextView) findViewById(R.id.user_top_txt);

        tv_greaseName = (TextView) findViewById(R.id.tv_greaseName);
        tv_isOKState = (TextView) findViewById(R.id.tv_isOKState);
        tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
        tv_gunAndGoods = (TextView) findViewById(R.id.tv_gunAndGoods);
        tv_jiXianJinE = (TextView) findViewById(R.id.tv_jiXianJinE);
        tv_isByYouHuiQuan = (TextView) findViewById(R.id.tv_isByYouHuiQuan);
        tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rla_back:
                finish();
                break;

            default:
                break;
        }
    }
}
