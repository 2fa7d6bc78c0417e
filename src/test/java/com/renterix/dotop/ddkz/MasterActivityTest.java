/*
 * Runs MasterActivity, the owner's home, under Robolectric against a local test backend with user
 * 1002 in prefs. It checks the order tabs, paging, the ten-second refresh, row recycling,
 * rotation, the update offer, the bell, the slide menu and the settings. The tall h1280dp screen
 * lets every row of a page be laid out at once, except in the test that asks for a shorter screen
 * to force recycling. launch waits for rows. list finds whichever tab is visible in
 * fragment_container and returns its inner ListView. pull returns the container's fragment as the
 * refresh listener: pull-up pages on and pull-down reloads. Screens outside this area are checked
 * only by the intent that asked returns.
 */
package com.renterix.dotop.ddkz;

import static com.renterix.dotop.ddkz.activity.OwnerDevicesTest.idle;
import static com.renterix.dotop.ddkz.activity.OwnerDevicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.activity.InvitePrizesActivity;
import com.renterix.dotop.ddkz.activity.LoginActivity;
import com.renterix.dotop.ddkz.activity.MasterOrderDetailActivity;
import com.renterix.dotop.ddkz.activity.MyEquipmentActivity;
import com.renterix.dotop.ddkz.activity.MyMailActivity;
import com.renterix.dotop.ddkz.activity.MyWalletActivity;
import com.renterix.dotop.ddkz.activity.OpinionActivity;
import com.renterix.dotop.ddkz.activity.OrderMessageActity;
import com.renterix.dotop.ddkz.activity.SetActivity;
import com.renterix.dotop.ddkz.activity.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/** The owner's home: the update check, the three order tabs, the bell, the slide menu and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class MasterActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Every test starts signed in as 1002. commit writes this before any launch reads it.
        prefs().edit().putString("userId", "1002").commit();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("dd_user", 0);
    }

    MasterActivity launch() throws Exception {
        MasterActivity m = (MasterActivity) host.launch(new Intent(app, MasterActivity.class));
        // Rows only exist once the orders have arrived and been laid out, so this waits for the
        // first one.
        host.waitFor(() -> list(m).getChildCount() > 0);
        return m;
    }

    /** The order list of the tab shown. */
    static ListView list(MasterActivity m) {
        ViewGroup tabs = m.findViewById(R.id.fragment_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs live side by side in fragment_container, and hidden ones are not VISIBLE, so
            // the first visible child is the tab on screen.
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((PullToRefreshListView) tabs.getChildAt(i).findViewById(R.id.pl_order)).getRefreshableView();
            }
        }
        // An AssertionError makes a missing tab fail the test instead of returning null.
        throw new AssertionError("no tab shown");
    }

    /** The first tab, as a pull at its list's edge calls it. */
    @SuppressWarnings("unchecked")
    static PullToRefreshBase.OnRefreshListener2<ListView> pull(MasterActivity m) {
        // The cast is unchecked, so it only works while the fragment in the container implements
        // OnRefreshListener2. It uses the framework FragmentManager.
        return (PullToRefreshBase.OnRefreshListener2<ListView>) m.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The screen the app asked for, taken before the host starts it (screens of other areas: only the intent). */
    Intent asked() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the next intent asked for.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theTabsListTheOwnersOrdersByStatusPageOnAndOpenTheirDetail() throws Exception {
        MasterActivity m = launch();
        // With the backend's default update record, no alert dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Opening the owner's home stores role_type 2.
        assertEquals(2, prefs().getInt("role_type", 0));
        ListView lv = list(m);
        // The first page shows three rows.
        assertEquals(3, lv.getChildCount());
        // open orders of the categories he has approved devices for, and those he grabbed, newest first
        assertEquals("待抢单", text(lv.getChildAt(0), R.id.t2));
        assertEquals("预约", text(lv.getChildAt(0), R.id.t1));
        View truck = lv.getChildAt(2);
        assertEquals("烟台港", text(truck, R.id.qd));
        assertEquals("东门", text(truck, R.id.qd2));
        // The truck row holds two entries in ll_hc2.
        assertEquals(2, ((ViewGroup) truck.findViewById(R.id.ll_hc2)).getChildCount());
        // The first tab's button starts out selected.
        assertTrue(m.findViewById(R.id.txt_deal1).isSelected());

        // Pull-up loads the next page and adds a fourth row: a grabbed order still waiting for the
        // user to choose.
        pull(m).onPullUpToRefresh(null);
        host.waitFor(() -> lv.getChildCount() == 4);
        assertEquals("已抢单", text(lv.getChildAt(3), R.id.t2));
        assertEquals("等待用户选择", text(lv.getChildAt(3), R.id.ddts));
        lv.performItemClick(lv.getChildAt(3), 3, 3);
        host.pump();
        // Clicking position 3 opens the detail screen for order 9001.
        assertEquals(9001, host.top(MasterOrderDetailActivity.class).getIntent().getIntExtra("order_id", 0));
        host.top().finish();
        host.pump();

        // The second tab lists one in-progress order, and the third tab lists one completed order.
        m.findViewById(R.id.txt_deal2).performClick();
        host.waitFor(() -> list(m).getChildCount() == 1 && text(list(m).getChildAt(0), R.id.t2).equals("进行中"));

        m.findViewById(R.id.txt_deal3).performClick();
        host.waitFor(() -> list(m).getChildCount() == 1 && text(list(m).getChildAt(0), R.id.t2).equals("已完成"));
        list(m).performItemClick(list(m).getChildAt(0), 0, 0);
        // A completed order opens OrderMessageActity, not the detail screen. It is read with asked
        // so that screen never starts.
        Intent detail = asked();
        assertEquals(OrderMessageActity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9004, detail.getIntExtra("order_id", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theListRefreshesEveryTenSecondsKeepsLoadedPagesAndStopsWhenTheScreenCloses() throws Exception {
        MasterActivity m = launch();
        ListView lv = list(m);
        // A bid on order 9006 from device 503 turns the top open order into a grabbed one on the
        // next refresh.
        JsonObject bid = new JsonObject();
        bid.addProperty("order_id", 9006);
        bid.addProperty("user_device_id", 503);
        server.db.getAsJsonArray("rentalBids").add(bid);
        // Lets ten seconds pass so the timed refresh runs and picks up the new bid.
        idle(10);
        host.waitFor(() -> text(lv.getChildAt(0), R.id.t2).equals("已抢单"));

        // After paging to four rows, the next timed refresh still shows four, not just the first
        // page.
        pull(m).onPullUpToRefresh(null);
        host.waitFor(() -> lv.getAdapter().getCount() == 4);
        idle(10);
        host.pump();
        assertEquals(4, lv.getAdapter().getCount());

        // count the list requests from here on
        java.lang.reflect.Field f = BackendServer.class.getDeclaredField("services");
        f.setAccessible(true);
        BackendServer.Service real = ((java.util.Map<String, BackendServer.Service>) f.get(server)).get("GetOrderListEx");
        AtomicInteger calls = new AtomicInteger();
        // The wrapper counts each call and then delegates, so the answers stay the same.
        server.register("GetOrderListEx", p -> {
            calls.incrementAndGet();
            return real.handle(p);
        });
        try {
            // Pull-down reloads from the first page and drops back to three rows. That is call
            // one, and the timed refresh ten seconds later is call two.
            pull(m).onPullDownToRefresh(null);
            host.waitFor(() -> lv.getAdapter().getCount() == 3);
            idle(10);
            host.waitFor(() -> calls.get() == 2);
            // After the screen finishes, thirty more simulated seconds and a short real wait for
            // any request already in flight must add no call.
            m.finish();
            host.pump();
            idle(30);
            Thread.sleep(300);
            assertEquals(2, calls.get());
        } finally {
            // Put back in finally so a failed assertion still leaves the real handler in place.
            server.register("GetOrderListEx", real);
        }
    }

    @Test
    @Config(qualifiers = "h480dp")
    public void aRecycledTruckRowShowsOnlyItsOwnStartAddress() throws Exception {
        // the newest open order a truck from 烟台港|东门, the truck order 9002 further down from 烟台港 alone
        JsonObject truck = null;
        // Finds order 9002. If it were missing, truck would stay null and deepCopy would throw.
        for (JsonElement e : server.db.getAsJsonArray("rentalOrders")) {
            if (e.getAsJsonObject().get("order_id").getAsInt() == 9002) {
                truck = e.getAsJsonObject();
            }
        }
        // Copied before the edit, so the new 9008, the newest and first in the list, keeps the
        // two-part address while 9002 keeps only its first part.
        JsonObject newest = truck.deepCopy();
        newest.addProperty("order_id", 9008);
        server.db.getAsJsonArray("rentalOrders").add(newest);
        truck.addProperty("start_address", "烟台港");
        MasterActivity m = launch();
        ListView lv = list(m);
        // The newest row shows the second part of its address in qd2.
        assertEquals("东门", text(lv.getChildAt(0), R.id.qd2));
        pull(m).onPullUpToRefresh(null);
        host.waitFor(() -> lv.getAdapter().getCount() == 5);
        // scrolling down as a finger does, the first row's view is taken again for 9002
        View first = lv.getChildAt(0);
        // Scrolls 50 px at a time, with at most 100 steps, until position 3 is on screen. The
        // h480dp screen makes the rows scroll off and get reused.
        for (int i = 0; i < 100 && lv.getLastVisiblePosition() < 3; i++) {
            lv.scrollListBy(50);
            host.pump();
        }
        // Turns list position 3 into a child index by subtracting the first visible position.
        View row = lv.getChildAt(3 - lv.getFirstVisiblePosition());
        // The same view object shows the row was reused. qd2 must then be GONE, not still showing
        // 东门.
        assertSame(first, row);
        assertEquals("烟台港", text(row, R.id.qd));
        assertEquals(View.GONE, row.findViewById(R.id.qd2).getVisibility());
    }

    @Test
    public void afterARotationEachTabIsShownOnce() throws Exception {
        MasterActivity m = launch();
        m.findViewById(R.id.txt_deal2).performClick();
        host.waitFor(() -> list(m).getChildCount() == 1);
        // recreate on the bottom screen stands in for a rotation, and host.top() is the new
        // instance.
        host.stack.get(0).recreate();
        MasterActivity again = (MasterActivity) host.top();
        host.waitFor(() -> list(again).getChildCount() > 0);
        // the two tabs opened come back, the first one shown, and no third is laid over them
        ViewGroup tabs = again.findViewById(R.id.fragment_container);
        // Only the two tabs that were opened are restored, and no extra fragment is added on top
        // of them.
        assertEquals(2, tabs.getChildCount());
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals("待抢单", text(list(again).getChildAt(0), R.id.t2));
        // Switching back to tab two reuses its restored fragment, so the container still has two
        // children.
        again.findViewById(R.id.txt_deal2).performClick();
        host.waitFor(() -> list(again).getChildCount() == 1 && text(list(again).getChildAt(0), R.id.t2).equals("进行中"));
        assertEquals(2, tabs.getChildCount());
    }

    @Test
    public void aNewerVersionIsOfferedAndAnApkOfAnotherSignerIsNotInstalled() throws Exception {
        // A backend version of 1.1 brings up the offer. After the download, the APK is not
        // installed: a failure toast shows and MasterActivity stays on top.
        server.db.getAsJsonObject("appUpdate").addProperty("version", "1.1");
        host.launch(new Intent(app, MasterActivity.class));
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本,请去更新.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> "安装失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.top() instanceof MasterActivity);
    }

    @Test
    public void theBellAndTheMenuOpenTheirScreensAndSwitchToUserGoesHome() throws Exception {
        MasterActivity m = launch();
        // The bell opens MyMailActivity.
        m.findViewById(R.id.img_remind).performClick();
        host.pump();
        assertTrue(host.top() instanceof MyMailActivity);
        host.top().finish();
        host.pump();

        // rl_user opens the slide menu, and order_record closes it again.
        m.findViewById(R.id.rl_user).performClick();
        assertTrue(m.findViewById(R.id.my_wallet).isShown());
        m.findViewById(R.id.order_record).performClick();
        assertFalse(m.findViewById(R.id.my_wallet).isShown());

        // Parallel arrays: each menu item and the screen it asks for. They are taken with asked,
        // so those screens never start.
        int[] items = {R.id.my_wallet, R.id.invite_prizes, R.id.service_center, R.id.tologin};
        Class<?>[] screens = {MyWalletActivity.class, InvitePrizesActivity.class, OpinionActivity.class, UserActivity.class};
        for (int i = 0; i < items.length; i++) {
            m.findViewById(items[i]).performClick();
            Intent intent = asked();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (items[i] == R.id.tologin) {
                // The tologin item passes role_type 2 to UserActivity.
                assertEquals(2, intent.getIntExtra("role_type", 0));
            }
        }
        // My equipment is started by the host and then finished.
        m.findViewById(R.id.my_equipment).performClick();
        host.pump();
        assertTrue(host.top() instanceof MyEquipmentActivity);
        host.top().finish();
        host.pump();

        // Switching user leaves MainActivity alone on the stack and stores role_type 1.
        m.findViewById(R.id.switch_user).performClick();
        host.pump();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, host.stack.size());
        assertEquals(1, prefs().getInt("role_type", 0));
    }

    @Test
    public void theSettingsShowTheOwnerSideAndSigningOutClosesEverything() throws Exception {
        MasterActivity m = launch();
        m.findViewById(R.id.rl_user).performClick();
        m.findViewById(R.id.img_set).performClick();
        host.pump();
        SetActivity set = host.top(SetActivity.class);
        // The settings screen shows the owner role text 车主.
        assertEquals("车主", text(set.getWindow().getDecorView(), R.id.txt_role));
        // Logging out leaves only LoginActivity open and removes userId from prefs.
        set.findViewById(R.id.btn_logout).performClick();
        host.pump();
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(1, host.stack.size());
        assertFalse(prefs().contains("userId"));
    }
}
