/*
 * Robolectric tests for buying fuel, from the station detail screen through the order confirmation
 * screen to payment and the success screen. Each test logs in as seeded user 1001, stores the
 * server's payment methods locally as the app would, then drives screens through host. Prices
 * shown on screen are compared with the server's JSON store, where orders, coupons, wallet and
 * membership records are read or changed directly. Dialogs and bottom sheets are reached through
 * every open window, so views are found by id or text across windows and tapped through their
 * nearest clickable parent. Refused payments with an empty wallet are used to read back the
 * server's order price.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.model.GreaseListModel;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The buying path: station detail, confirm order and its price rules, payment by each method, order success. */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

    /**
     * The Robolectric application whose preferences hold the signed-in user and the payment list.
     */
    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    /**
     * A new Host per test instance, so the activity stack and the list of outgoing intents start
     * empty.
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // Resets the shared server to its seed; tests then add orders or coupons to server.db, and
        // each change is undone by the next reset.
        server = TestBackend.start();
        // Seeds the signed-in user 1001 directly, skipping the sign-in flow.
        prefs("dd_user").edit().putString("userId", "1001").putString("userPhone", "13800000001").commit();
        // the payment methods as WelcomeActivity stores them from GetBasicData
        JsonArray payment = server.db.getAsJsonArray("payment").deepCopy();
        for (JsonElement p : payment) {
            p.getAsJsonObject().addProperty("logo", server.baseUrl() + p.getAsJsonObject().get("logo").getAsString());
        }
        prefs("dd_paymeny").edit().putString("base_payment", payment.toString()).commit();
    }

    // ---- station detail

    Intent detail(String station) {
        // The station JSON uses single quotes and unquoted keys; once deserialized, it is passed
        // in the intent as the app's InfoBean.
        GreaseListModel.DataBean.InfoBean bean = GsonUtils.deserialize(station, GreaseListModel.DataBean.InfoBean.class);
        // A distance of 2.5 is shown as "2.5km", and scPrice 8.1 as "8.10".
        bean.setJuLi(2.5f);
        return new Intent(app, GasStationDetailActivity.class).putExtra("gasStationData", bean).putExtra("scPrice", 8.1)
                .putExtra("oilGunName", "95#").putExtra("oil_id", "2").putExtra("myLat", 37.45).putExtra("myLon", 121.4);
    }

    @Test
    public void detailShowsTheGradesPricesChangesGradeNavigatesAndOpensTheOrder() throws Exception {
        // as OneFragment passes a station of GetGasstationList
        Activity det = host.launch(detail("{id:1,gasstation_name:'叮当加油站(南大街店)',address:'烟台市芝罘区南大街100号',"
                + "image_url:'" + server.baseUrl() + "img/station_1.png',qq_latitude:'37.464000',qq_longitude:'121.401000'}"));
        // Waiting for the first grade's price shows that the station's grades have loaded for the
        // preset oil_id.
        host.waitFor(() -> text(det, R.id.tv_ddPrice).equals("6.8"));
        assertEquals("2.5km", text(det, R.id.tv_distance));
        assertEquals("活动价", text(det, R.id.priceDesc));
        assertEquals("7.8", text(det, R.id.tv_yzPrice));
        assertEquals("8.10", text(det, R.id.tv_scPrice));
        assertEquals("满200元前10L特价", text(det, R.id.tv_sloganTxt));

        // Opens the slogan's detail panel; tapping the top mask closes it again.
        click(R.id.rl_slogan);
        assertTrue(text(R.id.tv_detail).contains("总价满200元，前10L按活动价计算"));
        click(R.id.ll_top_mask);

        det.findViewById(R.id.ll_queryOilPrice).performClick();
        host.waitFor(() -> exists(R.id.rv_oil_num));
        // The grade passed in the intent, 95#, is highlighted in the menu color in the grade list.
        TextView chosen = (TextView) find("95#");
        assertEquals(det.getResources().getColor(R.color.menu), chosen.getCurrentTextColor());
        assertNotNull(find("柴油"));
        // Switching to 92# drops the special price: the label becomes the plain price and the
        // slogan row is hidden.
        tap("92#");
        assertEquals("6.9", text(det, R.id.tv_ddPrice));
        assertEquals("叮当价", text(det, R.id.priceDesc));
        assertEquals(View.GONE, det.findViewById(R.id.rl_slogan).getVisibility());
        assertFalse(exists(R.id.rv_oil_num));

        click(R.id.ll_navigationClick);
        // The navigation intent goes outside the app. Its origin is the user's 37.45,121.4, and
        // the station's qq_ coordinates "37.464000" and "121.401000" appear as 37.464,121.401.
        assertTrue(host.outside.get(0).getDataString().contains("origin=37.45,121.4&destination=37.464,121.401"));

        click(R.id.tv_selectOilGun);
        // The order screen receives the station id as the string "1".
        GasStationCommitOrderActivity co = host.top(GasStationCommitOrderActivity.class);
        assertEquals("1", co.getIntent().getStringExtra("gasStationId"));
        host.waitFor(() -> text(co, R.id.tv_greaseName).equals("叮当加油站(南大街店)"));
    }

    @Test
    public void detailFromTheFavouritesNavigatesToTheStationsCoordinates() throws Exception {
        // as GasStationCollectActivity builds it: latitude/longitude, no qq_ coordinates
        Activity det = host.launch(detail("{id:2,gasstation_name:'山东高速烟台服务区加油站',address:'沈海高速烟台服务区',"
                + "image_url:'',latitude:'37.51',longitude:'121.35'}"));
        // A station without qq_ coordinates still loads its prices, here 7.5, and the navigation
        // test below checks which coordinates it uses.
        host.waitFor(() -> text(det, R.id.tv_ddPrice).equals("7.5"));
        click(R.id.ll_navigationClick);
        // The destination falls back to the plain latitude and longitude, 37.51,121.35.
        assertTrue(host.outside.get(0).getDataString().contains("destination=37.51,121.35"));
    }

    // ---- confirm order

    GasStationCommitOrderActivity order(String station) throws Exception {
        // Waits until the station name has loaded and the loading dialog is closed, so no request
        // is still pending when the test starts tapping.
        host.launch(new Intent(app, GasStationCommitOrderActivity.class).putExtra("gasStationId", station));
        GasStationCommitOrderActivity co = host.top(GasStationCommitOrderActivity.class);
        host.waitFor(() -> text(co, R.id.tv_greaseName).length() > 0 && !loading());
        return co;
    }

    /** Station 1, its first grade 92#, gun 1号, 100 yuan. */
    GasStationCommitOrderActivity order92At100() throws Exception {
        GasStationCommitOrderActivity co = order("1");
        // With a null grade, the grade the screen loaded with is kept; only gun 1号 is chosen.
        grade(co, null, "1号");
        amount(co, "100");
        return co;
    }

    /**
     * Keeps a reference to the current coupon list. After a new grade is tapped, it waits until
     * the field points at a different list, so the coupons for that grade have arrived before the
     * gun is picked and prices are read.
     */
    void grade(GasStationCommitOrderActivity co, String grade, String gun) throws Exception {
        Object coupons = field(co, "couponDataList");
        click(R.id.ll_xuanQiang);
        if (grade != null) {
            tap(grade);
            host.waitFor(() -> field(co, "couponDataList") != coupons);
        }
        tap(gun);
    }

    /**
     * Typing the amount is followed by a pump, so the recomputed total is on screen before the
     * assertions read it.
     */
    void amount(GasStationCommitOrderActivity co, String amount) throws Exception {
        ((EditText) co.findViewById(R.id.ed_price)).setText(amount);
        host.pump();
    }

    /**
     * Opens the payment sheet, picks the method whose row contains this text, then confirms.
     */
    void pay(String method) throws Exception {
        click(R.id.tv_payBtn);
        tap(method);
        click(R.id.btn_qzf);
    }

    @Test
    public void orderLoadsTheLastGradeWalletMembershipAndCouponsAndRefusesWhatItCannotPay() throws Exception {
        // A previous order for station 1 with gm_id "2" makes the screen open on that grade, 95#,
        // instead of the station's first.
        JsonObject last = JsonParser.parseString("{order_id:90,order_no:'DD90',user_id:'1001',gasstation_id:1,gm_id:'2',"
                + "status:1}").getAsJsonObject();
        server.db.getAsJsonArray("orders").add(last);
        GasStationCommitOrderActivity co = order("1");
        assertEquals("95#", text(co, R.id.tv_oilGunName));
        assertEquals("6.8", text(co, R.id.tv_dd_price));
        assertEquals("活动价", text(co, R.id.tv_priceDesc));
        // The label is read right after loading and shows the saving for the 200-yuan chip under
        // this grade's rule.
        assertEquals("可优惠¥12.26", text(co, R.id.tv_item_money_200_));
        host.waitFor(() -> co.findViewById(R.id.iv_payMember).getVisibility() == View.VISIBLE);
        // The membership-rules page opens with the user id, phone and client in its URL, even for
        // a non-member.
        click(R.id.ve_memberRule); // a non-member can read the membership rules
        assertTrue(host.top(ActivityWrapActivity.class).getIntent().getStringExtra("openUrl")
                .endsWith("member/index.html?user_id=1001&user_phone=13800000001&client=android"));
        host.top().finish();
        host.pump();

        // no gun, then too little
        click(R.id.tv_payBtn);
        assertEquals("请选择油枪号", ShadowToast.getTextOfLatestToast());
        assertTrue(exists(R.id.rv_youQiang));
        tap("3号");
        amount(co, "9");
        click(R.id.tv_payBtn);
        // Amounts under 10 yuan are refused before the payment sheet opens.
        assertEquals("加油金额不得少于10元", ShadowToast.getTextOfLatestToast());
        assertFalse(exists(R.id.btn_qzf));

        // 300 by the chip: the 15 yuan coupon saves less than the price rule, so only the red packet is used
        click(R.id.ll_money_two);
        assertEquals("300", text(co, R.id.ed_price));
        assertEquals("查看可用优惠券", text(co, R.id.tv_coupon));
        assertEquals("-￥3.0", text(co, R.id.tv_huiYuanQuan));
        assertEquals("281.90", text(co, R.id.tv_orderPrice));
        // The wallet row shows the 200.00 balance. It is less than 281.90, so the server refuses
        // the payment after creating the order.
        pay("余额支付( ¥200.00 ) 可用");
        host.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The order exists with status 0 at the shown price, and its id is kept in dd_user_order
        // for later payment screens.
        assertEquals(281.9, lastOrder().get("order_price").getAsDouble(), 0.001);
        assertEquals(0, lastOrder().get("status").getAsInt());
        assertEquals(lastOrder().get("order_id").getAsString(), prefs("dd_user_order").getString("orderId", null));
        assertTrue(host.top() == co);
    }

    @Test
    public void thePriceFollowsEachGradesRuleAndTheServerComputesTheSame() throws Exception {
        // An empty wallet makes every wallet payment fail after the order is made, which orderedAt
        // relies on.
        user().addProperty("wallet", 0);
        GasStationCommitOrderActivity co = order("1");
        String[][] cases = {
                {"92#", "1号", "150", "136.78"}, // plain price; a 5 yuan coupon, the fee tier of saving + coupon; red packet
                {"0#", "4号", "200", "178.57"},  // allowance for the first 20 L; the 15 yuan coupon saves less than the rule
                {"95#", "3号", "260", "242.00"}, // the 15 yuan coupon saves more than the special price and replaces it
        };
        // Each case switches grade and gun, types the amount, checks the total and visits the
        // payment sheet. The assertion message names the grade and amount.
        for (String[] c : cases) {
            grade(co, c[0], c[1]);
            amount(co, c[2]);
            assertEquals(c[0] + " " + c[2], c[3], text(co, R.id.tv_orderPrice));
            // The allowance row shows only for 0#.
            assertEquals(c[0].equals("0#"), co.findViewById(R.id.rl_jinTie).getVisibility() == View.VISIBLE);
            // The server's stored order_price must equal the total on screen, so the client and
            // server price rules agree.
            orderedAt(c[3]);
        }
        // the user picks the 5 yuan coupon instead, then no red packet
        click(R.id.ll_youHuiJuan);
        // Choosing the 5-yuan coupon by hand replaces the one picked automatically, giving 238.44.
        tap("加油满100减5");
        assertEquals("238.44", text(co, R.id.tv_orderPrice));
        click(R.id.ll_huiYuanQuan);
        click(R.id.btn_back);
        // Removing the red packet raises the total by exactly its 3 yuan, from 238.44 to 241.44.
        assertEquals("241.44", text(co, R.id.tv_orderPrice));
        orderedAt("241.44");
        // The order carries coupon 501 and member_coupon_id "0" for no red packet.
        assertEquals("501", lastOrder().get("coupon_id").getAsString());
        assertEquals("0", lastOrder().get("member_coupon_id").getAsString());
    }

    /** Pays with an empty wallet: the server makes the order at the price shown, then refuses the payment. */
    void orderedAt(String price) throws Exception {
        // Counting orders first shows that exactly one order was added by this payment.
        int orders = server.db.getAsJsonArray("orders").size();
        pay("余额支付");
        host.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is cleared so the next call waits for its own refusal.
        ShadowToast.reset();
        assertEquals(orders + 1, server.db.getAsJsonArray("orders").size());
        assertEquals(Double.parseDouble(price), lastOrder().get("order_price").getAsDouble(), 0.001);
    }

    @Test
    public void aRefusedOrderOrALostConnectionClosesTheSpinner() throws Exception {
        GasStationCommitOrderActivity co = order("1");
        grade(co, null, "1号");
        amount(co, "200");
        // Marking coupon 502 as used after the screen loaded makes the server refuse the order.
        coupon("502").addProperty("used", true); // meanwhile used on another phone
        pay("余额支付");
        host.waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()) && !loading());
        // The refusal creates no order, and the loading dialog must still close.
        assertEquals(0, server.db.getAsJsonArray("orders").size());
        TestBackend.stopFor(() -> {
            pay("余额支付");
            // With the server down, the wait ends only once the loading dialog has closed; the
            // error toast is checked after the server is back.
            host.waitFor(() -> !loading());
        });
        assertEquals(Common.ERROR_STR, ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == co);
    }

    @Test
    public void payTappedBeforeTheStationLoadsAsksForAGun() throws Exception {
        // The station never loads, so the gun check comes first. The amount chip gives a
        // differently worded toast.
        TestBackend.stopFor(() -> {
            host.launch(new Intent(app, GasStationCommitOrderActivity.class).putExtra("gasStationId", "1"));
            host.waitFor(() -> !loading());
            click(R.id.tv_payBtn);
            assertEquals("请选择油枪号", ShadowToast.getTextOfLatestToast());
            click(R.id.ll_money_one);
            assertEquals("请选择枪号", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void anOrderForAStationTheServerNoLongerHasSaysSo() throws Exception {
        // Station 99 is not in the seed, so the server's answer produces the "数据异常" toast.
        host.launch(new Intent(app, GasStationCommitOrderActivity.class).putExtra("gasStationId", "99"));
        host.waitFor(() -> !loading());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingTheRedPacketTakesTheOldOneBackAndTheNewOneOff() throws Exception {
        // A second red packet, 506, worth 2 yuan with a 50-yuan minimum.
        server.db.getAsJsonArray("coupons").add(JsonParser.parseString("{id:'506',user_id:'1001',coupon_name:'会员红包二',"
                + "amount:'2',use_price:'50',discount_type:'0',discount_per:0,is_gasstation:'1',coupon_type:1,"
                + "start_time:'1735660800',end_time:'1893427200',limit_string:'全部油站',used:false}"));
        user().addProperty("wallet", 0);
        GasStationCommitOrderActivity co = order92At100();
        // Of the two red packets, the 3-yuan one is chosen by default.
        assertEquals("-￥3.0", text(co, R.id.tv_huiYuanQuan));
        double withThree = Double.parseDouble(text(co, R.id.tv_orderPrice));
        click(R.id.ll_huiYuanQuan);
        tap("会员红包二");
        assertEquals("-￥2.0", text(co, R.id.tv_huiYuanQuan));
        // Swapping the 3-yuan packet for the 2-yuan one adds 1 yuan: for example 94.50 becomes
        // "94.50"+1 = "95.50". Locale.US keeps the decimal point for comparison with the screen.
        String withTwo = String.format(java.util.Locale.US, "%.2f", withThree + 1);
        assertEquals(withTwo, text(co, R.id.tv_orderPrice));
        orderedAt(withTwo);
        // The stored order records the chosen packet, 506.
        assertEquals("506", lastOrder().get("member_coupon_id").getAsString());
    }

    // ---- payment

    @Test
    public void walletPaysWithCouponRedPacketAndMembershipThenTheSuccessScreenShowsTheOrder() throws Exception {
        // A station-only coupon, 505, with discount_type '1' and discount_per 0.9; it is chosen
        // automatically for 200 yuan at station 1.
        server.db.getAsJsonArray("coupons").add(JsonParser.parseString("{id:'505',user_id:'1001',coupon_name:'油站9折券',"
                + "amount:'20',use_price:'0',discount_type:'1',discount_per:0.9,is_gasstation:'9',coupon_type:0,"
                + "start_time:'1735660800',end_time:'1893427200',limit_string:'本站',gasstation_id:'1',used:false}"));
        GasStationCommitOrderActivity co = order("1");
        grade(co, null, "2号");
        amount(co, "200");
        assertEquals("油站9折券", text(co, R.id.tv_coupon));
        assertEquals("184.40", text(co, R.id.tv_orderPrice));
        // Adding membership raises the total from 184.40 to 196.40.
        click(R.id.iv_payMember);
        assertEquals("196.40", text(co, R.id.tv_orderPrice));
        pay("余额支付");

        host.waitFor(() -> host.top() instanceof GasStationOrderSuccessActivity);
        // The order screen closes itself once the success screen opens.
        assertTrue(co.isDestroyed());
        JsonObject order = lastOrder();
        assertEquals(1, order.get("status").getAsInt());
        // The seeded wallet of 200 minus the paid 196.40 leaves 3.6.
        assertEquals(3.6, user().get("wallet").getAsDouble(), 0.001);
        assertTrue(server.db.getAsJsonArray("members").contains(user().get("id")));
        // Both the station coupon 505 and red packet 504 are used up on the server.
        assertTrue(coupon("505").get("used").getAsBoolean() && coupon("504").get("used").getAsBoolean());

        Activity ok = host.top();
        // The success screen loads the order by itself, so the test waits for the order number
        // from the server.
        host.waitFor(() -> text(ok, R.id.tv_orderNum).equals(order.get("order_no").getAsString()));
        assertEquals("¥196.40", text(ok, R.id.tv_shiFu));
        assertEquals("余额支付", text(ok, R.id.tv_payType));
        // These are the coupon's and red packet's savings as stored with the order.
        assertEquals("-¥12.6", text(ok, R.id.tv_couponPrice));
        assertEquals("-¥3.0", text(ok, R.id.tv_memberCouponPrice));
        assertEquals("2号 | 92#", text(ok, R.id.tv_oilGun));
    }

    @Test
    public void alipayWeChatCmbAndUnionPayLeaveTheOrderUnpaid() throws Exception {
        // Each payment below creates its own order, starting from the seed's empty order list, so
        // they get ids 1, 2 and 3.
        GasStationCommitOrderActivity co = order92At100();

        pay("支付宝支付"); // the real Alipay SDK, without Alipay
        host.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The first order records payment_id 30 even though its payment failed.
        assertEquals(30, lastOrder().get("payment_id").getAsInt());

        ShadowToast.reset();
        pay("微信支付"); // the real WeChat SDK launches the mini program: without WeChat nothing opens
        // The second method shows no toast; the wait ends when its order exists and the loading
        // dialog has closed.
        host.waitFor(() -> !loading() && server.db.getAsJsonArray("orders").size() == 2);
        assertNull(ShadowToast.getTextOfLatestToast());

        pay("招商银行支付");
        host.waitFor(() -> "招商银行支付不可用，未支付".equals(ShadowToast.getTextOfLatestToast()));

        // Request code 10 with RESULT_CANCELED and no extras leaves the order screen where it is.
        co.onActivityResult(10, Activity.RESULT_CANCELED, new Intent()); // the user backed out: no extras
        assertTrue(host.top() == co);
        // UnionPay's plug-in result: the server is asked, the order is not paid
        Intent result = new Intent().putExtra("pay_result", "success").putExtra("result_data", "{}");
        // A "success" result is checked with the server, which still has order 3 unpaid, so a
        // toast follows.
        co.onActivityResult(10, Activity.RESULT_OK, result);
        host.waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // Once the server marks the newest order, id 3, as paid, the same result opens the success
        // screen.
        lastOrder().addProperty("status", 1);
        co.onActivityResult(10, Activity.RESULT_OK, result);
        host.waitFor(() -> host.top() instanceof GasStationOrderSuccessActivity);

        // Only order 3 is paid; orders 1 and 2 stay at status 0.
        for (JsonElement o : server.db.getAsJsonArray("orders")) {
            assertEquals(o.getAsJsonObject().get("order_id").getAsInt() == 3 ? 1 : 0, o.getAsJsonObject().get("status").getAsInt());
        }
        // None of these methods sent an intent outside the app.
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void theWebMethodOpensItsPayPage() throws Exception {
        order92At100();
        pay("支付宝网页支付");
        host.waitFor(() -> host.top() instanceof ActivityWrapActivity);
        Intent page = host.top().getIntent();
        String no = lastOrder().get("order_no").getAsString();
        // \Q…\E matches the fixed part of the URL literally, including the order number and
        // payment_id 27; the trailing time must be exactly ten digits.
        assertTrue(page.getStringExtra("openUrl"), page.getStringExtra("openUrl").matches(
                "\\Q" + server.baseUrl() + "h5/pay.html?order_no=" + no + "&payment_id=27&redirect_url=" + HttpBase.BASE_IP
                        + "gasstation_zfb/zfb_h5.html&time=\\E\\d{10}"));
        assertEquals(lastOrder().get("order_id").getAsString(), page.getStringExtra("order_id"));
        // The pay page is fetched from the server and must be the web payment page.
        assertTrue(new String(TestBackend.fetch(page.getStringExtra("openUrl")), StandardCharsets.UTF_8).contains("<title>网页支付</title>"));
    }

    @Test
    public void cmbPayActivityPaysTheStoredOrderAndStaysUnpaid() throws Exception {
        GasStationCommitOrderActivity co = order92At100();
        // Paying this way first creates an order and stores its id in dd_user_order.
        pay("招商银行支付");
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ShadowToast.reset();

        // isPay "1" makes CMBpayActivity pay the stored order. It closes after the toast, leaving
        // the order screen on top and the order unpaid.
        host.launch(new Intent(app, CMBpayActivity.class).putExtra("isPay", "1"));
        host.waitFor(() -> "招商银行支付不可用，未支付".equals(ShadowToast.getTextOfLatestToast()));
        host.pump();
        assertTrue(host.top() == co);
        assertEquals(0, lastOrder().get("status").getAsInt());

        ShadowToast.reset();
        TestBackend.stopFor(() -> {
            // With the server down, the same launch shows the network error toast.
            host.launch(new Intent(app, CMBpayActivity.class).putExtra("isPay", "1"));
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void weChatsPayAnswerIsTakenAndTheEntryCloses() throws Exception {
        // A user-cancel PayResp is packed into a bundle, with the token key the SDK's receiver
        // expects.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args(); // as WeChat answers
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // The SDK delivers the bundle to WXPayEntryActivity, which shows the cancel toast and
        // finishes.
        MMessageActV2.send(app, args);
        host.pump();
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(host.stack.isEmpty());
    }

    // ---- order success

    @Test
    public void successShowsTheGivenOrderItsAdDialsAndCloses() throws Exception {
        // Order 7, for station 2 and paid, with a machine price of 100 and an order price of 92.5.
        server.db.getAsJsonArray("orders").add(JsonParser.parseString("{order_id:7,order_no:'DD7',user_id:'1001',"
                + "gasstation_id:2,gm_id:'1',oilgun_id:'21',machine_price:100,order_price:92.5,coupon_id:'0',coupon_price:0,"
                + "member_coupon_id:'0',member_coupon_price:0,is_member:0,dd_price:7.0,is_benefit_order:0,status:1,"
                + "payment_id:8,create_time:1797580800}"));
        // A different stored order id shows that the screen uses the order_id extra, "7", and not
        // the stored one.
        prefs("dd_user_order").edit().putString("orderId", "1").commit();
        // as ActivityWrapActivity hands it on or://order
        Activity ok = host.launch(new Intent(app, GasStationOrderSuccessActivity.class).putExtra("order_id", "7"));
        // The ad image gets its click listener only after its data arrives, so the wait includes
        // it.
        host.waitFor(() -> text(ok, R.id.tv_orderNum).equals("DD7") && ok.findViewById(R.id.iv_commercial).hasOnClickListeners());
        assertEquals(View.VISIBLE, ok.findViewById(R.id.ll_sg).getVisibility());
        assertEquals("请告诉加油员使用 山东高速 扫码付款", text(ok, R.id.tv_tell_pay));
        assertEquals("2026-12-18 16:00:00", text(ok, R.id.tv_orderTime));
        // The saving is machine_price minus order_price: 100 − 92.5 = 7.50.
        assertEquals("-¥7.50元", text(ok, R.id.tv_jieShengPrice));

        click(R.id.iv_commercial);
        assertEquals(server.baseUrl() + "h5/ad_wash.html", host.top(ActivityWrapActivity.class).getIntent().getStringExtra("openUrl"));
        host.top().finish();
        host.pump();
        click(R.id.ll_callPhone);
        assertEquals(Intent.ACTION_DIAL, host.outside.get(0).getAction());
        // Closing finishes the success screen, leaving the stack empty.
        click(R.id.ll_close);
        assertTrue(host.stack.isEmpty());
    }

    // ---- helpers

    SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * The first seeded user, user 1001.
     */
    JsonObject user() {
        return server.db.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Returns null when no coupon has this id.
     */
    JsonObject coupon(String id) {
        for (JsonElement c : server.db.getAsJsonArray("coupons")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The newest order; the list must not be empty.
     */
    JsonObject lastOrder() {
        JsonArray orders = server.db.getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there,
     * not inherited.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The latest dialog counts as the loading dialog only while it is showing.
     */
    static boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches every open window, so views in dialogs and bottom sheets are found too.
     */
    static View byId(int id) {
        try {
            return Host.findInWindows(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(int id) {
        return ((TextView) byId(id)).getText().toString();
    }

    static boolean exists(int id) {
        return byId(id) != null;
    }

    void click(int id) throws Exception {
        byId(id).performClick();
        host.pump();
    }

    /** The shown view whose text contains this, the newest window first. */
    static View find(String text) {
        // Windows are searched from the end of the list. A match counts only if its root is shown,
        // and the last match in that root is returned.
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            ArrayList<View> found = new ArrayList<>();
            roots.get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty() && roots.get(i).isShown()) {
                return found.get(found.size() - 1);
            }
        }
        return null;
    }

    /** Clicks that view, or its nearest parent that listens. */
    void tap(String text) throws Exception {
        View v = find(text);
        assertNotNull("nothing shows " + text, v);
        // Climbs to the nearest ancestor with a click listener, since the matched text is often
        // inside a clickable row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.pump();
    }

    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            return new ArrayList<>((List<View>) global.getMethod("getWindowViews").invoke(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
