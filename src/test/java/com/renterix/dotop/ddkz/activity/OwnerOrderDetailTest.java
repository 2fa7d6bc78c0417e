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
        app.getSharedPreferences("dd_user", 0).edit().putString("userId", "1001").commit();
    }

    MasterOrderDetailActivity open(int orderId) throws Exception {
        MasterOrderDetailActivity a = (MasterOrderDetailActivity) host.launch(
                new Intent(app, MasterOrderDetailActivity.class).putExtra("order_id", orderId));
        host.waitFor(() -> !text(a, R.id.ddbh).isEmpty());
        return a;
    }

    @Test
    public void anOpenOrderIsGrabbedWithAnApprovedDeviceOfItsCategory() throws Exception {
        MasterOrderDetailActivity a = open(5001);
        assertEquals("ZL5001", text(a, R.id.ddbh));
        assertEquals("即时", text(a, R.id.t1));
        assertEquals("待抢单", text(a, R.id.txt_status));
        assertEquals("310元", text(a, R.id.t3));
        assertEquals("+20", text(a, R.id.t2));
        assertEquals("8小时", text(a, R.id.sgrq));
        assertEquals(View.GONE, a.findViewById(R.id.phone_rela).getVisibility());

        a.findViewById(R.id.btn_qd).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // the owner's approved forklifts, newest first: 106, 101
        pick(1);
        host.waitFor(() -> text(a, R.id.txt_status).equals("已抢单"));
        assertEquals("抢单成功，等待用户选择", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.btn_qd).getVisibility());
        JsonObject order = server.db.getAsJsonArray("rentalOrders").get(0).getAsJsonObject();
        assertEquals(101, order.getAsJsonArray("bids").get(0).getAsJsonObject().get("user_device_id").getAsInt());
        assertTrue(OwnerDevicesTest.last(server.db.getAsJsonArray("messages")).get("content").getAsString().contains("ZL5001"));
    }

    @Test
    public void theOwnersTruckOrderShowsItsRouteAndTheRenterToCall() throws Exception {
        MasterOrderDetailActivity a = open(5006);
        assertEquals("进行中", text(a, R.id.txt_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_hc).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_qt).getVisibility());
        assertEquals("合肥市蜀山区 望江西路100号", text(a, R.id.qd));
        assertEquals("已线上支付", text(a, R.id.zfzt));
        assertEquals(View.GONE, a.findViewById(R.id.btn_qd).getVisibility());
        assertEquals("王先生 13900000002", text(a, R.id.phone_tv));
        a.findViewById(R.id.phone_rela).performClick();
        host.pump();
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    @Test
    public void ordersAndGrabsTheOwnerMayNotHaveAreRefused() throws Exception {
        // another category whose only device of the owner is under review: not his to see
        host.launch(new Intent(app, MasterOrderDetailActivity.class).putExtra("order_id", 5003));
        host.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));

        MasterOrderDetailActivity crane = open(5002);
        server.db.getAsJsonArray("devices").get(1).getAsJsonObject().addProperty("status", 0);
        crane.findViewById(R.id.btn_qd).performClick();
        host.waitFor(() -> "没有可接此单的已审核设备".equals(ShadowToast.getTextOfLatestToast()));

        MasterOrderDetailActivity forklift = open(5001);
        server.db.getAsJsonArray("rentalOrders").get(0).getAsJsonObject().addProperty("state", "taken");
        forklift.findViewById(R.id.btn_qd).performClick();
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        pick(0);
        host.waitFor(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.db.getAsJsonArray("rentalOrders").get(0).getAsJsonObject().getAsJsonArray("bids").size());
    }

    @Test
    public void theMailListShowsUnreadMessagesAndReadingMarksThem() throws Exception {
        MyMailActivity mail = (MyMailActivity) host.launch(new Intent(app, MyMailActivity.class));
        ListView lv = ((PullToRefreshListView) mail.findViewById(R.id.lv_mail)).getRefreshableView();
        host.waitFor(() -> lv.getChildCount() == 2);
        assertEquals("订单消息", text(lv.getChildAt(0), R.id.txt_mail_type));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.img_unread).getVisibility());
        assertEquals("系统消息", text(lv.getChildAt(1), R.id.txt_mail_type));
        assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.img_unread).getVisibility());

        OwnerDevicesTest.last(server.db.getAsJsonArray("messages")).addProperty("content", "新消息");
        ((PullToRefreshListView) mail.findViewById(R.id.lv_mail)).setRefreshing();
        host.waitFor(() -> lv.getChildCount() == 2 && text(lv.getChildAt(0), R.id.txt_mail_content).equals("新消息"));
        assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.img_unread).getVisibility());
    }
}
