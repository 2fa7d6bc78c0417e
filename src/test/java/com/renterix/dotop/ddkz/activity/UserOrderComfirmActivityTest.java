/*
 * Robolectric tests of the order-confirm screen, from the coupon it loads through the agreement
 * check and the payment choice to the screen that follows the created order. open() puts a contact
 * into the dd_user prefs, sets the price on the application singleton and launches with a fixed
 * set of trip extras; pay() ticks the agreement and picks one payment. Tests check the order the
 * backend stored as 9100, its last payment record, the pay fields kept on the application, and the
 * order_id the next screen received. The WeChat test also checks the request's sign and plays back
 * WeChat's reply.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.OrderPrice;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.MD5;

import backend.BackendServer;

/** Job 3: confirming and paying a new order: contact, requirements, coupon, agreement, CreateOrder then PayIndex. */
@RunWith(RobolectricTestRunner.class)
public class UserOrderComfirmActivityTest extends RenterTestBase {

    UserOrderComfirmActivity open(double price, String top, int category, int type) throws Exception {
        // The screen fills its contact fields from these prefs, which is why the phone field shows
        // this number.
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit()
                .putString("contact_name", "王先生").putString("contact_phone", "13800000001").commit();
        OrderPrice p = new OrderPrice();
        p.setOrder_price(price);
        // The price is read from the application singleton, not from the intent.
        MyApplication.getInstance().setOrderPrice(p);
        Intent i = to(UserOrderComfirmActivity.class).putExtra("sg_hours", 48).putExtra("mileage", "12.0")
                .putExtra("order_type", 1).putExtra("top_number", top).putExtra("device_category_id", category)
                .putExtra("device_type_id", type).putExtra("order_time", "").putExtra("address", "山东省烟台市芝罘区幸福南路18号")
                .putExtra("latitude", 37.543).putExtra("longitude", 121.365).putExtra("start_address", "烟台港|东门")
                .putExtra("end_address", "福山建材物流园|2号库").putExtra("end_latitude", "37.498").putExtra("end_longitude", "121.265");
        return (UserOrderComfirmActivity) host.launch(i);
    }

    /** Ticks the agreement, opens the pay sheet and picks the payment whose radio id is given (1 cash, 2 WeChat, 3 Alipay). */
    void pay(UserOrderComfirmActivity confirm, int payment) throws Exception {
        ((CheckBox) confirm.findViewById(R.id.check_fw)).setChecked(true);
        // With the box ticked, this row opens the pay sheet.
        click(confirm.findViewById(R.id.txt_xyb));
        // The clickable item is the radio's parent row, so the parent is clicked.
        click((View) Host.findInWindows(payment).getParent());
        click(R.id.btn_qzf);
    }

    /** WeChat on the device, with the entry that takes pay requests. */
    static void installWeChatPay() throws Exception {
        WebShellTest.installWeChat();
        // Adds the entry naming the pay class to the metaData that installWeChat created;
        // installWeChat alone does not set it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.tencent.mm").applicationInfo
                .metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
    }

    /** The sign the server gives a WeChat pay request (what WeChat got): its fields under the merchant key the server keeps. */
    static String serverSign(Bundle req) {
        // The fields are joined as key=value with & in alphabetical key order, the merchant key
        // read from the backend class is appended, and the whole string is hashed with MD5; a
        // match shows the app passed on the server's sign.
        return MD5.md5("appid=" + req.getString("_wxapi_payreq_appid") + "&noncestr=" + req.getString("_wxapi_payreq_noncestr")
                + "&package=" + req.getString("_wxapi_payreq_packagevalue") + "&partnerid=" + req.getString("_wxapi_payreq_partnerid")
                + "&prepayid=" + req.getString("_wxapi_payreq_prepayid") + "&timestamp=" + req.getString("_wxapi_payreq_timestamp")
                + "&key=" + ReflectionHelpers.getStaticField(BackendServer.class, "WX_MCH_KEY"));
    }

    @Test
    public void aCashOrderIsMadeWithoutItsCouponAndGoesToTheBids() throws Exception {
        UserOrderComfirmActivity confirm = open(300.0, "CC", 2, 21);
        // A price of 300 with a 50 coupon shows 250.0.
        host.waitFor(() -> text(confirm, R.id.txt_yh).equals("钉铛当劵已抵扣50元"));
        assertEquals("250.0", text(confirm, R.id.txt_yhjg));
        assertEquals("13800000001", text(confirm, R.id.edt_phone));
        ((EditText) confirm.findViewById(R.id.edt_lxr)).setText("李四");
        // Clicks the option with view id 1 in the requirements wrap; the order is later stored
        // with the matching require text.
        click(((View) confirm.findViewById(R.id.id_wrap)).findViewById(1));

        click(confirm.findViewById(R.id.txt_fwxy));
        WebView web = host.top(AgreementServiceActivity.class).findViewById(R.id.user_web);
        assertEquals(HttpBase.BASE_IP + "wechat/client_car.html", shadowOf(web).getLastLoadedUrl());
        // Closing the agreement page by hand and pumping brings the confirm screen back on top.
        host.top().finish();
        host.pump();

        click(confirm.findViewById(R.id.txt_xyb));
        // Without the ticked box, the row only shows a toast.
        assertEquals("请点击已阅读服务协议", ShadowToast.getTextOfLatestToast());
        pay(confirm, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        host.waitFor(() -> host.top() instanceof ChooseMachineryActivity);
        assertEquals(9100, host.top().getIntent().getIntExtra("order_id", 0));
        assertEquals("需要司机", order(9100).get("require").getAsString());
        // Paying cash stores coupon_id 0 even though a coupon was shown.
        assertEquals(0, order(9100).get("coupon_id").getAsInt());
        assertEquals("cash", order(9100).get("payment").getAsString());
        // The edited contact name is saved back into prefs.
        assertEquals("李四", app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).getString("contact_name", ""));
    }

