/*
 * Launches the finished-order details screen twice from string extras alone, with no backend, and
 * checks how the screen formats them. The second launch reuses the same intent with only the
 * coupon changed to 0. tv_coupon_price matches machine price minus order price minus coupon: 200 −
 * 180 − 10 gives 10.00, and 200 − 180 − 0 gives 20.00.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A finished order's details, from the extras it is started with. */
@RunWith(RobolectricTestRunner.class)
public class GreaseOrderListDatailsActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    Host host = new Host();

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aFinishedOrderShowsItsDetailsFromTheExtras() throws Exception {
        Intent intent = new Intent(app, GreaseOrderListDatailsActivity.class).putExtra("order_price", "180")
                .putExtra("dd_price", "6.9").putExtra("yz_price", "7.2").putExtra("machine_price", "200")
                .putExtra("gasstation_name", "钉铛加油站(芝罘店)").putExtra("order_no", "DD2024001")
                .putExtra("gunAndGreaseNum", "3号枪/92#").putExtra("oil_liters", "28.99").putExtra("coupon_price", "10");
        // The window's decor view is used as the root so that one text helper serves every lookup.
        View page = host.launch(intent).getWindow().getDecorView();
        assertEquals("钉铛加油站(芝罘店)", text(page, R.id.tv_greaseName));
        assertEquals("已完成", text(page, R.id.tv_isOKState));
        assertEquals("DD2024001", text(page, R.id.tv_orderNum));
        assertEquals("3号枪/92#", text(page, R.id.tv_gunAndGoods));
        assertEquals("¥200.0", text(page, R.id.tv_jiXianJinE));
        assertEquals("180.0", text(page, R.id.tv_order_price));
        // A coupon of 10 shows as a deduction, while the second launch with 0 shows the not-used
        // label instead.
        assertEquals("-¥10.0", text(page, R.id.tv_isByYouHuiQuan));
        assertEquals("-¥10.00", text(page, R.id.tv_coupon_price));

        // putExtra changes the same intent, so every other extra stays as in the first launch.
        page = host.launch(intent.putExtra("coupon_price", "0")).getWindow().getDecorView();
        assertEquals("未使用", text(page, R.id.tv_isByYouHuiQuan));
        assertEquals("-¥20.00", text(page, R.id.tv_coupon_price));
    }
}
