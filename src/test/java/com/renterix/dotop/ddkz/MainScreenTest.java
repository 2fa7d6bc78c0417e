/*
 * Drives the app from its launcher entry through WelcomeActivity into MainActivity under
 * Robolectric, against a local test backend, and checks the bottom tabs, the double-back exit, the
 * version-update offer and install hand-off, the notification-settings prompt, push registration
 * and incoming push messages, and the JavaScript bridge of the web tabs. setUp runs before every
 * test: it starts a fresh backend and empties FileProvider's static root cache. Most tests then
 * call start, which seeds the signed-in user and waits for MainActivity to be on top. The helpers
 * read what the tests assert on: the host's stack of open screens and its outside list of intents,
 * the backend's db JSON, and the dialogs Robolectric records as shown. Tests shape backend answers
 * by editing db before they launch.
 */
package com.renterix.dotop.ddkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mob.pushsdk.MobPush;
import com.renterix.dotop.ddkz.activity.ActivityWrapActivity;
import com.renterix.dotop.ddkz.activity.WebShellTest;
import com.renterix.dotop.ddkz.fragment.FourFragment;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/** The main screen from the app's start: tabs, update, notification check, push, the web tabs and their bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShellTest.RecordingWebView.class)
public class MainScreenTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned for every test in setUp. page builds its URLs from this server's base URL, and
     * tests edit its db to change what the app receives.
     */
    BackendServer server;
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // FileProvider keeps the roots of its first use, but each test here has its own cache dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * commit rather than apply writes the prefs before the launch reads them. isFistLogin is set
     * to false and userId to the given id, so each test chooses which user is signed in.
     */
    MainActivity start(String userId) throws Exception {
        app.getSharedPreferences("dd_user", 0).edit().putBoolean("isFistLogin", false).putString("userId", userId).commit();
        host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, WelcomeActivity.class.getName()));
        // The launch passes through WelcomeActivity first, so this polls until MainActivity is the
        // top screen instead of assuming it is there at once.
        host.waitFor(() -> host.top() instanceof MainActivity);
        return host.top(MainActivity.class);
    }

    /**
     * Every web tab's layout holds its WebView under wb_view. getView is null until the fragment
     * has a view, and then this throws NullPointerException.
     */
    static WebView web(Fragment f) {
        return f.getView().findViewById(R.id.wb_view);
    }

    /**
     * The URL a tab is expected to load, for example page("my.html") gives the base URL plus
     * h5/my.html?userId=1001&from=android. It only matches screens started as user 1001.
     */
    String page(String name) {
        return server.baseUrl() + "h5/" + name + "?userId=1001&from=android";
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has gone outside yet, because size() - 1 is
     * then -1.
     */
    Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    /**
     * Changes the versionName Robolectric reports for this package, which is the installed version
     * the update tests compare with the backend's.
     */
    void appVersion(String name) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    /**
     * Edits the backend's appUpdate record. In the tests, a min_version equal to version gives the
     * forced, non-cancelable offer, and a lower min_version gives the optional one.
     */
    void latestVersion(String version, String oldestSupported) {
        server.db.getAsJsonObject("appUpdate").addProperty("version", version);
        server.db.getAsJsonObject("appUpdate").addProperty("min_version", oldestSupported);
    }

    /** The shown dialog whose message starts so. */
    static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs that are dismissed but still in Robolectric's list.
            // startsWith lets a caller match a message by its opening text alone.
            if (d.isShowing() && d instanceof AlertDialog
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(message)) {
                return (AlertDialog) d;
            }
        }
        // null means no showing alert dialog has that message, and the tests use this to assert
        // that no offer appeared.
        return null;
    }

    /**
     * The first outside intent with the APK MIME type, or null. null is how the forced-update test
     * shows that no install has started yet.
     */
    Intent installer() {
        return host.outside.stream().filter(i -> "application/vnd.android.package-archive".equals(i.getType())).findFirst().orElse(null);
    }

    @Test
    public void tabsComeFromTheNavTableAndTabsTwoToFourReloadTheirPages() throws Exception {
        MainActivity main = start("1001");
        // Tab two's label comes from the backend's nav data. The third tab's button stays GONE
        // even though its fragment exists.
        assertEquals("福利", ((TextView) main.findViewById(R.id.tv_two_text)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_three).getVisibility());
        // The fourth tab's icon arrives asynchronously. Waiting for it gives the launch time to
        // settle before the load list is read.
        host.waitFor(() -> ((ImageView) main.findViewById(R.id.iv_four_img)).getDrawable() != null);
        // The list returned is the one that keeps growing. The later assertion on two, without
        // fetching it again, sees the second load.
        List<String> two = WebShellTest.loaded(web(main.twoFragment));
        assertEquals(Arrays.asList(page("welfare.html")), two);

        // Showing a tab reloads its page, so tab two's list goes from one entry to two.
        main.findViewById(R.id.ll_two).performClick();
        host.pump();
        assertFalse(main.twoFragment.isHidden());
        assertTrue(main.oneFragment.isHidden());
        assertEquals(Arrays.asList(page("welfare.html"), page("welfare.html")), two);

        // the hidden tab 3 is reached by a page's bridge call
        ((FourFragment) shadowOf(web(main.fourFragment)).getJavascriptInterface("callAndroid")).jsByAndroidIntentNavbarPage(3);
        host.pump();
        assertFalse(main.threeFragment.isHidden());
        assertTrue(main.twoFragment.isHidden());
        assertEquals(Arrays.asList(page("mall.html"), page("mall.html")), WebShellTest.loaded(web(main.threeFragment)));

        main.findViewById(R.id.ll_four).performClick();
        host.pump();
        assertFalse(main.fourFragment.isHidden());
        // Tab four gets its page twice and then a javascript:onResume() call once it is shown.
        assertEquals(Arrays.asList(page("my.html"), page("my.html"), "javascript:onResume()"), WebShellTest.loaded(web(main.fourFragment)));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryOpenScreen() throws Exception {
        MainActivity main = start("1001");
        // A second screen on the stack lets the test show that the exit closes every screen, not
        // just MainActivity.
        host.launch(new Intent(app, ActivityWrapActivity.class).putExtra("openUrl", page("welfare.html")));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        host.pump();
        // The first back only shows the toast. Both screens are still open.
        assertEquals("再按一次退出叮当加油", ShadowToast.getTextOfLatestToast());
        assertEquals(2, host.stack.size());
        // No clock is advanced between the two presses, so the second press falls within the
        // two-second window and empties the stack.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        host.pump();
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Latest 2.0 with oldest supported 1.0 and installed 1.9.4 gives an optional update: the
        // dialog is cancelable and the negative button is visible.
        latestVersion("2.0", "1.0");
        appVersion("1.9.4");
        // The install permission is granted up front, so the positive button goes straight to the
        // download and the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        start("1001");
        host.waitFor(() -> dialog("发现新版本") != null);
        AlertDialog offer = dialog("发现新版本");
        assertTrue(shadowOf(offer).isCancelable());
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> installer() != null);
        assertEquals("正在安装程序", ShadowToast.getTextOfLatestToast());
        // The APK is handed out through the app's FileProvider. Its last path segment is the file
        // name under cache/update, and the test APK stores its version in assets/version.txt.
        Uri apkUri = installer().getData();
        assertEquals(app.getPackageName() + ".fileprovider", apkUri.getAuthority());
        try (ZipInputStream apk = new ZipInputStream(new FileInputStream(new File(app.getCacheDir(), "update/" + apkUri.getLastPathSegment())))) {
            assertEquals("assets/version.txt", apk.getNextEntry().getName());
            assertEquals("2.0", new String(apk.readAllBytes()));
        }
    }

    @Test
    public void aForcedUpdateCannotBeCancelledAndEqualOrOlderVersionsShowNothing() throws Exception {
        // min_version equal to the latest version makes the offer forced: it cannot be cancelled
        // and it has no negative button.
        latestVersion("2.0", "2.0");
        appVersion("1.9.4");
        // Without the install permission, the app first asks for it and then opens the
        // unknown-sources settings instead of installing.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity main = start("1001");
        host.waitFor(() -> dialog("发现新版本") != null);
        AlertDialog offer = dialog("发现新版本");
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> dialog("必须授权才能安装") != null);
        dialog("必须授权才能安装").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, lastOutside().getAction());
        assertNull(installer());
        // After the grant, pausing and resuming the bottom screen is enough for the install to go
        // ahead, without another click.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        host.stack.get(0).pause().resume();
        host.pump();
        assertNotNull(installer());

        // Each pair is latest version then installed version: equal versions, then installed 2.0
        // above latest 1.9.4. Neither may show an offer.
        for (String[] same : new String[][]{{"2.0", "2.0"}, {"1.9.4", "2.0"}}) {
            // Clears the recorded dialogs so the offer from the earlier launch cannot match.
            ShadowDialog.reset();
            latestVersion(same[0], "1.0");
            appVersion(same[1]);
            MainActivity next = start("1001");
            assertTrue(next != main);
            // The shared OkHttp client is read from OkHttpUtils. Waiting for its running calls to
            // reach zero means the launch's requests have finished, so a missing dialog is not
            // just a slow one.
            OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "client");
            host.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
            assertNull(dialog("发现新版本"));
        }
    }

    @Test
    public void aFailedDownloadOfAForcedUpdateClosesItsProgress() throws Exception {
        latestVersion("2.0", "2.0");
        appVersion("1.9.4");
        start("1001");
        host.waitFor(() -> dialog("发现新版本") != null);
        AlertDialog offer = dialog("发现新版本");
        // stopFor runs the click and the wait while the backend is down, so the download fails and
        // the failure toast appears.
        TestBackend.stopFor(() -> {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The download's ProgressDialog is the latest dialog. After the failure it is dismissed,
        // not left blocking the forced offer.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNotificationsOffTheDialogOpensTheAppsNotificationSettings() throws Exception {
        // With notifications disabled, the launch shows the ask dialog right away. It is read
        // straight after start, without waiting.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        start("1001");
        AlertDialog ask = dialog("检测到您已关闭系统通知");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastOutside().getAction());
        // The settings intent names this app through EXTRA_APP_PACKAGE, so it opens this app's own
        // notification page.
        assertEquals(app.getPackageName(), lastOutside().getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void pushUsesTheSignedInUsersAlias() throws Exception {
        start("1002");
        // The push alias is the signed-in user's id from prefs, the tags include 钉铛, and the badge
        // is turned on.
        assertEquals("1002", ReflectionHelpers.getStaticField(MobPush.class, "alias"));
        assertTrue(((Collection<?>) ReflectionHelpers.getStaticField(MobPush.class, "TAGS")).contains("钉铛"));
        assertTrue((Boolean) ReflectionHelpers.getStaticField(MobPush.class, "showBadge"));
    }

    @Test
    public void aJPushMessageForASignedInUserPostsANotificationThatOpensWelcome() throws Exception {
        // The broadcast is limited to this package and carries the package as its category and the
        // message text as its extra.
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", "您有一笔新订单");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(message);
        host.pump();
        // With no userId in prefs, the same message posts no notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        app.getSharedPreferences("dd_user", 0).edit().putString("userId", "1001").commit();
        app.sendBroadcast(message);
        host.pump();
        // The notification's title is the message text, and its content intent opens
        // WelcomeActivity.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("您有一笔新订单", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Receiving the message as a signed-in user also leaves role_type at 2 in dd_user.
        assertEquals(2, app.getSharedPreferences("dd_user", 0).getInt("role_type", 0));
    }

    @Test
    public void webTabsOpenOtherHostsOutsideAndBackGoesBackInTheWebView() throws Exception {
        MainActivity main = start("1001");
        // Both web tabs, two and four, are checked with the same rules.
        for (Fragment tab : new Fragment[]{main.twoFragment, main.fourFragment}) {
            WebView w = web(tab);
            WebViewClient client = shadowOf(w).getWebViewClient();
            // URLs on the backend's host stay in the WebView (false). Any other host returns true
            // and goes outside as an intent carrying that URL.
            assertFalse(client.shouldOverrideUrlLoading(w, server.baseUrl() + "h5/mall.html"));
            assertTrue(client.shouldOverrideUrlLoading(w, "https://shop.example.com/item"));
            host.pump();
            assertEquals("https://shop.example.com/item", lastOutside().getDataString());

            // the key listener the WebView hands its keys to (Robolectric's WebView has no engine to do it)
            View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(w, "getListenerInfo"), "mOnKeyListener");
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // With an empty history, back is not consumed, so it falls through to the activity.
            assertFalse(keys.onKey(w, KeyEvent.KEYCODE_BACK, back));
            shadowOf(w).pushEntryToHistory(page("welfare.html"));
            shadowOf(w).pushEntryToHistory(server.baseUrl() + "h5/mall.html");
            // With two history entries, back is consumed and goBack is called exactly once.
            assertTrue(keys.onKey(w, KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, shadowOf(w).getGoBackInvocations());
        }
    }

    @Test
    public void theMyPageBridgeSwitchesTabsOpensPagesAndSignsOut() throws Exception {
        MainActivity main = start("1001");
        FourFragment js = (FourFragment) shadowOf(web(main.fourFragment)).getJavascriptInterface("callAndroid");
        // The number is the 1-based tab, so 2 shows twoFragment.
        js.jsByAndroidIntentNavbarPage(2);
        host.pump();
        assertFalse(main.twoFragment.isHidden());

        // Opens ActivityWrapActivity. The second argument becomes its tittle extra, and its
        // WebView loads the welfare page once.
        js.jsByAndroidIntentActivityPage("加油立减", "福利", page("welfare.html"), page("welfare.html"), "邀请");
        host.pump();
        ActivityWrapActivity wrap = host.top(ActivityWrapActivity.class);
        assertEquals("福利", wrap.getIntent().getStringExtra("tittle"));
        assertEquals(Arrays.asList(page("welfare.html")), WebShellTest.loaded(wrap.findViewById(R.id.wb_view)));
        wrap.finish();
        host.pump();

        // Signing out empties dd_user entirely and leaves only WelcomeActivity on the stack.
        js.jsByAndroidQuitLogin();
        host.pump();
        assertTrue(app.getSharedPreferences("dd_user", 0).getAll().isEmpty());
        assertEquals(1, host.stack.size());
        assertTrue(host.top() instanceof WelcomeActivity);
    }

    @Test
    public void theMyPageBridgeSharesCallsRoutesAndChecksPermissions() throws Exception {
        WebShellTest.installWeChat();
        MainActivity main = start("1001");
        FourFragment js = (FourFragment) shadowOf(web(main.fourFragment)).getJavascriptInterface("callAndroid");
        String share = server.baseUrl() + "h5/my.html?from=share";
        // Each share opens a panel in its own window. ll_wx sends to a chat session and ll_pyq to
        // the timeline, with the same title and URL.
        for (int button : new int[]{R.id.ll_wx, R.id.ll_pyq}) {
            js.jsByAndroidShare("加油立减", "钉铛", share);
            host.pump();
            Host.findInWindows(button).performClick();
            host.pump();
            // Rebuilds the share request from what toWeChat took from the host, so its scene,
            // title and page URL can be checked.
            SendMessageToWX.Req req = new SendMessageToWX.Req(WebShellTest.toWeChat(host));
            assertEquals(button == R.id.ll_wx ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("钉铛", req.message.title);
            assertEquals(share, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // The number goes into a dial intent as a tel: URI. That opens the dialer and places no
        // call itself.
        js.jsByAndroidIntentCallPhone("4006000000");
        host.pump();
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:4006000000", lastOutside().getDataString());
        // The arguments are origin latitude and longitude, then destination latitude and
        // longitude, written into the route URI as origin=36.06,120.38&destination=36.07,120.39.
        js.jsByAndroidInvokingBD("36.06", "120.38", "36.07", "120.39");
        host.pump();
        assertTrue(lastOutside().getDataString().contains("origin=36.06,120.38&destination=36.07,120.39"));

        // The check reflects the current grant: it is false, getPermissions asks through
        // MainActivity, and it turns true only after grantPermissions.
        assertFalse(js.isHasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        js.getPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.pump();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(js.isHasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        // Opens this app's details page, named by a package: URI.
        js.gotoPermissionSetting();
        host.pump();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastOutside().getAction());
        assertEquals("package:" + app.getPackageName(), lastOutside().getDataString());
    }
}
