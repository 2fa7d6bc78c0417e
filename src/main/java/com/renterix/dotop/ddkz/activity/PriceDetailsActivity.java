/*
 * Shows the price breakdown of the order held in the application-wide OrderPrice rather than in
 * Intent extras. onCreate reads that object, takes its type as device_type and binds the views
 * through initView. It then fills either the mileage rows (type 1) or the daily-rental rows in the
 * same price_details layout that OrderPriceActivity uses. The top-right text opens
 * ChargeStandardActivity with the current device_type.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.OrderPrice;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

public class PriceDetailsActivity extends AppCompatActivity {

    private TextView txt_rz, txt_rzzk, txt_qb, txt_lc, txt_sc, txt_dd, txt_yh,
            txt_rzjg, txt_rzzkjg, txt_qbjg, txt_lcjg, txt_ddjh, txt_yhjg, txt_zltime;
    private TextView right_tv;
    /**
     * Starts at 0 and is replaced by the order's type in onCreate; clicks on right_tv read it at
     * click time.
     */
    private Integer device_type = 0;
    private RelativeLayout rl_rz, rl_rzzk, rl_qb, rl_lc, rl_yx, rl_dd, rl_zltime, rl_lcc;
    private TextView txt_zj, txt_ddlc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.price_details);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rluser_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView txt_top = (TextView) findViewById(R.id.txt_top);
        txt_top.setText("价格明细");
        //充电标准跳转
        right_tv = (TextView) findViewById(R.id.right_tv);
        right_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PriceDetailsActivity.this, ChargeStandardActivity.class);
                intent.putExtra("device_type", device_type);
                startActivity(intent);
            }
        });
        // Requires that an OrderPrice has already been stored on MyApplication before this screen
        // is created.
        OrderPrice orderPrice = MyApplication.getInstance().getOrderPrice();
        device_type = orderPrice.getType();
        //设置id
        initView();
        // The coupon price is cut to its int part before it is subtracted, e.g. an order of 30.0
        // with a 5.0 coupon shows "25.0".
        Double zj = orderPrice.getOrder_price() - orderPrice.getCoupons_price().intValue();
        txt_zj.setText(zj.toString());
        txt_yhjg.setText(orderPrice.getCoupons_price().toString() + "元");

        if (device_type == 1) {
            rl_rzzk.setVisibility(View.GONE);
            rl_zltime.setVisibility(View.GONE);
            rl_rz.setVisibility(View.GONE);
            // Whole kilometres are the start plus the extra distance, truncated, e.g. 2.0 + 1.6
            // gives 3.
            int ddlc = (int) (orderPrice.getOut_num() + orderPrice.getStart_num());
            txt_qbjg.setText(orderPrice.getStart_price().toString() + "元");
            txt_lcjg.setText(orderPrice.getOut_price().toString() + "元");
            txt_lc.setText(orderPrice.getOut_num().toString());
            txt_qb.setText(orderPrice.getStart_num().toString());
            // In this branch the order line shows the full order price, while the other branch
            // shows the daily price there.
            txt_ddjh.setText(orderPrice.getOrder_price().toString() + "元");
            txt_ddlc.setText(String.valueOf(ddlc) + "公里");
        } else {
            rl_lcc.setVisibility(View.GONE);
            rl_rz.setVisibility(View.GONE);
            rl_qb.setVisibility(View.GONE);
            rl_lc.setVisibility(View.GONE);
            // The label shows the factor times ten, e.g. 0.9 gives "长租优惠(9.0折)".
            txt_rzzk.setText("长租优惠" + "(" + orderPrice.getDay_discount() * 10 + "折" + ")");
            // The amount saved is the daily price minus the discounted price, e.g. 100.0 - 100.0 ×
            // 0.9 = 10.0; a zero factor shows "0元" instead.
            Double dd = orderPrice.getDay_price() - orderPrice.getDay_price() * orderPrice.getDay_discount();

            if (orderPrice.getDay_discount() == 0) {
                txt_rzzkjg.setText("0元");
            } else {
                txt_rzzkjg.setText(dd.toString() + "元");
            }

            txt_ddjh.setText(orderPrice.getDay_price().toString() + "元");
            txt_sc.setText(orderPrice.getDay_num());

        }
    }

    /**
     * Performs the same view lookups as OrderPriceActivity minus the tip row, and must run before
     * any view field is used.
     */
    private void initView() {
        txt_zj = (TextView) findViewById(R.id.txt_zj);
        rl_rz = (RelativeLayout) findViewById(R.id.rl_rz);
        txt_rz = (TextView) findViewById(R.id.txt_rz);
        txt_rzjg = (TextView) findViewById(R.id.txt_rzjg);
        rl_rzzk = (RelativeLayout) findViewById(R.id.rl_rzzk);
        txt_rzzk = (TextView) findViewById(R.id.txt_rzzk);
        txt_rzzkjg = (TextView) findViewById(R.id.txt_rzzkjg);
        rl_qb = (RelativeLayout) findViewById(R.id.rl_qb);
        txt_qb = (TextView) findViewById(R.id.txt_qb);
        txt_qbjg = (TextView) findViewById(R.id.txt_qbjg);
        rl_lc = (RelativeLayout) findViewById(R.id.rl_lc);
        txt_lc = (TextView) findViewById(R.id.txt_lc);
        txt_lcjg = (TextView) findViewById(R.id.txt_lcjg);
        rl_dd = (RelativeLayout) findViewById(R.id.rl_dd);
        txt_dd = (TextView) findViewById(R.id.txt_dd);
        txt_ddjh = (TextView) findViewById(R.id.txt_ddjh);
        rl_yx = (RelativeLayout) findViewById(R.id.rl_yx);
        txt_yh = (TextView) findViewById(R.id.txt_yh);
        txt_yhjg = (TextView) findViewById(R.id.txt_yhjg);
        txt_sc = (TextView) findViewById(R.id.txt_sc);
        rl_zltime = (RelativeLayout) findViewById(R.id.rl_zltime);
        rl_lcc = (RelativeLayout) findViewById(R.id.rl_lcc);
        txt_ddlc = (TextView) findViewById(R.id.txt_ddlcc);
    }


}