    @Test
    public void aChosenCouponIsPaidWithWeChat() throws Exception {
        installWeChatPay();
        UserOrderComfirmActivity confirm = open(300.0, "CC", 2, 21);
        host.waitFor(() -> text(confirm, R.id.txt_yh).endsWith("50元"));
        click(confirm.findViewById(R.id.lly_jian));
        UseCouponsActivity coupons = host.top(UseCouponsActivity.class);
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.lv_c)).getRefreshableView();
        // Three coupons are listed, and the second row is chosen.
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        tapRow(list, 1);
        // The coupons screen's result is passed in by hand with request code 1.
        confirm.onActivityResult(1, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("钉铛当劵已抵扣80元", text(confirm, R.id.txt_yh));
        // The chosen coupon takes 80 off: 300 − 80 = 220.0.
        assertEquals("220.0", text(confirm, R.id.txt_yhjg));

        pay(confirm, 2);
        // The pay fields on the application are set for WeChat's answer: type create_order, order
        // 9100 and its top number.
        host.waitFor(() -> "create_order".equals(MyApplication.getInstance().getWxzf_type()));
        assertEquals(9100, (int) MyApplication.getInstance().getOrder_id());
        assertEquals("CC", MyApplication.getInstance().getTop_number());
        assertEquals(220.0, lastPayment().get("amount").getAsDouble(), 0);
        assertEquals(302, order(9100).get("coupon_id").getAsInt());
        // The screen stays on top until WeChat answers.
        assertTrue(host.top() == confirm);
        Bundle req = WebShellTest.toWeChat(host);
        assertEquals(serverSign(req), req.getString("_wxapi_payreq_sign"));

        // WeChat answers that it paid: the order goes on to the bids, as after Alipay
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to the app's own pay entry class and sent through the SDK's messaging, as
        // WeChat would send it.
        args.targetPkgName = confirm.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(confirm, args);
        host.pump();
        assertEquals(9100, host.top(ChooseMachineryActivity.class).getIntent().getIntExtra("order_id", 0));
        // After the answer, the confirm screen is destroyed.
        assertTrue(confirm.isDestroyed());
    }

    @Test
    public void aTruckOrderPaidInCashGoesToTheOrderScreen() throws Exception {
        UserOrderComfirmActivity confirm = open(81.0, "HC", 1, 11);
        // A price of 81 with a 20 coupon.
        host.waitFor(() -> text(confirm, R.id.txt_yh).endsWith("20元"));
        pay(confirm, 1);
        host.waitFor(() -> host.top() instanceof OrderConfirmActivity);
        assertEquals(9100, host.top().getIntent().getIntExtra("order_id", 0));
        // For this order kind the address is stored empty while the end address is kept.
        assertEquals("", order(9100).get("address").getAsString());
        assertEquals("福山建材物流园|2号库", order(9100).get("end_address").getAsString());
    }

    @Test
    public void aRefusedOrderTakesTheSpinnerDown() throws Exception {
        UserOrderComfirmActivity confirm = open(300.0, "CC", 2, 21);
        host.waitFor(() -> text(confirm, R.id.txt_yh).endsWith("50元"));
        ((EditText) confirm.findViewById(R.id.edt_phone)).setText("05356688123");
        pay(confirm, 2);
        host.waitFor(() -> "联系电话格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The spinner shown for the request is dismissed, and no order is stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(order(9100));
    }

    @Test
    public void alipayWithoutItsAppStaysUnpaid() throws Exception {
        UserOrderComfirmActivity confirm = open(300.0, "CC", 2, 21);
        host.waitFor(() -> text(confirm, R.id.txt_yh).endsWith("50元"));
        pay(confirm, 3);
        host.waitFor(() -> "请先安转支付宝".equals(ShadowToast.getTextOfLatestToast()));
        // A payment record of type alipay exists, while the order's payment stays empty and the
        // screen stays open.
        assertEquals("alipay", lastPayment().get("type").getAsString());
        assertEquals("", order(9100).get("payment").getAsString());
        assertFalse(confirm.isFinishing());
    }
}
