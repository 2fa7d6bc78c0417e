/*
 * Robolectric tests of wallet recharge: the signed-in user is 1001, and the backend's payment
 * array is copied as JSON text into the preferences the pay dialog reads its methods from. One
 * test walks the whole flow: the package list with its preselected package, switching package, the
 * pay dialog, a refused wallet payment, then WeChat and Alipay orders checked in server.db's
 * recharges table. The other stops the backend during a pay tap and checks that the spinner dialog
 * is closed.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Wallet recharge: packages, the pay dialog with the stored payment methods, the order, then WeChat or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        // The payment array is stored as a JSON string under base_payment; the dialog built later
        // lists these methods, five options as asserted below.
        app.getSharedPreferences("dd_paymeny", Context.MODE_PRIVATE).edit()
                .putString("base_payment", server.db.getAsJsonArray("payment").toString()).commit();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargesAPackageThroughWeChatOrAlipay() throws Exception {
        RechargeActivity screen = (RechargeActivity) host.launch(new Intent(app, RechargeActivity.class));
        // Polls the activity's package list until all three packages have loaded.
        host.waitFor(() -> screen.rechargeDataList.size() == 3);
        RecyclerView list = screen.findViewById(R.id.rv_recharge);
        // Lets the RecyclerView lay out its rows so getChildAt returns views.
        host.pump();
        assertEquals("100元", text(list.getChildAt(0), R.id.tv_discount_price));
        assertEquals("500元", text(list.getChildAt(2), R.id.tv_discount_price));
        // the time-limited package is picked and marked on the first showing
        assertEquals("限时充200送20元券", text(screen.getWindow().getDecorView(), R.id.tv_youHuiQuan));
        // Flag 1 marks the selected package, here the one at index 1.
        assertEquals(1, screen.rechargeDataList.get(1).getFlag());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_isClick).getVisibility());
        // Advances the main looper's clock by half a second, so work posted with a delay up to
        // that runs before the ll_TextView check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("10元加油券*2张", ((TextView) ((LinearLayout) screen.findViewById(R.id.ll_TextView)).getChildAt(0)).getText());

        list.getChildAt(0).findViewById(R.id.rl_recharge).performClick();
        host.pump();
        assertEquals("充100送5元券", text(screen.getWindow().getDecorView(), R.id.tv_youHuiQuan));
        // Choosing row 0 moves the selection, so row 1's marker is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_isClick).getVisibility());

        screen.findViewById(R.id.tv_goChongZhi).performClick();
        host.pump();
        // The pay dialog lives in its own window, so it is searched across windows rather than in
        // the activity's view tree.
        RadioGroup methods = (RadioGroup) Host.findInWindows(R.id.radioGroupID);
        assertEquals(5, methods.getChildCount());
        assertEquals("微信支付", text(methods.getChildAt(1), R.id.txt_zf));
        // The dialog shows the chosen package's price as a decimal, 100 shown as 100.0.
        assertEquals("100.0", text(methods.getRootView(), R.id.txt_price));

        // the first method, the wallet, cannot pay a recharge
        methods.getChildAt(0).performClick();
        Host.findInWindows(R.id.btn_qzf).performClick();
        host.waitFor(() -> "该支付方式不能充值".equals(ShadowToast.getTextOfLatestToast()));

        methods.getChildAt(1).performClick();
        Host.findInWindows(R.id.btn_qzf).performClick();
        // The WeChat path is known to have run once the application-wide pay type reads
        // create_rechangeOrder.
        host.waitFor(() -> "create_rechangeOrder".equals(MyApplication.getInstance().getWxzf_type()));
        JsonObject order = server.db.getAsJsonArray("recharges").get(0).getAsJsonObject();
        assertEquals("wechat", order.get("type").getAsString());
        assertEquals("100", order.get("order_price").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());
        // WeChat's SDK got the pay request and, with no WeChat on this device, declined it
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendReq")));

        // Lets a second pass before the next pay tap, the same gap RenterTestBase.click keeps
        // between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        methods.getChildAt(2).performClick();
        Host.findInWindows(R.id.btn_qzf).performClick();
        host.waitFor(() -> "请先安装支付宝".equals(ShadowToast.getTextOfLatestToast()));
        // The Alipay attempt also stored an order, as the second recharge row.
        assertEquals("alipay", server.db.getAsJsonArray("recharges").get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void aNetworkFailureOnPayClosesTheSpinnerWithAMessage() throws Exception {
        RechargeActivity screen = (RechargeActivity) host.launch(new Intent(app, RechargeActivity.class));
        host.waitFor(() -> screen.rechargeDataList.size() == 3);
        screen.findViewById(R.id.tv_goChongZhi).performClick();
        host.pump();
        RadioGroup methods = (RadioGroup) Host.findInWindows(R.id.radioGroupID);
        methods.getChildAt(1).performClick();
        // The backend is down only while the block runs, so the pay request fails with a network
        // error.
        TestBackend.stopFor(() -> {
            Host.findInWindows(R.id.btn_qzf).performClick();
            host.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failure the latest dialog, the spinner, must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
