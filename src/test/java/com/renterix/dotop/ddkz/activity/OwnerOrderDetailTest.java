/*
 * Robolectric tests of the owner's order detail screen and of the mail list, run against a backend
 * that each test starts with TestBackend.start() while the shared preferences mark user 1002 as
 * signed in. Each test reads or edits rows of server.db directly, then drives the screens and
 * checks both the views and the stored rows. open() is the usual way into a detail screen: it
 * launches by order id and waits until the order number is filled in, so later asserts see loaded
 * data. device(), order() and find() fetch fixture rows by id.
 */
package com.renterix.dotop.ddkz.activity;

import static com.renterix.dotop.ddkz.activity.OwnerDevicesTest.pick;
import static com.renterix.dotop.ddkz.activity.OwnerDevicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The owner's order detail (grab an open order with a device, call the renter of his order) and the mail list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class OwnerOrderDetailTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // commit() writes synchronously, so the signed-in id is stored before any test body
        // launches a screen.
        app.getSharedPreferences("dd_user", 0).edit().putString("userId", "1002").commit();
    }

    MasterOrderDetailActivity open(int orderId) throws Exception {
        MasterOrderDetailActivity a = (MasterOrderDetailActivity) host.launch(
                new Intent(app, MasterOrderDetailActivity.class).putExtra("order_id", orderId));
        // The detail data arrives asynchronously; polling for a non-empty order number keeps the
        // asserts from reading blank fields.
        host.waitFor(() -> !text(a, R.id.ddbh).isEmpty());
        return a;
    }

    @Test
    public void anOpenOrderIsGrabbedWithAnApprovedDeviceOfItsCategory() throws Exception {
        MasterOrderDetailActivity a = open(9005);
        assertEquals("DD202405039005", text(a, R.id.ddbh));
        assertEquals("即时", text(a, R.id.t1));
        assertEquals("待抢单", text(a, R.id.txt_status));
        assertEquals("内燃叉车", text(a, R.id.ggmc));
        assertEquals("1天", text(a, R.id.sgrq));
        assertEquals(View.GONE, a.findViewById(R.id.phone_rela).getVisibility());

        a.findViewById(R.id.btn_qd).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // his approved forklifts, newest first: 502, 501 (506 was refused)
        pick(1);
        // pick(1) chose the second entry of the list described above, which is why the new bid row
        // must carry device 501.
        host.waitFor(() -> text(a, R.id.txt_status).equals("已抢单"));
        assertEquals("抢单成功，等待用户选择", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.btn_qd).getVisibility());
        // The last row of rentalBids is taken as the bid this grab just added.
        JsonObject bid = OwnerDevicesTest.last(server.db.getAsJsonArray("rentalBids"));
        assertEquals(9005, bid.get("order_id").getAsInt());
        assertEquals(501, bid.get("user_device_id").getAsInt());
        JsonObject note = OwnerDevicesTest.last(server.db.getAsJsonArray("messages"));
        assertEquals("1001", note.get("user_id").getAsString());
        assertTrue(note.get("content").getAsString().contains("9005"));
    }

    @Test
    public void aTruckOrderShowsItsRouteAndAnOrderInProgressTheRenterToCall() throws Exception {
        MasterOrderDetailActivity truck = open(9002);
        assertEquals(View.VISIBLE, truck.findViewById(R.id.ll_hc).getVisibility());
        assertEquals(View.GONE, truck.findViewById(R.id.ll_qt).getVisibility());
        assertEquals("烟台港 东门", text(truck, R.id.qd));
        assertEquals("已线上支付", text(truck, R.id.zfzt));
        assertEquals(View.GONE, truck.findViewById(R.id.phone_rela).getVisibility());

        // Two screens are opened in one test; each is read through its own reference, so the
        // second launch does not disturb the checks on the first.
        MasterOrderDetailActivity mine = open(9003);
        assertEquals("进行中", text(mine, R.id.txt_status));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_qd).getVisibility());
        assertEquals("王先生 13800000001", text(mine, R.id.phone_tv));
        mine.findViewById(R.id.phone_rela).performClick();
        // Pending work runs before host.outside is read, so the dial intent from the click has
        // been recorded.
        host.pump();
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void ordersAndGrabsTheOwnerMayNotHaveAreRefused() throws Exception {
        // his only crane is back under review: the crane order is no longer his to see
        device(503).addProperty("status", 0);
        // Launched directly instead of through open(): the test waits for the refusal toast, not
        // for a filled order number.
        host.launch(new Intent(app, MasterOrderDetailActivity.class).putExtra("order_id", 9006));
        host.waitFor(() -> "无权查看此订单".equals(ShadowToast.getTextOfLatestToast()));

        MasterOrderDetailActivity truck = open(9002);
        // The device row is changed after the screen loaded but before the tap, so only the grab
        // request sees the withdrawn approval.
        device(504).addProperty("status", 0);
        truck.findViewById(R.id.btn_qd).performClick();
        host.waitFor(() -> "没有可接此单的已审核设备".equals(ShadowToast.getTextOfLatestToast()));

        MasterOrderDetailActivity forklift = open(9005);
        // The order's state changes after the screen showed the grab button, so the screen still
        // offers the grab and the refusal comes from the grab request itself.
        order(9005).addProperty("state", 2);
        forklift.findViewById(R.id.btn_qd).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        pick(0);
        host.waitFor(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        // The bid table must still hold two rows, so none of the refused attempts may have added a
        // bid.
        assertEquals(2, server.db.getAsJsonArray("rentalBids").size());
    }

    JsonObject device(int id) {
        return find("rentalDevices", "id", id);
    }

    JsonObject order(int id) {
        return find("rentalOrders", "order_id", id);
    }

    /**
     * Scans the table linearly and compares the key field as an int; the first match wins.
     */
    JsonObject find(String rows, String key, int id) {
        for (com.google.gson.JsonElement e : server.db.getAsJsonArray(rows)) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        // An absent id fails the test with the table name and id instead of returning null.
        throw new AssertionError(rows + " " + id);
    }

    @Test
    public void theMailListShowsUnreadMessagesAndReadingMarksThem() throws Exception {
        MyMailActivity mail = (MyMailActivity) host.launch(new Intent(app, MyMailActivity.class));
        ListView lv = ((PullToRefreshListView) mail.findViewById(R.id.lv_mail)).getRefreshableView();
        // Two rows must be on screen before their views can be read: the first marked unread, the
        // second not.
        host.waitFor(() -> lv.getChildCount() == 2);
        assertEquals("订单消息", text(lv.getChildAt(0), R.id.txt_mail_type));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.img_unread).getVisibility());
        assertEquals("系统消息", text(lv.getChildAt(1), R.id.txt_mail_type));
        assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.img_unread).getVisibility());

        // The last stored message is edited and a pull-to-refresh is started, so the refreshed
        // first row shows the new text and its unread marker is hidden.
        OwnerDevicesTest.last(server.db.getAsJsonArray("messages")).addProperty("content", "新消息");
        ((PullToRefreshListView) mail.findViewById(R.id.lv_mail)).setRefreshing();
        host.waitFor(() -> lv.getChildCount() == 2 && text(lv.getChildAt(0), R.id.txt_mail_content).equals("新消息"));
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.img_unread).getVisibility());
    }
}
