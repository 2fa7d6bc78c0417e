/*
 * Shows a price breakdown for an order from values passed as Intent extras. onCreate reads every
 * extra into the fields, binds the views through initView, then fills the price_details layout. It
 * first writes the total line, then either the mileage rows (device_type 1) or the rental-time
 * rows (any other type), then the optional tip and long-rental discount rows. The top-right text
 * opens ChargeStandardActivity with the same device_type.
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
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

public class OrderPriceActivity extends AppCompatActivity {

    private TextView txt_rz, txt_rzzk, txt_qb, txt_lc, txt_sc, txt_dd, txt_yh,
            txt_rzjg, txt_rzzkjg, txt_qbjg, txt_lcjg, txt_ddjh, txt_xfjg, txt_yhjg;
    private TextView right_tv;
    /**
     * Each Double is filled from its extra with 0.0 when the extra is missing, so none of them is
     * null once onCreate has read the Intent.
     */
    private Double day_price, month_price, day_discount, start_price, start_num, out_price, out_num, order_price, coupon_price, order_tip;
    private String day_num;
    private Integer month_num, device_type;
    private RelativeLayout rl_rz, rl_rzzk, rl_qb, rl_lc, rl_yx, rl_dd, rl_zltime, rl_xf, rl_lcc;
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
                intent.setClass(OrderPriceActivity.this, ChargeStandardActivity.class);
                // device_type is read when the click happens, after onCreate has assigned it from
                // the Intent, not when the listener is created.
                intent.putExtra("device_type", device_type);
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        day_price = intent.getDoubleExtra("day_price", 0.0);
        // day_num is the only string extra and is null when absent; it is passed unchanged to
        // txt_sc in the non-mileage branch.
        day_num = intent.getStringExtra("day_num");
        month_price = intent.getDoubleExtra("month_price", 0.0);
        month_num = intent.getIntExtra("month_num", 0);
        day_discount = intent.getDoubleExtra("day_discount", 0.0);
        start_price = intent.getDoubleExtra("start_price", 0.0);
        start_num = intent.getDoubleExtra("start_num", 0.0);
        out_price = intent.getDoubleExtra("out_price", 0.0);
        out_num = intent.getDoubleExtra("out_num", 0.0);
        // A missing device_type defaults to 1, which selects the mileage rows below.
        device_type = intent.getIntExtra("device_type", 1);
        order_price = intent.getDoubleExtra("order_price", 0.0);
        coupon_price = intent.getDoubleExtra("coupon_price", 0.0);
        order_tip = intent.getDoubleExtra("order_tip", 0.0);

        //设置id
        initView();
        // The payable total is the order price minus the coupon price, e.g. 30.0 - 5.0 shows
        // "25.0".
        Double zj = order_price - coupon_price;
        txt_zj.setText(zj.toString());
        txt_ddjh.setText(order_price.toString() + "元");
        txt_yhjg.setText(coupon_price.toString() + "元");

        if (device_type == 1) {
            rl_rzzk.setVisibility(View.GONE);
            rl_rz.setVisibility(View.GONE);
            rl_zltime.setVisibility(View.GONE);
            txt_qbjg.setText(start_price.toString() + "元");
            txt_lcjg.setText(out_price.toString() + "元");
            txt_lc.setText(out_num.toString());
            txt_qb.setText(start_num.toString());
            // Distance adds the start and extra kilometres and truncates to a whole number, e.g.
            // 3.0 + 2.7 shows "5公里".
            int ddlc = (int) (out_num + start_num);
            txt_ddlc.setText(String.valueOf(ddlc) + "公里");
        } else {
            rl_lcc.setVisibility(View.GONE);
            rl_rz.setVisibility(View.GONE);
            rl_qb.setVisibility(View.GONE);
            rl_lc.setVisibility(View.GONE);
            txt_rzjg.setText(day_price.toString() + "元");
            txt_rzzkjg.setText(day_discount.toString());
            txt_sc.setText(day_num);
        }
        // The tip row is made visible only when a positive tip was passed; otherwise it keeps the
        // visibility set in the layout.
        if (order_tip > 0) {
            rl_xf.setVisibility(View.VISIBLE);
            txt_xfjg.setText(order_tip.toString() + "元");
        }
        // Only a positive discount rewrites the discount label and amount. The label shows the
        // factor times ten, e.g. 0.8 displays "长租优惠（8.0折）". The amount saved is day_price
        // minus the discounted price, as in PriceDetailsActivity, e.g. 50.0 - 50.0 × 0.8 gives "10.0元".
        if (day_discount > 0) {
            txt_rzzk.setText("长租优惠（" + day_discount * 10 + "折）");
            Double dd = day_price - day_price * day_discount;

            if (day_discount == 0) {
                txt_rzzkjg.setText("0元");
            } else {
                txt_rzzkjg.setText(dd.toString() + "元");
            }
        }
    }

    /**
     * Looks up every row and text view of price_details; txt_ddlc is bound to the txt_ddlcc id.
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
        rl_xf = (RelativeLayout) findViewById(R.id.rl_xf);
        txt_xfjg = (TextView) findViewById(R.id.txt_xfjg);
        rl_lcc = (RelativeLayout) findViewById(R.id.rl_lcc);
        txt_ddlc = (TextView) findViewById(R.id.txt_ddlcc);
    }
}
