/*
 * Robolectric tests that drive the user-centre screens against a test backend started fresh before
 * each test, signed in as user 1001 unless a test switches account. Screens are launched through
 * Host and worked with taps that first move the main looper clock. They are checked through view
 * text, toasts, dialogs, the intents Host records as sent outside the app, and the backend's JSON
 * db. That db is shared state: tests change a user's fields mid-test so a screen's next reload
 * shows another state, and read it back to see what a screen sent. After stopFor, a test starts a
 * new backend and reassigns server before reading the db.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import backend.BackendServer;

/** The older version's user centre: profile, real-name check, wallet, bank card, invitations, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Stored as the backend's serverTime; adding one day's 86400000 ms gives a time the wallet
     * treats as not Monday.
     */
    static final long MONDAY = 1716811200000L; // 2024-05-27 12:00 UTC

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned when a test starts a new backend, so user() and the db checks read the running
     * instance.
     */
    BackendServer server;
    /**
     * Launches screens and keeps the activity stack (top, stack) and the intents sent outside the
     * app (outside).
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The default account; tests that need user 1002 call signIn again before launching a
        // screen.
        signIn("1001");
    }

    void signIn(String id) {
        // commit() writes synchronously, so the id is stored before the next screen is launched.
        app.getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().putString("userId", id).commit();
    }

    JsonObject user(String id) {
        // The loop has no upper bound: if no user has this id, it runs past the end and the
        // array's get throws IndexOutOfBoundsException.
        for (int i = 0; ; i++) {
            JsonObject u = server.db.getAsJsonArray("users").get(i).getAsJsonObject();
            if (u.get("id").getAsString().equals(id)) {
                // The db's own object is returned, so addProperty on it changes what the backend
                // serves next.
                return u;
            }
        }
    }

    Activity open(Class<?> screen) throws Exception {
        // Every screen opened this way carries role_type 2; the profile test that launches without
        // it sees a different layout.
        return host.launch(new Intent(app, screen).putExtra("role_type", 2));
    }

    /** Clicks a view of any window, a second apart so that NoDoubleClickListener takes repeated taps. */
    void tap(View v) throws Exception {
        // Moving the clock 1.1 s also runs any delayed tasks due by then, before the click
        // happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
        // Pumping after each click lets the screens and requests it started run before the caller
        // checks.
        host.pump();
    }

    void tap(int id) throws Exception {
        tap(Host.findInWindows(id));
    }

    boolean shown(int id) {
        try {
            // Turns the lookup's checked exception into an AssertionError, so the method returns a
            // plain boolean and can sit in the waitFor conditions below.
            return Host.findInWindows(id) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    String text(int id) throws Exception {
        // A view that is not a TextView throws ClassCastException here.
        return ((TextView) Host.findInWindows(id)).getText().toString();
    }

    void type(int id, String s) throws Exception {
        ((EditText) Host.findInWindows(id)).setText(s);
    }

    static View find(View v, Predicate<View> p) {
        // The search is pre-order and depth-first: the view itself is tested before its children,
        // and the first match in child order wins; it returns null when nothing in the tree
        // matches.
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View withText(View root, String s) {
        // Whole-text equality, so a label with more characters around the wanted text is not
        // found.
        return find(root, v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
    }

    /** Picks row n of the picker (or alert) dialog shown last, then taps its button. */
    void pick(int n, String button) throws Exception {
        // Acts on the dialog Robolectric recorded last, so it must be called right after the
        // wanted dialog opens.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A negative n skips the picker, for alert dialogs that only have buttons; setValue takes
        // a picker value, so pick(1, ...) selects value 1 before tapping.
        if (n >= 0) {
            ((NumberPicker) find(root, v -> v instanceof NumberPicker)).setValue(n);
        }
        tap(withText(root, button));
    }

    void toast(String s) throws Exception {
        // Waits instead of asserting, because the toast may come only after a background request
        // answers.
        host.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An image file the camera or gallery would hand back. */
    File photo() throws Exception {
        // Kept in the app's cache dir so the app can read it back through a file Uri.
        File f = new File(app.getCacheDir(), "pick.png");
        try (OutputStream out = new FileOutputStream(f)) {
            // A blank 300x200 bitmap; PNG is lossless and ignores the quality argument.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    Intent sentOutside(String action) {
        // The earliest match is returned; the test fails when no recorded intent has this action.
        for (Intent i : host.outside) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action);
    }

    int rows(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pl_order)).getRefreshableView();
        // A list with no adapter yet counts as 0, so waitFor can poll before the first page
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void profileShowsTheStatesAndSavesIndustryAvatarAndLeadsToBankAndName() throws Exception {
        UserActivity profile = (UserActivity) open(UserActivity.class);
        // The industry label is filled only once the profile request answers, so this waits for
        // the user data to load.
        host.waitFor(() -> "房屋建筑".equals(((TextView) profile.findViewById(R.id.sshyTv)).getText().toString()));
        assertEquals("认证通过", text(R.id.id_ident));
        assertEquals("认证通过", text(R.id.id_bank));

        tap(R.id.id_sshy);
        IndustryActivity industry = host.top(IndustryActivity.class);
        RecyclerView rv = industry.findViewById(R.id.rv);
        // The industry rows come from the backend: top-level rows first, then the rows under the
        // tapped one.
        host.waitFor(() -> withText(rv, "物流运输") != null);
        tap(withText(rv, "物流运输"));
        host.waitFor(() -> withText(rv, "仓储") != null);
        // no host pump until the server changes: the profile comes back (and reloads) only then
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        withText(rv, "仓储").performClick();
        TestBackend.waitFor(industry::isFinishing);
        // The chosen subcategory is saved to the backend as this work_type code before the picker
        // finishes.
        assertEquals("21", user("1001").get("work_type").getAsString());
        // Changing the stored code makes the profile's reload show another label, which shows that
        // the profile fetched again from the backend.
        user("1001").addProperty("work_type", "12");
        host.waitFor(() -> "道路桥梁".equals(((TextView) profile.findViewById(R.id.sshyTv)).getText().toString()));
        // Delivering the picker's result by hand must put the picked name back over the reloaded
        // label.
        shadowOf(profile).receiveResult(industry.getIntent(), shadowOf(industry).getResultCode(),
                shadowOf(industry).getResultIntent());
        assertEquals("仓储", text(R.id.sshyTv));

        tap(R.id.id_yhk);
        // With a passed bank check, the bank row opens the saved card details.
        assertEquals("6222020200112233446", text(R.id.txt_bank_account));
        assertEquals("张三", text(R.id.txt_bank_account_name));
        tap(R.id.rla_back);

        tap(R.id.iv_user);
        tap(R.id.item_popupwindows_camera);
        // The camera does not run; the test plays its part by writing the photo into the content
        // Uri the app passed as EXTRA_OUTPUT.
        Intent camera = sentOutside(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            o.write(Files.readAllBytes(photo().toPath()));
        }
        // A null data intent, as with EXTRA_OUTPUT, so the app must read the picture from its own
        // Uri.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The shown bitmap, put through the app's own string conversion, is what the upload should
        // carry.
        String sent = Common.convertBitmapToString(((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_user)).getDrawable()).getBitmap());
        host.waitFor(() -> user("1001").has("headpic"));
        String url = user("1001").get("headpic").getAsString();
        // The avatar URL from the backend is also copied into the dd_user prefs.
        host.waitFor(() -> url.equals(app.getSharedPreferences("dd_user", 0).getString("headpic", null)));
        assertEquals("the avatar's URL loads the picture sent", sent, TestBackend.picture(url));

        tap(R.id.user_name);
        assertTrue(host.top() instanceof SetNameActivity);
        // Saving with the name unchanged closes the name screen and returns to the profile.
        tap(R.id.txt_save);
        assertEquals(profile, host.top());
    }

    @Test
    public void anAvatarThatCannotBeSentSaysSo() throws Exception {
        UserActivity profile = (UserActivity) open(UserActivity.class);
        host.waitFor(() -> "房屋建筑".equals(((TextView) profile.findViewById(R.id.sshyTv)).getText().toString()));
        tap(R.id.iv_user);
        tap(R.id.item_popupwindows_Photo);
        Intent gallery = sentOutside(Intent.ACTION_PICK);
        // The gallery result arrives while the backend is down, so the upload fails and the
        // network-error toast shows.
        TestBackend.stopFor(() -> {
            shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
            toast("网络错误");
        });
    }

    @Test
    public void profileRowsLeadWhereTheirStateSays() throws Exception {
        signIn("1002");
        JsonObject u = user("1002");
        // Launched without role_type, the ID row is hidden; every other launch here goes through
        // open, which adds it.
        assertEquals(View.GONE, host.launch(new Intent(app, UserActivity.class)).findViewById(R.id.id_sfz).getVisibility());
        UserActivity profile = (UserActivity) open(UserActivity.class);
        // Each row holds the label, the class the ID row opens and the class the bank row opens,
        // for status and bank_status equal to the row's index.
        Object[][] states = {{"未实名认证", ConfirmIdActivity.class, WalletBankActivity.class},
                {"认证中", IdSubmitActivity.class, IdSubmitActivity.class},
                {"认证失败", ConfirmIdActivity.class, WalletBankActivity.class},
                {"认证通过", SuccessActivity.class, BankMessageActivity.class}};
        for (int i = 0; i < states.length; i++) {
            // Both statuses are set to the index, so 0 selects the first row and 3 the passed one;
            // the profile shows the change only on its next reload.
            u.addProperty("status", i);
            u.addProperty("bank_status", i);
            // From the second pass on, the previous bank screen is on top; going back brings the
            // profile up again and makes it reload.
            if (host.top() != profile) {
                tap(R.id.rla_back);
            }
            String label = (String) states[i][0];
            host.waitFor(() -> label.equals(((TextView) profile.findViewById(R.id.id_ident)).getText().toString()));
            assertEquals(label, text(R.id.id_bank));
            tap(R.id.id_sfz);
            assertEquals(states[i][1], host.top().getClass());
            tap(R.id.rla_back);
            long settled = System.currentTimeMillis() + 500; // let this reload land before the next state
            host.waitFor(() -> System.currentTimeMillis() > settled);
            tap(R.id.id_yhk);
            assertEquals(states[i][2], host.top().getClass());
        }
    }

    @Test
    public void realNameCheckSendsNameIdAndPhotoAndRefusesAShortIdOrNoPhoto() throws Exception {
        signIn("1002");
        ConfirmIdActivity confirm = (ConfirmIdActivity) open(ConfirmIdActivity.class);
        type(R.id.edt_name, "李四");
        // 17 characters, one short of an ID number, is refused before the photo is checked.
        type(R.id.edt_id_user, "34020219900101123");
        tap(R.id.btn_submit);
        toast("请输入正确的身份证号码");
        // With 18 characters the length rule passes, and the missing photo is reported next.
        type(R.id.edt_id_user, "34020219900101123X");
        tap(R.id.btn_submit);
        toast("请上传身份证照片");

        tap(R.id.rl_sc);
        tap(R.id.item_popupwindows_Photo);
        Intent gallery = sentOutside(Intent.ACTION_PICK);
        // A result with no data Uri sets no picture, so the upload hint stays visible.
        shadowOf(confirm).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        assertEquals("a pick without a picture sets none", View.VISIBLE, confirm.findViewById(R.id.txt_sc).getVisibility());
        shadowOf(confirm).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertEquals(View.GONE, confirm.findViewById(R.id.txt_sc).getVisibility());
        tap(R.id.txt_yhxy);
        assertEquals(server.baseUrl() + "wechat/client_car.html",
                shadowOf((WebView) host.top(AgreementServiceActivity.class).findViewById(R.id.user_web)).getLastLoadedUrl());
        tap(R.id.rla_back);
        // Submitting while the backend is down gives only the network-error toast.
        TestBackend.stopFor(() -> {
            tap(R.id.btn_submit);
            toast("网络错误");
        });
        // A new backend starts from its own db, so the submit below is what sets status and
        // card_no.
        server = TestBackend.start();
        tap(R.id.btn_submit);
        host.waitFor(() -> host.top() instanceof IdSubmitActivity);
        // Status 1 after submitting matches the in-progress row of the profile states table.
        assertEquals(1, user("1002").get("status").getAsInt());
        assertEquals("34020219900101123X", user("1002").get("card_no").getAsString());
    }

    @Test
    public void walletWithdrawsOnMondayUpToTheBalanceAndListsTheRecords() throws Exception {
        // Serving a time one day after the Monday makes the withdraw row refuse.
        server.db.addProperty("serverTime", MONDAY + 86400000L);
        MyWalletActivity wallet = (MyWalletActivity) open(MyWalletActivity.class);
        // Available 200 and under-review 30 come from user 1001's data and are shown with two
        // decimals.
        host.waitFor(() -> "200.00".equals(((TextView) wallet.findViewById(R.id.available_cash)).getText().toString()));
        assertEquals("30.00", text(R.id.audit_money));
        tap(R.id.rl_tx);
        toast("不是星期一无法提现");

        server.db.addProperty("serverTime", MONDAY);
        tap(R.id.rl_tx);
        host.waitFor(() -> host.top() instanceof WalletStartActivity);
        // The withdraw screen shows the limit as 200.0, a double's own text, unlike the wallet's
        // two decimals.
        assertEquals("200.0", text(R.id.ktx));
        // 250 is above the 200 limit; the check runs before any request, so the toast can be read
        // at once.
        type(R.id.edt_money, "250");
        tap(R.id.btn_tj);
        assertEquals("提现金额大于了可提现金额", ShadowToast.getTextOfLatestToast());
        type(R.id.edt_money, "50");
        tap(R.id.btn_tj);
        host.waitFor(() -> host.top() instanceof WalletStartMsgActivty);
        Activity records = host.top();
        // After the new request there are three records, and the first amount found is the 50 just
        // asked for.
        host.waitFor(() -> rows(records) == 3 && shown(R.id.txt_amount));
        assertEquals("50.0", text(R.id.txt_amount));
        assertEquals("等待审核", text(R.id.txt_state));
        ((WalletStartMsgActivty) records).onPullUpToRefresh(null);
        // A pull up fetches the next page, which adds one record for a total of 4.
        host.waitFor(() -> rows(records) == 4);

        tap(R.id.rla_back);
        // Going back reloads the wallet: 200 − 50 = 150 available and 30 + 50 = 80 under review.
        host.waitFor(() -> "150.00".equals(((TextView) wallet.findViewById(R.id.available_cash)).getText().toString()));
        assertEquals("80.00", text(R.id.audit_money));
    }

    @Test
    public void withdrawingWithoutAPassedCheckLeadsToTheCheck() throws Exception {
        signIn("1002");
        // Status 2 is the failed state in the profile states table, so withdrawing first asks for
        // the check.
        user("1002").addProperty("status", 2);
        open(MyWalletActivity.class);
        tap(R.id.rl_tx);
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // -1 skips the picker; the dialog's button leads to the real-name form.
        pick(-1, "立即认证");
        assertTrue(host.top() instanceof ConfirmIdActivity);

        tap(R.id.rla_back);
        // User 1002 has no card, so the bank row only shows a toast.
        tap(R.id.rl_yhk);
        toast("未添加银行卡");
    }

    @Test
    public void balanceDetailsComeByPageAndABankCardIsShownOrAdded() throws Exception {
        open(MyWalletActivity.class);
        tap(R.id.rl_yemx);
        Activity details = host.top();
        // The first page holds 10 records; the pull up adds the 11th.
        host.waitFor(() -> rows(details) == 10 && shown(R.id.txt_amount));
        assertEquals("+21.0", text(R.id.txt_amount));
        ((BalanceDetailsActivty) details).onPullUpToRefresh(null);
        host.waitFor(() -> rows(details) == 11);
        tap(R.id.rla_back);
        tap(R.id.rl_yhk);
        host.waitFor(() -> host.top() instanceof BankMessageActivity);
        assertEquals("中国工商银行", text(R.id.txt_bank_name));

        signIn("1002");
        open(WalletBankActivity.class);
        // This number differs from the accepted one only in its last digit and fails the app's
        // card-number rule.
        type(R.id.edt_bank_number, "6222020200112233445");
        tap(R.id.btn_bank_save);
        assertEquals("请填写正确的银行卡号", ShadowToast.getTextOfLatestToast());
        type(R.id.edt_bank_number, "6222020200112233446");
        tap(R.id.btn_bank_save);
        // A valid number with no bank chosen stops at the bank check.
        assertEquals("请选择开户银行", ShadowToast.getTextOfLatestToast());
        tap(R.id.rl_khh);
        // Picker value 1 is the bank the backend then stores.
        pick(1, "确定");
        type(R.id.edt_bank_city, "芜湖");
        type(R.id.edt_bank_user, "李四");
        // Saving while the backend is down only shows the network-error toast.
        TestBackend.stopFor(() -> {
            tap(R.id.btn_bank_save);
            toast("网络错误");
        });
        server = TestBackend.start();
        tap(R.id.btn_bank_save);
        // A saved card leads to the same waiting screen as the ID check, with bank_status set to
        // 1.
        host.waitFor(() -> host.top() instanceof IdSubmitActivity);
        assertEquals("中国建设银行", user("1002").get("bank_name").getAsString());
        assertEquals(1, user("1002").get("bank_status").getAsInt());
    }

    @Test
    public void aPullUpBeforeTheFirstAnswerLoadsTheFirstPage() throws Exception {
        Activity[] lists = new Activity[2];
        // Both lists open while the backend is down, so their first requests fail; the sleep keeps
        // it down while they do.
        TestBackend.stopFor(() -> {
            lists[0] = open(BalanceDetailsActivty.class);
            lists[1] = open(WalletStartMsgActivty.class);
            Thread.sleep(500);
        });
        ((BalanceDetailsActivty) lists[0]).onPullUpToRefresh(null);
        ((WalletStartMsgActivty) lists[1]).onPullUpToRefresh(null);
        // A pull up before any page has loaded must fetch page one: 10 and 3 rows, the same counts
        // as a normal first load.
        host.waitFor(() -> rows(lists[0]) == 10 && rows(lists[1]) == 3);
    }

    @Test
    public void invitationsShowTheRewardShareTheLinkAndOpenTheirPages() throws Exception {
        open(InvitePrizesActivity.class);
        // The reward amount comes from the backend.
        host.waitFor(() -> "50".equals(((TextView) host.top().findViewById(R.id.jiangli_tv)).getText().toString()));
        tap(R.id.btn_msyq);
        assertNotNull(Host.findInWindows(R.id.ll_qq));
        // Tapping a share target closes the sheet.
        tap(R.id.ll_qq);
        assertNull(Host.findInWindows(R.id.ll_wx));
        // The invite URL set on the application carries the signed-in user's id as uid.
        assertEquals(server.baseUrl() + "h5/invite.html?uid=1001", MyApplication.getInstance().getInvite_url());
        tap(R.id.btn_msyq);
        tap(R.id.ll_wx);
        assertNull(Host.findInWindows(R.id.ll_wx));

        // Each link opens a web page at the backend address plus the matching path, checked
        // through the last URL loaded.
        int[] links = {R.id.btn_fx, R.id.txt_hdgz, R.id.jiangli_layout};
        String[] pages = {"mobile/index/invite_qr/1001?type=1", "mobile/index/invite_say.html?type=1",
                "mobile/index/invite_detail/1001?type=1"};
        for (int i = 0; i < 3; i++) {
            tap(links[i]);
            WebView web = host.top().findViewById(R.id.user_web);
            assertEquals(server.baseUrl() + pages[i], shadowOf(web).getLastLoadedUrl());
            tap(R.id.rla_back);
        }
    }

    @Test
    public void feedbackSendsTypeAndTextRefusesEmptyTextAndCallsTheService() throws Exception {
        open(OpinionActivity.class);
        // Empty text is refused before any request is made.
        tap(R.id.btn_tj);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        tap(R.id.id_yhk);
        // Picker value 1 is stored as the feedback type.
        pick(1, "确定");
        type(R.id.id_editor_detail, "地图定位不准");
        tap(R.id.btn_tj);
        toast("提交成功");
        JsonObject sent = server.db.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("其他问题", sent.get("type").getAsString());
        assertEquals("地图定位不准", sent.get("content").getAsString());

        tap(R.id.img_remind);
        // Without CALL_PHONE granted, tapping the phone icon sends no call intent.
        assertEquals(0, host.outside.stream().filter(i -> Intent.ACTION_CALL.equals(i.getAction())).count());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission answer is delivered by hand with request code 100, after which the call
        // goes out.
        host.top().onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.pump();
        assertEquals("tel:05550100000", sentOutside(Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void staticPagesShowTheirTitles() throws Exception {
        Class<?>[] screens = {UserBankActivity.class, UserHYActivity.class, InvitationRulesActivity.class,
                InvitationStartActivity.class, SuccessActivity.class};
        String[] titles = {"提交银行卡", "所属行业", "邀请有奖", "邀请有奖", "实名认证"};
        for (int i = 0; i < screens.length; i++) {
            open(screens[i]);
            assertEquals(titles[i], text(R.id.user_top_txt));
            // The bank page is closed by its save button and the others by back; each must leave
            // the stack empty.
            tap(screens[i] == UserBankActivity.class ? R.id.btn_bank_save : R.id.rla_back);
            assertTrue(host.stack.isEmpty());
        }
    }
}
