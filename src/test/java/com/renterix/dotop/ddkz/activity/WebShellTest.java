/*
 * Robolectric tests of the web-shell activity and of the methods its page calls through the
 * callAndroid JavaScript interface. A WebView shadow registered in @Config records every loadUrl
 * and postUrl, so tests can read what the shell loaded or posted. installWeChat makes the WeChat
 * SDK see an installed app, so shares and sign-in requests go out as intents that Host records,
 * and toWeChat and nextShare read them back. Tests call bridge methods directly, then check
 * outside intents, toasts, the backend's db, stored prefs and which activities are on the stack.
 */
package com.renterix.dotop.ddkz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renterix.dotop.ddkz.Host;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.TestBackend;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The H5 shell: its page and links, the callAndroid bridge a page calls, WeChat's answers, the CITIC page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebShellTest.RecordingWebView.class)
public class WebShellTest {

    /**
     * server is the backend started for this test; Host launches screens and keeps the stack and
     * the outside intents.
     */
    Application app = RuntimeEnvironment.getApplication();
    BackendServer server;
    Host host = new Host();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // The shell's requests run as user 1001 unless a test writes another id.
        app.getSharedPreferences("dd_user", 0).edit().putString("userId", "1001").commit();
    }

    /** The WebView as Robolectric has it, also keeping each URL it was asked to load and each POST. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per WebView, in call order, since each view has its own shadow.
         */
        public final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps Robolectric's own bookkeeping, so getLastLoadedUrl still works.
            super.loadUrl(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Kept as the URL, a space, then the body as UTF-8, which the bank-page test splits at
            // '='; super is not called, so a POST loads nothing.
            loaded.add(url + " " + new String(data, StandardCharsets.UTF_8));
        }
    }

    public static List<String> loaded(WebView w) {
        // Shadow.extract returns this class because it is the registered shadow for WebView.
        return ((RecordingWebView) Shadow.extract(w)).loaded;
    }

    /** WeChat on the device: its package signed with the certificate the SDK checks, new enough for mini programs. */
    public static void installWeChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature comes from the SDK's own constant, read by reflection.
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        // metaData must exist: the version is put here, and installWeChatPay adds its entry to
        // this same Bundle.
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** What the app last sent to WeChat (the extras of its intent to WeChat). */
    public static Bundle toWeChat(Host host) {
        // Only intents aimed at WeChat's package count; reduce((a, b) -> b) keeps the last one,
        // and null means none was sent.
        return host.outside.stream().filter(i -> i.getComponent() != null && i.getComponent().getPackageName().equals("com.tencent.mm"))
                .reduce((a, b) -> b).map(Intent::getExtras).orElse(null);
    }

    /** WeChat's provider that the SDK asks to open a mini program. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so it outlives each provider instance; a test clears it before use.
         */
        static final List<String> asked = new ArrayList<>();

        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Records the method segment and the selection args; returning null gives the SDK no
            // cursor.
            asked.add(uri.getLastPathSegment() + Arrays.toString(args));
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    String page(String name) {
        // Pages served by the test backend under h5/.
        return server.baseUrl() + "h5/" + name;
    }

    ActivityWrapActivity open(String page) throws Exception {
        // The share URL is the page plus ?from=share; the title and description come from the
        // tittle and description extras.
        return (ActivityWrapActivity) host.launch(new Intent(app, ActivityWrapActivity.class).putExtra("description", "加油立减")
                .putExtra("tittle", "福利").putExtra("openUrl", page).putExtra("shareOutUrl", page + "?from=share")
                .putExtra("shareShowText", "邀请好友"));
    }

    static ActivityWrapActivity bridge(ActivityWrapActivity wrap) {
        // The object behind callAndroid is the activity itself, so bridge methods are called on it
        // directly.
        return (ActivityWrapActivity) shadowOf(wrap.wb_view).getJavascriptInterface("callAndroid");
    }

    SendMessageToWX.Req nextShare(TestBackend.Action send) throws Exception {
        // Counts outside intents first, then waits for one more; the newest WeChat extras are
        // parsed, so a send that went elsewhere would give an older Req.
        int before = host.outside.size();
        send.run();
        host.waitFor(() -> host.outside.size() > before);
        return new SendMessageToWX.Req(toWeChat(host));
    }

    @Test
    public void opensThePageWithItsTitleAndSendsSpecialLinksWhereTheCodeSays() throws Exception {
        ActivityWrapActivity wrap = open(page("welfare.html"));
        WebView w = wrap.wb_view;
        // The page is loaded exactly once on open.
        assertEquals(Arrays.asList(page("welfare.html")), loaded(w));
        // The opened URL is also stored in the activityShellUrl prefs.
        assertEquals(page("welfare.html"), app.getSharedPreferences("activityShellUrl", 0).getString("openUrl", null));
        // One page title is replaced by a fixed label, while another is shown as received.
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "钉铛加油");
        assertEquals("叮当福利", wrap.user_top_txt.getText().toString());
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "加油有礼");
        assertEquals("加油有礼", wrap.user_top_txt.getText().toString());

        WebViewClient client = shadowOf(w).getWebViewClient();
        // An ordinary page stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(w, page("mall.html")));
        // Each of these schemes is sent out of the app as an intent with the same data.
        for (String link : new String[]{"tel:4006000000", "weixin://wap/pay?prepayid=wx1", "alipays://platformapi/startapp?appId=1"}) {
            assertTrue(client.shouldOverrideUrlLoading(w, link));
            host.pump();
            assertEquals(link, host.outside.get(host.outside.size() - 1).getDataString());
        }
        // An order link opens the order-success screen with its id and closes the shell.
        assertTrue(client.shouldOverrideUrlLoading(w, "or://order?order_id=42"));
        host.pump();
        assertEquals("42", host.top(GasStationOrderSuccessActivity.class).order_id);
        assertFalse(host.stack.stream().anyMatch(c -> c.get() == wrap));
    }

    @Test
    public void theBridgeSharesToWeChatAndQQ() throws Exception {
        installWeChat();
        ActivityWrapActivity js = bridge(open(page("welfare.html")));
        String share = page("welfare.html?from=share"), img = server.baseUrl() + "img/banner_all.png";

        // The friend share uses the shell's extras: session scene, title, description and the
        // share URL.
        SendMessageToWX.Req req = nextShare(js::jsByAndroidShareWeiXinFriend);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("福利", req.message.title);
        assertEquals("加油立减", req.message.description);
        assertEquals(share, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, nextShare(js::jsByAndroidShareWeiXinFriendQuan).scene);

        // The fields come from the page; the thumbnail is fetched from img, so thumbData is not
        // empty.
        req = nextShare(() -> js.jsByAndroidShareWeiXinQuan("一起加油", "立减10元", img, share));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("一起加油", req.message.title);
        assertTrue(req.message.thumbData.length > 0);
        req = nextShare(() -> js.jsByAndroidShareWeiXinFriendQuanImage(img));
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The mini program path gets .html before its query: pages/index?id=1 becomes
        // pages/index.html?id=1.
        req = nextShare(() -> js.jsByAndroidShareMiniApp(img, "pages/index?id=1", "加油小程序", "立减"));
        assertEquals("pages/index.html?id=1", ((WXMiniProgramObject) req.message.mediaObject).path);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        WeChatProvider.asked.clear();
        // WeChat's provider is registered under the SDK's authority, so the launch shows up as a
        // query.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        js.jsByAndroidLaunchMiniProgram("pages/pay");
        assertTrue(WeChatProvider.asked.get(0), WeChatProvider.asked.get(0).startsWith("launchWXMiniprogram")
                && WeChatProvider.asked.get(0).contains("pages/pay"));

        // the share sheet: a page's own fields to WeChat; QQ (stand-in: not installed) sends nothing, the page stays
        js.jsByAndroidShare("拼单立减", "一起拼单", share + "&s=2");
        host.pump();
        // The sheet opened by jsByAndroidShare sends the page's own title.
        assertEquals("一起拼单", nextShare(() -> Host.findInWindows(R.id.ll_wx).performClick()).message.title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int sent = host.outside.size();
        // jsByAndroid opens the same sheet; its other target sends nothing and the shell stays
        // open.
        js.jsByAndroid();
        host.pump();
        Host.findInWindows(R.id.ll_qq).performClick();
        host.pump();
        assertEquals(sent, host.outside.size());
        assertTrue(host.top() instanceof ActivityWrapActivity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMiniProgramShareKeepsAPhotoCoverUnderWeChatsLimit() throws Exception {
        installWeChat();
        BufferedImage photo = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        Random grain = new Random(1);
        for (int x = 0; x < 500; x++) {
            for (int y = 0; y < 400; y++) {
                // A fixed seed gives the same noisy picture on every run, and the noise keeps the
                // JPEG from compressing small.
                photo.setRGB(x, y, (x / 2 + grain.nextInt(60)) << 16 | (y / 2 + grain.nextInt(60)) << 8 | grain.nextInt(200));
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        // keep serves these bytes at the returned path, which gives a photo-sized cover URL.
        String cover = server.baseUrl() + server.keep("cover", jpeg.toByteArray());
        ActivityWrapActivity js = bridge(open(page("welfare.html")));
        SendMessageToWX.Req req = nextShare(() -> js.jsByAndroidShareMiniApp(cover, "pages/index", "加油小程序", "立减"));
        // The thumbnail must stay within 128 × 1024 bytes.
        assertTrue(req.message.thumbData.length <= 128 * 1024);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSameImageSharesAgain() throws Exception {
        installWeChat();
        ActivityWrapActivity js = bridge(open(page("welfare.html")));
        String share = page("welfare.html?from=share"), img = server.baseUrl() + "img/banner_all.png";
        // Sharing the same image URL twice, for both share kinds, must work each time.
        assertEquals("一起加油", nextShare(() -> js.jsByAndroidShareWeiXinQuan("一起加油", "立减10元", img, share)).message.title);
        assertEquals("再来加油", nextShare(() -> js.jsByAndroidShareWeiXinQuan("再来加油", "立减10元", img, share)).message.title);
        assertTrue(nextShare(() -> js.jsByAndroidShareWeiXinFriendQuanImage(img)).message.mediaObject instanceof WXImageObject);
        assertTrue(nextShare(() -> js.jsByAndroidShareWeiXinFriendQuanImage(img)).message.mediaObject instanceof WXImageObject);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveFileStoresTheImageUnderPictures() throws Exception {
        // The storage permissions are granted first so the save can write.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        bridge(open(page("welfare.html"))).jsByAndroidSaveFile(server.baseUrl() + "img/banner_all.png");
        host.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The image is saved under Pictures/dingdang.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dingdang").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // FF D8 starts a JPEG, so the PNG was stored as a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // a link that answers no picture saves nothing and says so
        bridge(open(page("welfare.html"))).jsByAndroidSaveFile(server.baseUrl() + "img/gone.png");
        host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        // Still only the first file.
        assertEquals(1, saved[0].getParentFile().listFiles().length);
    }

    @Test
    public void theBridgeSetsTheTitleOpensPagesAndGoesBackToTheIndex() throws Exception {
        ActivityWrapActivity wrap = open(page("welfare.html"));
        // Sets the title bar text.
        bridge(wrap).jsByAndroidSetNavBar("我的拼单");
        host.pump();
        assertEquals("我的拼单", wrap.user_top_txt.getText().toString());

        // Opens a second shell that loads the given page once.
        bridge(wrap).jsByAndroidIntentActivityPage("d", "商城", page("mall.html"), page("mall.html"), "t");
        host.pump();
        ActivityWrapActivity second = host.top(ActivityWrapActivity.class);
        assertEquals(Arrays.asList(page("mall.html")), loaded(second.wb_view));
        bridge(second).jsByAndroidIntentBrowser("https://shop.example.com/");
        host.pump();
        bridge(second).jsByAndroidIntentCallPhone("4006000000");
        host.pump();
        bridge(second).jsByAndroidInvokingBD("36.06", "120.38", "36.07", "120.39");
        host.pump();
        // The last three outside intents, in call order: browser, dialer, and a route with origin
        // and destination as lat,lng.
        assertEquals("https://shop.example.com/", host.outside.get(host.outside.size() - 3).getDataString());
        assertEquals("tel:4006000000", host.outside.get(host.outside.size() - 2).getDataString());
        assertTrue(host.outside.get(host.outside.size() - 1).getDataString().contains("origin=36.06,120.38&destination=36.07,120.39"));
        // Going to the index closes the second shell and leaves the first on top.
        bridge(second).jsByAndroidIntentIndex();
        host.pump();
        assertEquals(wrap, host.top());
    }

    @Test
    public void spellBillShowsTheTextAndSharesToAWeChatSession() throws Exception {
        installWeChat();
        // The last argument is the notice text the share screen shows.
        bridge(open(page("welfare.html"))).jsByAndroidIntent("拼单立减", "一起拼单", page("mall.html"), page("mall.html?s=1"), "已有2人参与");
        host.pump();
        ActivitySpellBillShareActivity spell = host.top(ActivitySpellBillShareActivity.class);
        assertEquals("已有2人参与", ((TextView) spell.findViewById(R.id.tv_notifyTxt)).getText().toString());
        SendMessageToWX.Req req = nextShare(() -> spell.findViewById(R.id.ll_share).performClick());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("一起拼单", req.message.title);
        // The share carries the share-URL argument, not the open URL.
        assertEquals(page("mall.html?s=1"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void weChatSignInHandsTheCodeToTheShellAndTheBindingIsStored() throws Exception {
        installWeChat();
        ActivityWrapActivity wrap = open(page("my.html"));
        bridge(wrap).weChatAuth();
        // Called twice, yet only one authlogin receiver is registered.
        bridge(wrap).weChatAuth();
        host.pump();
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat(host)).scope);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("authlogin")).size());

        // WeChat answers into wxapi.WXEntryActivity (with the shell closed: WeChat's own servers are not rebuilt)
        wrap.finish();
        host.pump();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + HttpBase.WxAppid;
        args.bundle = answer;
        args.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        // Sent from a context that reports WeChat's package name, with the SDK's token key in the
        // bundle.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        host.pump();
        // The entry activity handles the answer and finishes, leaving the stack empty.
        assertTrue(host.stack.isEmpty());
        // The code is stored in WX_SP, and an authlogin broadcast goes out.
        assertEquals("wx-code-1", app.getSharedPreferences("WX_SP", 0).getString("code", null));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "authlogin".equals(i.getAction())));

        // the last step: the user's WeChat details go to the backend, whose message shows
        wrap = open(page("my.html"));
        // A nickname containing & must reach the db whole.
        wrap.updateUserWeiXin("union-9", "小明&小红", "1", server.baseUrl() + "img/head.png", "open-9");
        host.waitFor(() -> "微信绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject user = server.db.getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("小明&小红", user.get("nickname").getAsString());
        assertEquals("union-9", user.get("unionid").getAsString());
        // The same unionid, bound again from user 1002, is refused.
        app.getSharedPreferences("dd_user", 0).edit().putString("userId", "1002").commit();
        open(page("my.html")).updateUserWeiXin("union-9", "小明", "1", "", "open-9");
        host.waitFor(() -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void citicPayPostsTheOrdersPacketToTheBankPage() throws Exception {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", 77);
        order.addProperty("order_no", "DD20240077");
        order.addProperty("order_price", "200.00");
        // The orders array is created when the db has none.
        if (!server.db.has("orders")) {
            server.db.add("orders", new JsonArray());
        }
        server.db.getAsJsonArray("orders").add(order);
        // The order id goes in openUrl; with isShowTittleMenu set to 1, the title menu is hidden.
        Intent pay = new Intent(app, ActivityWrapActivity.class).putExtra("openUrl", "77").putExtra("tittle", "标题")
                .putExtra("description", "description").putExtra("shareOutUrl", "shareOutUrl").putExtra("isShowTittleMenu", "1");
        ActivityWrapActivity wrap = (ActivityWrapActivity) host.launch(pay);
        assertEquals(View.GONE, wrap.top_menu.getVisibility());
        // The POST comes only after the order request answers, so this waits for it.
        host.waitFor(() -> !loaded(wrap.wb_view).isEmpty());
        String post = loaded(wrap.wb_view).get(0);
        assertTrue(post, post.startsWith("https://ifop.citicbank.com/h5 packet="));
        // The value after '=' is URL-decoded, then Base64-decoded (flag 0 is DEFAULT) into the
        // packet text.
        String packet = new String(Base64.decode(URLDecoder.decode(post.substring(post.indexOf('=') + 1), "UTF-8"), 0), StandardCharsets.UTF_8);
        assertTrue(packet, packet.contains("orderNo=DD20240077&amount=200.00"));

        // The same intent with an unknown order id shows a toast and loads nothing.
        ActivityWrapActivity unknown = (ActivityWrapActivity) host.launch(pay.putExtra("openUrl", "78"));
        host.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loaded(unknown.wb_view).isEmpty());
    }

    @Test
    public void aPageOpenedWithoutADescriptionLoadsItsOwnAddress() throws Exception {
        open(page("welfare.html")).finish();
        host.pump();
        // Without a description, the shell loads openUrl itself, not the address the earlier open
        // stored.
        ActivityWrapActivity wrap = (ActivityWrapActivity) host.launch(new Intent(app, ActivityWrapActivity.class).putExtra("openUrl", page("mall.html")));
        assertEquals(Arrays.asList(page("mall.html")), loaded(wrap.wb_view));
    }

    @Test
    public void aNetworkFailureClosesTheSpinnerWithAMessage() throws Exception {
        Intent pay = new Intent(app, ActivityWrapActivity.class).putExtra("openUrl", "77").putExtra("description", "description")
                .putExtra("isShowTittleMenu", "1");
        TestBackend.stopFor(() -> {
            ActivityWrapActivity wrap = (ActivityWrapActivity) host.launch(pay);
            // The failed order request hides the spinner, shows a toast and loads nothing.
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(loaded(wrap.wb_view).isEmpty());

            // Reset so the next wait cannot pass on the first toast.
            ShadowToast.reset();
            wrap.updateUserWeiXin("union-9", "小明", "1", "", "open-9");
            host.waitFor(() -> Common.ERROR_STR.equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
