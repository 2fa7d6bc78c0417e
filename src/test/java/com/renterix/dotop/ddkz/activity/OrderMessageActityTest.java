/*
 * Two tests drive an order's detail and its rating. The first opens OrderMessageActity for order
 * 9003 and checks the detail fields, places a call through a confirm dialog, and opens
 * OrderPriceActivity and then ChargeStandardActivity's tariff page. It also launches
 * PriceDetailsActivity with a price set in MyApplication. The second rates through
 * OrderConfirmActivity's dialog, using rate: order 9002 is refused, while order 9003 is finished
 * and opens OrderMessageActity with the review.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.OrderPrice;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.WrapLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the order detail with its review, the price breakdowns, the tariff page, calling the contact, rating an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderMessageActityTest extends RenterTestBase {

    @Test
    public void theDetailShowsPricesTheTariffAndCallsTheOwner() throws Exception {
        OrderMessageActity detail = (OrderMessageActity) host.launch(to(OrderMessageActity.class).putExtra("order_id", 9003));
        host.waitFor(() -> text(detail, R.id.ddbh).equals("DD202404209003"));
        assertEquals("4天", text(detail, R.id.sgrq));
        assertEquals("+5.0", text(detail, R.id.t2));
        assertEquals(2, ((WrapLayout) detail.findViewById(R.id.id_wrap)).getChildCount());
        assertEquals("13900000002", text(detail, R.id.phone_tv));

        click(detail.findViewById(R.id.phone_rela));
        // The call only goes out after "是" is tapped in the dialog.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "是"));
        // The number leaves the app as a tel: URI.
        assertEquals("tel:13900000002", lastOutside().getData().toString());

        // both breakdowns show the long-rental saving as day price minus the discounted price
        click(detail.findViewById(R.id.jjmx));
        OrderPriceActivity prices = host.top(OrderPriceActivity.class);
        assertEquals("长租优惠（9.0折）", text(prices, R.id.txt_rzzk));
        assertEquals("15.0元", text(prices, R.id.txt_rzzkjg));
        assertEquals("5.0元", text(prices, R.id.txt_xfjg));
        click(prices.findViewById(R.id.right_tv));
        WebView web = host.top(ChargeStandardActivity.class).findViewById(R.id.standar_web);
        // The tariff page is loaded from HttpBase.BASE_IP with the page path and query shown.
        assertEquals(HttpBase.BASE_IP + "wechat/standard/index.html?reurl=2&type=1", shadowOf(web).getLastLoadedUrl());

        OrderPrice p = new OrderPrice();
        p.setType(2);
        p.setOrder_price(540.0);
        p.setDay_price(150.0);
        p.setDay_discount(0.9);
        p.setDay_num("4天");
        // PriceDetailsActivity reads its price from the MyApplication instance, not from its
        // intent, so the price must be set before launch.
        MyApplication.getInstance().setOrderPrice(p);
        PriceDetailsActivity same = (PriceDetailsActivity) host.launch(to(PriceDetailsActivity.class));
        // Traced: 150 × 0.9 = 135 a day after discount, 150 − 135 = 15.0 saved.
        assertEquals("15.0元", text(same, R.id.txt_rzzkjg));
        // The total shows order_price as given, 540.0, which is 4 days × 135.
        assertEquals("540.0", text(same, R.id.txt_zj));
    }

    Dialog rate(OrderConfirmActivity screen, int... tags) throws Exception {
        // rate taps btn_wc, takes the latest dialog, and clicks each tag view found by id inside
        // warp. It sets five stars and the text "很好", submits, and returns the dialog so the
        // caller can check whether it stayed open.
        click(screen.findViewById(R.id.btn_wc));
        Dialog rating = ShadowDialog.getLatestDialog();
        View root = rating.getWindow().getDecorView();
        for (int tag : tags) {
            click(root.findViewById(R.id.warp).findViewById(tag));
        }
        ((RatingBar) root.findViewById(R.id.ratingbar)).setRating(5);
        ((EditText) root.findViewById(R.id.add_content)).setText("很好");
        click(root.findViewById(R.id.btn_submit));
        return rating;
    }

    @Test
    public void ratingAnOrderInProgressFinishesItAndShowsTheReview() throws Exception {
        OrderConfirmActivity waiting = (OrderConfirmActivity) host.launch(
                to(OrderConfirmActivity.class).putExtra("order_id", 9002).putExtra("diff", 60));
        host.waitFor(() -> text(waiting, R.id.phone_tv).equals("等待设备方接单"));
        // A waiting order shows the timer layout; an order in progress hides it.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.jishi_layout).getVisibility());
        Dialog refused = rate(waiting);
        host.waitFor(() -> "订单尚未开始".equals(ShadowToast.getTextOfLatestToast()));
        // A refused rating leaves the dialog open.
        assertTrue(refused.isShowing());
        refused.dismiss();
        waiting.finish();
        host.pump();

        OrderConfirmActivity doing = (OrderConfirmActivity) host.launch(to(OrderConfirmActivity.class).putExtra("order_id", 9003));
        host.waitFor(() -> text(doing, R.id.phone_tv).equals("13900000002"));
        assertEquals(View.GONE, doing.findViewById(R.id.jishi_layout).getVisibility());
        // Tag views 1 and 3 are stored as one comma-joined tag string, as checked below.
        rate(doing, 1, 3);
        host.waitFor(() -> host.top() instanceof OrderMessageActity);
        OrderMessageActity detail = host.top(OrderMessageActity.class);
        // Rating moves the order to state 3 and opens the detail screen.
        assertEquals(3, order(9003).get("state").getAsInt());
        host.waitFor(() -> text(detail, R.id.txt_pj).equals("很好"));
        assertEquals(5, ((RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0);
        assertEquals(2, ((WrapLayout) detail.findViewById(R.id.warp_pj)).getChildCount());
        // The new review is read from the second entry of rentalReviews.
        assertEquals("态度好,很准时", server.db.getAsJsonArray("rentalReviews").get(1).getAsJsonObject().get("tag").getAsString());
    }
}
