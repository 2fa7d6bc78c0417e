/*
 * Robolectric tests that drive the app from its launcher intent through the consent dialog, the
 * base data written to shared preferences, three kinds of sign-in and the main screen's tabs.
 * Before each test the shared backend is reset to its seed. The test then sets up preferences or
 * the server's JSON store, launches through host and waits for a screen or a toast. It then checks
 * what the app stored locally and what the server holds. Network failures come from
 * TestBackend.stopFor, which brings the server back on the same port once its block ends, so later
 * steps in the same test can reach it again.
 */
package com.renterix.dotop.ddkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.activity.AgreementActivity;
import com.renterix.dotop.ddkz.activity.LoginActivity;
import com.renterix.dotop.ddkz.activity.LoginNoPhoneActivity;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/** The program's start: consent, base data, sign-in, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application whose shared preferences the tests seed before a launch and read
     * back afterwards.
     */
    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh Host and
     * its activity stack starts empty.
     */
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // TestBackend.start reuses one server for the whole class loader and resets it to its
        // seed, so data changed by one test never leaks into the next.
        server = TestBackend.start();
    }

    /**
     * Builds the same MAIN/LAUNCHER intent a home screen would send, aimed at WelcomeActivity, so
     * each launch goes through the app's real start path.
     */
    Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
    }

    /**
     * Private-mode preference files are named exactly as the app names them, odd spellings such as
     * dd_paymeny included, because a different name would read an empty file.
     */
    SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Finds the view in any open window, not only the top activity, so buttons inside the consent
     * dialog can be clicked; host.pump() then lets the click's effects settle before the
     * assertions.
     */
    void click(int id) throws Exception {
        Host.findInWindows(id).performClick();
        host.pump();
    }

    @Test
    public void firstLaunchAsksConsentThenStoresTheBaseData() throws Exception {
        // With no isFistLogin flag stored, this is a first launch, and the test waits until the
        // consent dialog's accept button shows.
        host.launch(launcher());
        host.waitFor(() -> exists(R.id.tv_yes));

        click(R.id.tv_user);
        // The user-agreement link opens AgreementActivity with isType "0"; the privacy link below
        // opens it with "1".
        assertEquals("0", host.top(AgreementActivity.class).getIntent().getStringExtra("isType"));
        // Finishing the agreement screen and pumping puts the consent dialog back in front, so the
        // next link can be clicked.
        host.top().finish();
        host.pump();
        click(R.id.tv_privacy);
        assertEquals("1", host.top(AgreementActivity.class).getIntent().getStringExtra("isType"));
        host.top().finish();
        host.pump();

        click(R.id.tv_yes);
        host.waitFor(() -> host.top() instanceof LoginActivity);
        // Accepting clears isFistLogin, which the later tests set to false themselves to skip the
        // dialog.
        assertFalse(prefs("dd_user").getBoolean("isFistLogin", true));
        assertTrue(prefs("dd_nav").getString("base_nav", "").contains("\"name\":\"我的\""));
        assertTrue(prefs("dd_paymeny").getString("base_payment", "").contains("\"class_name\":\"wallet\""));
        assertEquals("h5/welfare.html", prefs("nav_url").getString("nav1", null));
        assertEquals("h5/my.html", prefs("nav_url").getString("nav3", null));
        // Only the navigation slots that the seed gives a page URL are written, so nav0 stays
        // absent while nav1 and nav3 hold their h5 paths.
        assertFalse(prefs("nav_url").contains("nav0"));
        assertEquals("1", prefs("dd_map").getString("locationMap", null));
    }

    @Test
    public void refusingConsentClosesTheApp() throws Exception {
        host.launch(launcher());
        host.waitFor(() -> exists(R.id.tv_no));
        click(R.id.tv_no);
        // Refusing consent finishes every activity, so the host's stack is left empty.
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void aLaterLaunchSkipsTheConsentAndAFailedLoadStaysWithAToast() throws Exception {
        // commit() writes synchronously, so the flag is on disk before the launch reads it.
        prefs("dd_user").edit().putBoolean("isFistLogin", false).commit();
        // Removing the seed's nav entry makes the base-data request fail even though the server is
        // still reachable.
        server.db.remove("nav");
        host.launch(launcher());
        host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Common.ERROR_STR, ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof WelcomeActivity);
        // The consent dialog must not reappear on a later launch, even though loading failed.
        assertFalse(exists(R.id.tv_yes));
    }

    @Test
    public void aLaunchWithoutTheNetworkStaysWithAToast() throws Exception {
        prefs("dd_user").edit().putBoolean("isFistLogin", false).putString("userId", "1001").commit();
        // The server is down for the whole launch and comes back only after the error toast has
        // shown.
        TestBackend.stopFor(() -> {
            host.launch(launcher());
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(host.top() instanceof WelcomeActivity);
    }

    @Test
    public void aStoredUserSignsInAgainAndTheMainScreenShowsItsTabs() throws Exception {
        // A stored userId with no phone number makes the app sign in again as user 1001; the phone
        // number is then fetched and stored.
        prefs("dd_user").edit().putBoolean("isFistLogin", false).putString("userId", "1001").commit();
        host.launch(launcher());
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals("13800000001", prefs("dd_user").getString("userPhone", null));
        // A stack size of one shows that WelcomeActivity closed itself behind MainActivity.
        assertEquals(1, host.stack.size());

        MainActivity main = host.top(MainActivity.class);
        assertEquals("加油", ((TextView) main.findViewById(R.id.tv_one_text)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.tv_four_text)).getText().toString());
        // In the seed navigation the third tab is hidden, while the first and fourth take their
        // titles from base_nav.
        assertEquals(View.GONE, main.findViewById(R.id.ll_three).getVisibility());
        // The selected tab's text uses color_FF514E; the other tabs use a different color, as the
        // checks after the switch show.
        int selected = main.getResources().getColor(R.color.color_FF514E);
        assertEquals(selected, ((TextView) main.findViewById(R.id.tv_one_text)).getCurrentTextColor());
        assertFalse(main.oneFragment.isHidden());
        assertTrue(main.fourFragment.isHidden());

        // Tapping the fourth tab shows its fragment, hides the first and moves the selected color
        // with it.
        main.findViewById(R.id.ll_four).performClick();
        host.pump();
        assertFalse(main.fourFragment.isHidden());
        assertTrue(main.oneFragment.isHidden());
        assertEquals(selected, ((TextView) main.findViewById(R.id.tv_four_text)).getCurrentTextColor());
        assertFalse(selected == ((TextView) main.findViewById(R.id.tv_one_text)).getCurrentTextColor());
    }

    @Test
    public void withoutAUserTheLoginScreenSignsInWithACode() throws Exception {
        // No userId is stored, so the launch goes on to LoginActivity.
        prefs("dd_user").edit().putBoolean("isFistLogin", false).commit();
        host.launch(launcher());
        host.waitFor(() -> host.top() instanceof LoginActivity);
        LoginActivity login = host.top(LoginActivity.class);

        ((EditText) login.findViewById(R.id.edt_phone)).setText("1370000");
        // A seven-digit number is refused before any code is requested, with the toast asking for
        // a valid phone number.
        login.findViewById(R.id.txt_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edt_phone)).setText("13700000007");
        // A valid phone number with an empty code field is refused locally.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.txt_code).performClick();
        TextView txtCode = login.findViewById(R.id.txt_code);
        // After a code is sent, the button shows a countdown ending in "秒" and stays disabled
        // while it runs.
        host.waitFor(() -> txtCode.getText().toString().endsWith("秒"));
        assertFalse(txtCode.isEnabled());

        ((EditText) login.findViewById(R.id.edt_code)).setText("000000".equals(captcha("13700000007")) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        host.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("验证码错误"));

        ((EditText) login.findViewById(R.id.edt_code)).setText(captcha("13700000007"));
        login.findViewById(R.id.btn_login).performClick();
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals(1, host.stack.size());
        assertEquals("13700000007", prefs("dd_user").getString("userPhone", null));
        // An unknown phone number creates user 1003 on the server, and that id and the phone are
        // stored locally.
        assertEquals("1003", prefs("dd_user").getString("userId", null));
    }

    @Test
    public void bindingAPhoneAfterWeChatStoresTheWeChatUser() throws Exception {
        // The nickname's "&" and the avatar URL's query string are later checked to reach the
        // server unchanged.
        LoginNoPhoneActivity bind = bindPhone("小明 & 小红", "https://wx.qlogo.cn/mmopen/h/132?t=1");
        bind.findViewById(R.id.txt_code).performClick();
        // Waits until the server has stored a code for the phone number that bindPhone typed.
        host.waitFor(() -> captcha("13800000001") != null);
        ((EditText) bind.findViewById(R.id.edt_code)).setText(captcha("13800000001"));
        bind.findViewById(R.id.btn_login).performClick();
        host.waitFor(() -> host.top() instanceof MainActivity);
        assertEquals("1001", prefs("dd_user").getString("userId", null));
        // The first seeded user is user 1001, the account that owns 13800000001, so the WeChat
        // details must be merged into that record.
        JsonObject user = server.db.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("u-1", user.get("unionid").getAsString());
        // The int extra sex 1 ends up stored as the string "1".
        assertEquals("1", user.get("sex").getAsString());
        assertEquals("小明 & 小红", user.get("nickname").getAsString());
        assertEquals("https://wx.qlogo.cn/mmopen/h/132?t=1", user.get("headpic").getAsString());
    }

    @Test
    public void aNetworkFailureWhileBindingAPhoneIsShown() throws Exception {
        LoginNoPhoneActivity bind = bindPhone("小明", "h.png");
        TestBackend.stopFor(() -> {
            bind.findViewById(R.id.txt_code).performClick();
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
            // After a failed request the code button is enabled again, so no countdown was
            // started.
            assertTrue(bind.findViewById(R.id.txt_code).isEnabled());
            // Clearing the last toast makes the next wait see a new error toast rather than the
            // previous one.
            ShadowToast.reset();
            ((EditText) bind.findViewById(R.id.edt_code)).setText("123456");
            bind.findViewById(R.id.btn_login).performClick();
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        });

        // the sign-in is answered, then the network fails before the user's details come
        server = TestBackend.start();
        // The server is back with a fresh seed, and the captcha store starts empty again.
        bind.findViewById(R.id.txt_code).performClick();
        host.waitFor(() -> captcha("13800000001") != null);
        ((EditText) bind.findViewById(R.id.edt_code)).setText(captcha("13800000001"));
        ShadowToast.reset();
        bind.findViewById(R.id.btn_login).performClick();
        // The app's shared OkHttpClient is read by reflection so the test can watch its
        // dispatcher.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "client");
        long end = System.currentTimeMillis() + 10000;
        // Taken together, a vanished code and no running calls mean the sign-in request has been
        // answered. The app's follow-up request for the user's details has not started yet, and
        // the loop fails after 10 seconds.
        while (captcha("13800000001") != null || client.dispatcher().runningCallsCount() > 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Only the details request meets the stopped server, so its failure must show the error
        // toast.
        TestBackend.stopFor(() -> host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(host.top() instanceof LoginNoPhoneActivity);
        // Since the details never arrived, no userId is stored and the binding screen stays on
        // top.
        assertNull(prefs("dd_user").getString("userId", null));
    }

    /** The phone binding after WeChat sign-in, for this WeChat user, with 13800000001 typed in. */
    LoginNoPhoneActivity bindPhone(String nickname, String headimgurl) throws Exception {
        // unionid "u-1" and openid "o-1" are fixed, so the checks can find the merged user by
        // unionid; sex is put as an int.
        Intent intent = new Intent(app, LoginNoPhoneActivity.class).putExtra("unionid", "u-1").putExtra("openid", "o-1")
                .putExtra("nickname", nickname).putExtra("headimgurl", headimgurl).putExtra("sex", 1);
        LoginNoPhoneActivity bind = (LoginNoPhoneActivity) host.launch(intent);
        ((EditText) bind.findViewById(R.id.edt_phone)).setText("13800000001");
        return bind;
    }

    /**
     * Returns null when the server holds no code for the phone, which lets waits poll until one is
     * issued.
     */
    String captcha(String phone) {
        JsonObject captchas = server.db.getAsJsonObject("captchas");
        return captchas.has(phone) ? captchas.get(phone).getAsString() : null;
    }

    /**
     * Wraps the checked exception from the window search in an AssertionError, so the call can sit
     * inside wait conditions and still fail the test.
     */
    static boolean exists(int id) {
        try {
            return Host.findInWindows(id) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
