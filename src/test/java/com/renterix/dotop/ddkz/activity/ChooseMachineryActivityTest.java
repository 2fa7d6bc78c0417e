/*
 * Robolectric tests that drive the device-choice flow through the shared Host from RenterTestBase.
 * Each test launches a screen with order extras and waits on the Host until the fake backend's
 * reply reaches the views. It then taps views and checks both the screen and the server-side order
 * record read through order(id). Order 9001 starts in state 1 with two bidding devices, and some
 * tests change its state on the server before a tap so the server refuses. Order 9005 has no bids,
 * so its screen shows the tip panel, and the tip and menu tests use it.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Job 2: the devices bidding on an order, choosing one, a tip paid with WeChat, cancelling and feedback. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMachineryActivityTest extends RenterTestBase {

    /**
     * Starts the bid list for an order; diff is the number of seconds the elapsed-time label
     * counts on from, as the first test's single tick shows.
     */
    ChooseMachineryActivity open(int order, int diff) throws Exception {
        return (ChooseMachineryActivity) host.launch(to(ChooseMachineryActivity.class).putExtra("order_id", order).putExtra("diff", diff));
    }

    /**
     * The id belongs to a pull-to-refresh wrapper, and the rows and adapter live on the inner
     * ListView it returns.
     */
    ListView devices(ChooseMachineryActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pl_order)).getRefreshableView();
    }

    @Test
    public void aBiddingDeviceIsChosenAndTheOrderGoesOn() throws Exception {
        ChooseMachineryActivity choose = open(9001, 100);
        // The adapter appears only after the bid list has arrived, so waiting for it to be
        // non-null waits on the network reply.
        host.waitFor(() -> devices(choose).getAdapter() != null);
        assertEquals(2, devices(choose).getAdapter().getCount());
        // the window is not shown under Robolectric, so the chronometer is ticked by hand
        Chronometer ch = choose.findViewById(R.id.chronometer);
        ch.getOnChronometerTickListener().onChronometerTick(ch);
        // A diff of 100 plus one tick gives 101 seconds, which is 1 minute 41, shown as 00:01:41.
        assertEquals("00:01:41", text(choose, R.id.jishi_tv));

        // Row 1 is the second bidder, so the detail screen loads device YT-CC-0502, whose id 502
        // is later written to the order.
        tapRow(devices(choose), 1);
        ChooseMachineryDetailActivity detail = host.top(ChooseMachineryDetailActivity.class);
        host.waitFor(() -> text(detail, R.id.txt_sbh).equals("YT-CC-0502"));
        assertEquals("A20", text(detail, R.id.txt_xh));
        click(detail.findViewById(R.id.img_p));
        // The phone icon leaves the app with a tel: URI, and lastOutside returns that outgoing
        // intent.
        assertEquals("tel:13900000002", lastOutside().getData().toString());

        // Confirming closes both the detail and the list, so only the confirm screen is left on
        // the stack and the order moves from state 1 to 2.
        click(detail.findViewById(R.id.rl_comfoirm));
        host.waitFor(() -> host.top() instanceof OrderConfirmActivity);
        assertEquals(9001, host.top().getIntent().getIntExtra("order_id", 0));
        assertEquals(1, host.stack.size());
        assertEquals(2, order(9001).get("state").getAsInt());
        assertEquals(502, order(9001).get("device_id").getAsInt());
    }

    @Test
    public void aRefusedChoiceStaysWithTheServersMessage() throws Exception {
        ChooseMachineryDetailActivity detail = (ChooseMachineryDetailActivity) host.launch(
                to(ChooseMachineryDetailActivity.class).putExtra("order_id", 9001).putExtra("user_device_id", 501));
        // Waiting for the rating text means the device has loaded, so the confirm tap does not run
        // ahead of the load.
        host.waitFor(() -> text(detail, R.id.txt_xy).equals("4.0"));
        // With state 2 already set, the server refuses the choice; the detail screen stays and
        // device_id remains 0.
        order(9001).addProperty("state", 2);
        click(detail.findViewById(R.id.rl_comfoirm));
        host.waitFor(() -> "订单已选择设备".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.top() == detail);
        assertEquals(0, order(9001).get("device_id").getAsInt());
    }

    @Test
    public void aDeviceThatDidNotBidCannotBeChosen() throws Exception {
        ChooseMachineryDetailActivity detail = (ChooseMachineryDetailActivity) host.launch(
                to(ChooseMachineryDetailActivity.class).putExtra("order_id", 9001).putExtra("user_device_id", 503));
        // Device 503 never bid, so the load itself reports this in a toast, and the later confirm
        // tap must change neither state nor device_id.
        host.waitFor(() -> "该设备未应答此订单".equals(ShadowToast.getTextOfLatestToast()));
        click(detail.findViewById(R.id.rl_comfoirm));
        assertTrue(host.top() == detail);
        assertEquals(1, order(9001).get("state").getAsInt());
        assertEquals(0, order(9001).get("device_id").getAsInt());
    }

    @Test
    public void withoutBidsATipIsPaidWithWeChat() throws Exception {
        // Installs the WeChat pay stub shared with the confirm-screen tests so that the outgoing
        // pay request can be captured.
        UserOrderComfirmActivityTest.installWeChatPay();
        ChooseMachineryActivity choose = open(9005, 0);
        // With no bids and diff 0, the tip row becomes visible in place of a list.
        host.waitFor(() -> choose.findViewById(R.id.rl_xf).getVisibility() == View.VISIBLE);
        click(choose.findViewById(R.id.txt_xf));
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = find(picker, NumberPicker.class);
        assertEquals("10元", wheel.getDisplayedValues()[0]);
        // Wheel value 7 is chosen, and the next dialog then shows a price of 3, which is also the
        // amount the payment record carries.
        wheel.setValue(7);
        click(find(picker, Button.class, "确定"));

        assertEquals("3", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_price));
        click(R.id.btn_qzf);
        // The pay type and order id are kept on the application object, so waiting for the type
        // means the pay request has been made.
        host.waitFor(() -> "tip_order".equals(MyApplication.getInstance().getWxzf_type()));
        assertEquals(9005, (int) MyApplication.getInstance().getOrder_id());
        assertEquals("tip", lastPayment().get("kind").getAsString());
        assertEquals("wechat", lastPayment().get("type").getAsString());
        assertEquals(3.0, lastPayment().get("amount").getAsDouble(), 0);
        // toWeChat returns the Bundle handed to WeChat, and its sign must equal the one the test
        // server computes for the same request.
        Bundle req = WebShellTest.toWeChat(host);
        assertEquals(UserOrderComfirmActivityTest.serverSign(req), req.getString("_wxapi_payreq_sign"));
    }

    @Test
    public void theMenuGivesFeedbackAndCancelsAnOrderNotYetStarted() throws Exception {
        ChooseMachineryActivity choose = open(9005, 0);
        host.waitFor(() -> choose.findViewById(R.id.rl_xf).getVisibility() == View.VISIBLE);
        // The menu icon opens a popup, and its items are looked up across all windows because they
        // are not in the activity's view tree.
        click(choose.findViewById(R.id.img_remind));
        Host.findInWindows(R.id.ly_item2).performClick();
        // The feedback screen is read from the shadow application's started-activity queue rather
        // than from the Host stack.
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(OpinionActivity.class.getName(), feedback.getComponent().getClassName());

        // State 2 marks the order as started, so cancelling is refused with a toast and the screen
        // stays open.
        order(9005).addProperty("state", 2);
        click(choose.findViewById(R.id.img_remind));
        click(R.id.ly_item1);
        host.waitFor(() -> "订单已开始，无法取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(choose.isFinishing());

        // Once the order is back in state 1, cancelling succeeds: the screen closes, the state
        // becomes 4 and refunded is set.
        order(9005).addProperty("state", 1);
        click(choose.findViewById(R.id.img_remind));
        click(R.id.ly_item1);
        host.waitFor(() -> host.stack.isEmpty());
        assertEquals(4, order(9005).get("state").getAsInt());
        assertTrue(order(9005).get("refunded").getAsBoolean());
    }
}
