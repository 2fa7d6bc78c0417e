/*
 * Tests for OrderListActivty, whose three tab fragments UserOrderOne, UserOrderTwo and
 * UserOrderThree are shown with txt_deal1 to txt_deal3. The helpers find a tab's fragment by class
 * in the fragment manager and read rows from its pull-to-refresh list adapter. The tests cover
 * paging, the timer refresh and its stop when another screen covers the list, the screen each
 * status opens, recovery after a failed first load, row view reuse, and recreation.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.fragment.UserOrderOne;
import com.renterix.dotop.ddkz.fragment.UserOrderThree;
import com.renterix.dotop.ddkz.fragment.UserOrderTwo;
import com.renterix.dotop.ddkz.model.UserOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;

/** Job 1: the renter's orders in three tabs by status, paged, refreshed, each row opening the screen its status leads to. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivtyTest extends RenterTestBase {

    OrderListActivty screen;

    /**
     * Indexes 0 to 2 match the tab order of txt_deal1 to txt_deal3.
     */
    static final Class<?>[] TABS = {UserOrderOne.class, UserOrderTwo.class, UserOrderThree.class};

    /**
     * Returns the first fragment of that tab's class, or null while the tab has never been
     * created.
     */
    Fragment tab(int tab) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (TABS[tab].isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    ListView list(int tab) {
        Fragment f = tab(tab);
        return ((PullToRefreshListView) f.getView().findViewById(R.id.pl_order)).getRefreshableView();
    }

    int rows(int tab) {
        ListView l = list(tab);
        // Returns -1 before the adapter is set, so waitFor conditions comparing counts stay false
        // instead of failing.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    UserOrder row(int tab, int i) {
        return (UserOrder) list(tab).getAdapter().getItem(i);
    }

    @Test
    public void pagesRefreshesAndOpensEachStatusScreen() throws Exception {
        screen = (OrderListActivty) host.launch(to(OrderListActivty.class));
        host.waitFor(() -> rows(0) == 3);
        assertEquals(9006, (int) row(0, 0).getOrder_id());
        assertEquals("等待应答", row(0, 0).getStatus2());

        // pull up: the next page; the 10 s refresh keeps it
        UserOrderOne one = (UserOrderOne) tab(0);
        // Calls the pull-up handler directly with a null view; the handler must not use its
        // argument.
        one.onPullUpToRefresh((PullToRefreshBase<ListView>) null);
        host.waitFor(() -> rows(0) == 4);
        // Eleven seconds of looper time passes the 10 s refresh at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        host.waitFor(() -> true);
        assertEquals(4, rows(0));
        assertEquals("2台设备应答", row(0, 3).getStatus2());

        // a bidding order opens the device choice with the seconds since it was made; a truck order the order screen
        long made = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 08:00:00").getTime();
        tapRow(list(0), 3);
        ChooseMachineryActivity choose = host.top(ChooseMachineryActivity.class);
        assertEquals(9001, choose.getIntent().getIntExtra("order_id", 0));
        long diff = choose.getIntent().getIntExtra("diff", 0);
        // diff is whole seconds since creation, (now − made) / 1000; the 30 s margin allows for
        // the test's own run time.
        assertTrue(Math.abs(diff - (System.currentTimeMillis() - made) / 1000) < 30);
        choose.finish();
        host.pump();
        tapRow(list(0), 2);
        assertEquals(9002, host.top(OrderConfirmActivity.class).getIntent().getIntExtra("order_id", 0));
        host.top().finish();
        host.pump();

        click(R.id.txt_deal2);
        host.waitFor(() -> rows(1) == 1);
        tapRow(list(1), 0);
        assertEquals(9003, host.top(OrderConfirmActivity.class).getIntent().getIntExtra("order_id", 0));
        host.top().finish();
        host.pump();

        click(R.id.txt_deal3);
        host.waitFor(() -> rows(2) == 1);
        assertEquals("已评价", row(2, 0).getStatus2());
        tapRow(list(2), 0);
        assertEquals(9004, host.top(OrderMessageActity.class).getIntent().getIntExtra("order_id", 0));
    }

    @Test
    public void theTimerRefreshesTheFirstPageUntilTheScreenStops() throws Exception {
        screen = (OrderListActivty) host.launch(to(OrderListActivty.class));
        host.waitFor(() -> rows(0) == 3);
        // Taking order 9006 out of the first tab's state shows whether the timer reloads the first
        // page.
        order(9006).addProperty("state", 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.waitFor(() -> row(0, 0).getOrder_id() == 9005);
        assertEquals(3, rows(0));

        // Launching another screen on top stops the order list, so its timer should no longer
        // refresh.
        host.launch(to(MyCouponActivity.class));
        order(9005).addProperty("state", 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Real time is allowed to pass so that any request started anyway could finish before the
        // check.
        Thread.sleep(500);
        host.pump();
        assertEquals(9005, (int) row(0, 0).getOrder_id());
    }

    @Test
    public void aPullUpAfterAFailedFirstLoadShowsTheFirstPage() throws Exception {
        // All three tabs are opened while the backend is down, so every tab's first load fails.
        TestBackend.stopFor(() -> {
            screen = (OrderListActivty) host.launch(to(OrderListActivty.class));
            click(R.id.txt_deal2);
            click(R.id.txt_deal3);
            Thread.sleep(500);
            host.pump();
        });
        int[] ids = {R.id.txt_deal1, R.id.txt_deal2, R.id.txt_deal3};
        for (int t = 0; t < 3; t++) {
            // A pull-up on each tab after the failure must load the first page, not a second one.
            click(ids[t]);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) tab(t)).onPullUpToRefresh(null);
        }
        host.waitFor(() -> rows(0) == 3 && rows(1) == 1 && rows(2) == 1);
        assertEquals(9006, (int) row(0, 0).getOrder_id());
    }

    @Test
    public void aTruckRowShownAgainForAnOrderWithOnePickupHidesTheSecondLine() throws Exception {
        order(9005).addProperty("device_category_id", 1);
        order(9005).addProperty("device_type_id", 11);
        order(9005).addProperty("start_address", "莱山货运停车场");
        // The trailing "|" leaves one pickup, so this truck row should have no second line.
        order(9005).addProperty("end_address", "福山建材物流园|");
        screen = (OrderListActivty) host.launch(to(OrderListActivty.class));
        host.waitFor(() -> rows(0) == 3);
        // Position 2 is a truck row whose second line is visible.
        View truck = list(0).getAdapter().getView(2, null, list(0));
        assertEquals(View.VISIBLE, truck.findViewById(R.id.qd2).getVisibility());
        // Passing that view as convertView for position 1 checks that the adapter reuses it and
        // resets qd2 to GONE, not keeping the VISIBLE left by the other order.
        assertEquals(truck, list(0).getAdapter().getView(1, truck, list(0)));
        assertEquals("莱山货运停车场", text(truck, R.id.qd));
        assertEquals(View.GONE, truck.findViewById(R.id.qd2).getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsOneFragmentForEachTab() throws Exception {
        screen = (OrderListActivty) host.launch(to(OrderListActivty.class));
        host.waitFor(() -> rows(0) == 3);
        click(R.id.txt_deal2);
        host.waitFor(() -> rows(1) == 1);
        // The bottom of the stack is the order list; recreating it rebuilds its fragments from
        // saved state.
        host.stack.get(0).recreate();
        host.pump();
        screen = (OrderListActivty) host.top();
        int tabs = 0, shown = 0;
        // Only tabs one and two are counted, because tab three was never opened; duplicates here
        // would show up as more than two fragments.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof UserOrderOne || f instanceof UserOrderTwo) {
                tabs++;
                shown += f.isHidden() ? 0 : 1;
            }
        }
        assertEquals(2, tabs);
        assertEquals(1, shown);
        assertFalse(tab(0).isHidden());
        host.waitFor(() -> rows(0) == 3);
    }
}
