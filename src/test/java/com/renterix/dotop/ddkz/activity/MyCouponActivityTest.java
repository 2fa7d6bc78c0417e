/*
 * A single test marks one stored rental coupon as used, opens MyCouponActivity through the base
 * class's host, and reads rows from the pull-to-refresh list's adapter once it exists. It checks
 * the row count and the amount, threshold, validity and name texts of the two rows.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the signed-in user's usable coupons, whatever their threshold. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest extends RenterTestBase {

    @Test
    public void listsTheUsableCoupons() throws Exception {
        // Setting used to 1 on the second stored coupon is what removes it from the rows counted
        // below.
        server.db.getAsJsonArray("rentalCoupons").get(1).getAsJsonObject().addProperty("used", 1);
        MyCouponActivity coupons = (MyCouponActivity) host.launch(to(MyCouponActivity.class));
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.lv_c)).getRefreshableView();
        host.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a new row from the adapter, so the check does not
        // depend on which rows the list has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("50", text(row, R.id.amount));
        assertEquals("满100元可用", text(row, R.id.use_price));
        assertEquals("2024-01-01~2037-01-01", text(row, R.id.txt_time));
        assertEquals("无门槛20元券", text(list.getAdapter().getView(1, null, list), R.id.coupon_name));
    }
}
