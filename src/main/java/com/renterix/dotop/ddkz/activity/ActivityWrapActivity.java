/*
 * Hosts a web page in a WebView and registers this activity with its scripts as "callAndroid", so
 * the page can start sharing to WeChat or QQ, dialing, an external browser, image saving, WeChat
 * login or another page. onCreate reads the launch extras and writes the share fields to the
 * "activityShellUrl" preferences when openUrl is present, then reads them back, so a launch
 * without openUrl reuses the last stored values. initWebView then either loads openUrl or, in
 * packet mode, fetches a signed packet and POSTs it. The fields description, tittle and
 * shareOutUrl are shared by the bottom share dialog, wx_fx, qq_fx and the WeChat share bridge
 * methods. WeChat login is a chain of three OkHttp calls: a broadcast starts getAccessToken, which
 * calls getPersonMessage, which calls updateUserWeiXin, and each callback hops to the UI thread.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.renterix.dotop.ddkz.utils.ToastUtil;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWrapActivity extends BaseActivity {

    /**
     * WeChat API handle that most share paths replace with a fresh createWXAPI instance.
     * weChatAuth creates and registers one only when it is still null, and onDestroy detaches
     * whichever instance is held last.
     */
    private IWXAPI api;
    /**
     * Created lazily by qq_fx on first use and reused after that.
     */
    private Tencent mTencent;
    /**
     * Bottom share sheet built once in getView. jsByAndroidShare and jsByAndroid show it, and
     * btnlistener or the cancel text dismisses it.
     */
    private Dialog mCameraDialog;
    /**
     * App id passed to Tencent.createInstance when qq_fx first builds mTencent.
     */
    public static String mAppid = HttpBase.MAppid;

    /**
     * Share text, title and link. They are set from the intent and preferences in onCreate,
     * overwritten by jsByAndroidShare, and read when a share request is built.
     */
    String description;
    String tittle;
    String shareOutUrl;
    String openUrl;
    /**
     * Only REQUEST_CODE_ALBUM is passed to startActivityForResult here. onActivityResult also
     * accepts REQUEST_CODE_CAMERA, but for that code it reads no URI.
     */
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 3;

    TextView user_top_txt;
    /**
     * 0 means initWebView calls loadUrl(openUrl). onCreate sets it to 1 when the
     * "isShowTittleMenu" extra is present, and then openUrl is used as an order id for the packet
     * request instead.
     */
    int isLoadUrlOrHtml = 0;
    String isShowTittleMenu;
    ProgressBar pb_bar;
    WebView wb_view;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. Bridge calls use it to reach views and dialogs from the WebView's script thread.
     */
    Handler handler = new Handler();
    LinearLayout top_menu;
    /**
     * Pending file chooser callback from onShowFileChooser. onActivityResult consumes it and sets
     * it back to null, so a result is delivered at most once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Receiver for the "authlogin" broadcast. weChatAuth unregisters any earlier receiver before
     * it registers a new one, so at most one is active.
     */
    ReceiveBroadCast weiXinreceiveBroadCast = null;
    String navBarText;
    String shareShowText;
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Phone links go to the system viewer. Returning true stops the WebView from trying
             // to load the tel: URL itself.
             if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ActivityWrapActivity.this.startActivity(intent);
                return true;
             } else if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                 Intent intent = new Intent();
                 intent.setAction(Intent.ACTION_VIEW);
                 intent.setData(Uri.parse(url));
                 ActivityWrapActivity.this.startActivity(intent);
                 return true;
             } else if (url.startsWith("or://order")) {
                 //加油支付成功 "or://order?order_id="
                 String order_id =  url.substring(url.indexOf("order_id")+9);
                 Intent oi = new Intent();
                 oi.putExtra("order_id",order_id);
                 oi.setClass(ActivityWrapActivity.this,GasStationOrderSuccessActivity.class);
                 startActivity(oi);
                 // finish() runs after the success screen starts, so pressing back from that
                 // screen does not return to this page.
                 finish();
                 return true;
             }
              // Any other URL falls through to the default handling and loads inside this WebView.
              return super.shouldOverrideUrlLoading(view, url);
        }
    };
    
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen", "网页标题:" + title);
            // Runs on every title update, so it overwrites the header text set in onCreate or by
            // jsByAndroidSetNavBar. One specific page title is swapped for another, and every
            // other title is shown as received.
            if(title.equals("钉铛加油")){
                title = "叮当福利";
            }
            user_top_txt.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden only at 100. Any lower value shows it again, so a new navigation
            // brings it back.
            if (newProgress == 100) {
                pb_bar.setVisibility(View.GONE);
            } else {
                pb_bar.setVisibility(View.VISIBLE);
                pb_bar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true promises the WebView that the result will be delivered.
            // onActivityResult must call onReceiveValue on this callback, or the page's file input
            // does not get a result.
            uploadMessageAboveL = filePathCallback;
            chooseAlbumPic();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The native dialog is shown, but result.confirm() is called right away. The page
            // script therefore continues without waiting for the user to tap the button.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message)
                    .setPositiveButton("确定", null);
            b.setCancelable(false);
            AlertDialog dialog = b.create();
            dialog.show();
            result.confirm();
            //返回true，由这里自行显示弹窗
            return true;
        }
    };
    /**
     * Stores the three share fields that wx_fx and qq_fx read later, then shows the share sheet on
     * the main thread.
     */
    @JavascriptInterface
    public void jsByAndroidShare(String description, String tittle, String shareOutUrl){
        this.description = description;
        this.tittle = tittle;
        this.shareOutUrl = shareOutUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCameraDialog.show();
            }
        });
    };

    @JavascriptInterface
    public void jsByAndroidInvokingBD(String latNa, String lngNa ,String latMi, String lngMi){
        // Each argument must be numeric text; Double.parseDouble throws NumberFormatException
        // otherwise, on the bridge thread.
        double latNa1 = Double.parseDouble(latNa);
        double lngNa1 = Double.parseDouble(lngNa);
        double latMi1 = Double.parseDouble(latMi);
        double lngMi1 = Double.parseDouble(lngMi);

        Common.invokingBD(latNa1, lngNa1, latMi1, lngMi1, ActivityWrapActivity.this);
    };

    @JavascriptInterface
    public void jsByAndroidIntentCallPhone(String phone){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    };

    @JavascriptInterface
    public void jsByAndroidIntentBrowser(String openUrl){
        // Hands the URL to an external app through ACTION_VIEW instead of loading it in this
        // WebView.
        Uri uri = Uri.parse(openUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    };

    @JavascriptInterface
    public void jsByAndroidSetNavBar(String navBarText){
        // The posted runnable captures the parameter, which shadows this field, so the header
        // shows the value passed in this call.
        this.navBarText = navBarText;
        handler.post(new Runnable() {
            @Override
            public void run() {
                user_top_txt.setText(navBarText);
            }
        });
    };
    @JavascriptInterface
    public void jsByAndroid(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCameraDialog.show();
            }
        });
    };

    @JavascriptInterface
    public void jsByAndroidLaunchMiniProgram(String path){
        // A local handle that shadows the field, so onDestroy does not detach this instance.
        IWXAPI api = WXAPIFactory.createWXAPI(this, HttpBase.WxAppid);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path;

        // Selects the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
    @JavascriptInterface
    public void jsByAndroidShareMiniApp(final String imgUrl ,final String path ,final String title ,final String description){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Glide loads the image without disk caching. Only onResourceReady is overridden,
                // so a load that fails sends nothing.
                Glide.with(ActivityWrapActivity.this)
                        .load(imgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                api = WXAPIFactory.createWXAPI(ActivityWrapActivity.this,HttpBase.WxAppid);
                                //小程序分享实例对象
                                WXMiniProgramObject miniObj = new WXMiniProgramObject();
                                // Fallback page URL carried by the mini-program share object.
                                miniObj.webpageUrl = "http://www.qq.com";
                                //正式版：0，测试版：1，体验版：2
                                miniObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                                //小程序原始id
                                miniObj.userName = "YOUR_MINI_PROGRAM_ID";
                                //小程序页面路径
                                miniObj.path = path;
                                WXMediaMessage message = new WXMediaMessage(miniObj);
                                message.title = title;
                                message.description = description;
                                //小程序消息封面图片，小于128k
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Starts at quality 100 and steps down by 10 while the JPEG is
                                // over 128 KiB and quality is above 10. The lowest quality tried
                                // is 10, and the result is kept even if it is still larger than
                                // 128 KiB. For example, 300 KiB at quality 100 is retried at 90,
                                // then 80, and so on.
                                int quality = 100;
                                resource.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                                while (baos.size() > 128 * 1024 && quality > 10) {
                                    baos.reset();
                                    resource.compress(Bitmap.CompressFormat.JPEG, quality -= 10, baos);
                                }
                                byte[] imageByte = baos.toByteArray();
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    ToastUtil.showShort(ActivityWrapActivity.this,"baos.close异常");
                                }
                                message.thumbData = imageByte;
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The current time in milliseconds serves as the transaction
                                // string that labels this request.
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = message;
                                // WXSceneSession sends to a chat. The timeline methods use
                                // WXSceneTimeline for Moments instead.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                            }
                        });
            }
        });
    };
    @JavascriptInterface
    public void jsByAndroidShareWeiXinFriend(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shares the stored link with the stored title and description to a chat, using
                // the bundled ui034 image as the thumbnail.
                api = WXAPIFactory.createWXAPI(ActivityWrapActivity.this,HttpBase.WxAppid);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareOutUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = tittle;
                msg.description = description;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ui034);
                msg.setThumbImage(bmp);
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        });
    };

    @JavascriptInterface
    public void jsByAndroidShareWeiXinFriendQuan(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same as jsByAndroidShareWeiXinFriend, except for the Timeline scene.
                api = WXAPIFactory.createWXAPI(ActivityWrapActivity.this,HttpBase.WxAppid);

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareOutUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = tittle;
                msg.description = description;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ui034);

                msg.setThumbImage(bmp);
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                api.sendReq(req);
            }
        });
    }
    @JavascriptInterface
    public void jsByAndroidShareWeiXinQuan(final String shareTitle , final String shareDescription ,final String imgUrl,final String shareLink){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the previous two methods, this one takes the title, description, link and
                // image from the script rather than from the stored fields.
                Glide.with(ActivityWrapActivity.this)
                        .load(imgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                api = WXAPIFactory.createWXAPI(ActivityWrapActivity.this,HttpBase.WxAppid);

                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareLink;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = shareTitle;
                                msg.description = shareDescription;
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;

                                // Scales to exactly 100×100 whatever the source proportions, so a
                                // non-square image is stretched.
                                Bitmap thumb = Bitmap.createScaledBitmap(resource, 100, 100, true);
                                msg.setThumbImage(thumb);
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            }
                        });
            }
        });
    }

    @JavascriptInterface
    public void jsByAndroidShareWeiXinFriendQuanImage(final String imgUrl){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(ActivityWrapActivity.this)
                        .load(imgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                api = WXAPIFactory.createWXAPI(ActivityWrapActivity.this,HttpBase.WxAppid);
                                // Sends the full downloaded bitmap as the image and a 100×100 JPEG
                                // at quality 100 as its thumbnail.
                                WXImageObject imgObj = new WXImageObject(resource);
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.mediaObject = imgObj;
                                Bitmap thumb = Bitmap.createScaledBitmap(resource, 100, 100, true);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                msg.thumbData = baos.toByteArray();
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    ToastUtil.showShort(ActivityWrapActivity.this,"baos.close异常");
                                }
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            }
                        });
            }
        });
    }

    @JavascriptInterface
    public void jsByAndroidSaveFile(final String fileUrl){
        // Asks for both storage permissions. downLoadFile runs only when every requested
        // permission is granted (isAll); a partial grant just shows a toast.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        XXPermissions.with(this).constantRequest().permission(permissionList).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    downLoadFile(fileUrl);
                } else {
                    ToastUtil.showShort(ActivityWrapActivity.this,"部分权限未授予,请给予授权");
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // quick is true when the denial is permanent, so the user is sent to the app's
                // system settings page. Any other denial only shows a toast.
                if (quick) {
                    ToastUtil.showShort(ActivityWrapActivity.this,"被永久拒绝授权，请手动授予权限");
                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.gotoPermissionSettings(ActivityWrapActivity.this);
                } else {
                    ToastUtil.showShort(ActivityWrapActivity.this,"获取权限失败");
                    System.out.println("测试失败了");
                }
            }
        });
    };

    @JavascriptInterface
    public void jsByAndroidIntent(String description, String tittle, String openUrl, String shareOutUrl,String shareShowText){
        // Hands all five values to ActivitySpellBillShareActivity as string extras, under the same
        // key names that onCreate reads here.
        Intent oi = new Intent();
        oi.setClass(ActivityWrapActivity.this,ActivitySpellBillShareActivity.class);
        oi.putExtra("description",description);
        oi.putExtra("tittle",tittle);
        oi.putExtra("openUrl",openUrl);
        oi.putExtra("shareOutUrl",shareOutUrl);
        oi.putExtra("shareShowText",shareShowText);
        startActivity(oi);
    };

    /**
     * 微信登录注册广播
     */
    @JavascriptInterface
    public void weChatAuth(){

        //实例化
        if (weiXinreceiveBroadCast != null) unregisterReceiver(weiXinreceiveBroadCast);
        // The previous receiver is unregistered first, so repeated login calls do not leave
        // several receivers each starting the token exchange.
        weiXinreceiveBroadCast = new ReceiveBroadCast();

        IntentFilter intentFilter = new IntentFilter();

        //只接受"authlogin"广播
        intentFilter.addAction("authlogin");

        //注册广播
        registerReceiver(weiXinreceiveBroadCast, intentFilter);
        // Only a null handle is created and registered here. A handle left by a share path is
        // reused as it is.
        if (api == null) {
            // 微信登录注册
            api = WXAPIFactory.createWXAPI(this, HttpBase.WxAppid);
            // 将该app注册到微信
            api.registerApp(HttpBase.WxAppid);
        }
        // The login request is sent only when the WeChat app is installed. Otherwise a toast says
        // it is missing.
        if (api != null && api.isWXAppInstalled()) {
            // The snsapi_userinfo scope asks for profile access; getPersonMessage later reads that
            // profile.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // 向微信发送请求
            api.sendReq(req);
        } else {
            // 提示用户没有安装微信
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void jsByAndroidIntentActivityPage(String description, String tittle, String openUrl, String shareOutUrl,String shareShowText){
        Intent oi = new Intent();
        // Opens a new instance of this same activity. If openUrl is non-null, its onCreate
        // overwrites the shared "activityShellUrl" preferences that this instance also reads.
        oi.setClass(ActivityWrapActivity.this,ActivityWrapActivity.class);
        oi.putExtra("description",description);
        oi.putExtra("tittle",tittle);
        oi.putExtra("openUrl",openUrl);
        oi.putExtra("shareOutUrl",shareOutUrl);
        oi.putExtra("shareShowText",shareShowText);
        startActivity(oi);
    };
    /**
     * webview跳转首页
     * */
    @JavascriptInterface
    public void jsByAndroidIntentIndex(){
        // Closing this activity returns to whatever is below it in the back stack.
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell);
        // The back arrow finishes the activity directly instead of stepping back through WebView
        // history.
        findViewById(R.id.rla_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                    finish();
            }
        });
        user_top_txt = findViewById(R.id.user_top_txt);
        user_top_txt.setText("叮当活动");
        // Must run before the extras are read, because it assigns top_menu, which the next lines
        // may hide.
        getView();
        description = getIntent().getStringExtra("description");
        tittle = getIntent().getStringExtra("tittle");
        shareOutUrl = getIntent().getStringExtra("shareOutUrl");
        openUrl = getIntent().getStringExtra("openUrl");
        shareShowText = getIntent().getStringExtra("shareShowText");

        // Any non-null value hides the top menu. The same extra also switches to packet mode
        // below.
        if((isShowTittleMenu = getIntent().getStringExtra("isShowTittleMenu")) != null){
             top_menu.setVisibility(View.GONE);
        }
        if((navBarText = getIntent().getStringExtra("navBarText")) != null){
            user_top_txt.setText(navBarText);
        }
        String urlrole =     getIntent().getStringExtra("isShowTittleMenu");
        if(urlrole != null){
            isLoadUrlOrHtml = 1;
        }
        // Preferences are written only when openUrl is present, so launches without it keep the
        // earlier entries.
        if(openUrl !=null){
            //存储到 activityShellUrl
            SharedPreferences orderDetailUrl = getSharedPreferences("activityShellUrl", MODE_PRIVATE);
            SharedPreferences.Editor edit = orderDetailUrl.edit();
            edit.putString("description",description);
            edit.putString("tittle",tittle);
            edit.putString("shareOutUrl",shareOutUrl);
            edit.putString("openUrl",openUrl);
            // commit() writes synchronously, so the reads that follow see these values.
            edit.commit();
        }

        // A key that was never stored gives "" rather than null, so these four fields are non-null
        // from here on. shareShowText and navBarText are not part of this store.
        SharedPreferences odurl = getSharedPreferences("activityShellUrl", MODE_PRIVATE);
        description = odurl.getString("description","");
        tittle = odurl.getString("tittle","");
        shareOutUrl = odurl.getString("shareOutUrl","");
        openUrl = odurl.getString("openUrl","");
        // Runs after openUrl has its final value, because mode 0 loads openUrl and mode 1 uses it
        // as the order id.
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the spinner and GETs the URL. The body is decoded on OkHttp's thread; on the UI thread
     * the spinner is closed and the image saved. A body that is not an image decodes to null and
     * shows the error toast.
     */
    private void downLoadFile(String fileUrl) {
            LoadingView.showLoading(this,"保存中..");
            OkHttpUtils.doGet(fileUrl, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(ActivityWrapActivity.this::networkFailed);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    runOnUiThread(() -> {
                        LoadingView.dismisDialog();
                        if (bitmap == null) {
                            ToastUtil.showShort(ActivityWrapActivity.this, Common.ERROR_STR);
                            return;
                        }
                        saveImage(bitmap);
                    });
                }
            });
    }

    /**
     * In packet mode the request is asynchronous. Its UI-thread callback cannot run until this
     * method returns, so the clients, settings and script bridge below are in place before postUrl
     * is called.
     */
    private void initWebView() {
        wb_view = findViewById(R.id.wb_view);

      if(isLoadUrlOrHtml == 1){
           String orderId = openUrl;
           LoadingView.showLoading(this,"加载中");
           // The signature is the MD5 of the key, the order id and the endpoint constant
           // concatenated in that order. The query carries the same endpoint, order id and sign.
           String beforeSign = HttpBase.URL_KEY + orderId + HttpBase.GetCiticPacket;
           String sign = MD5.md5(beforeSign);
           String url = HttpBase.BASE_URL + HttpBase.GetCiticPacket + "&order_id=" + orderId + "&sign=" + sign;
           OkHttpUtils.doGet(url, new Callback() {

               @Override
               public void onFailure(Call call, IOException e) {
                   runOnUiThread(ActivityWrapActivity.this::networkFailed);

               }

               @Override
               public void onResponse(Call call, Response response) throws IOException {

                   String body = response.body().string();
                   runOnUiThread(() -> {
                       try {
                           LoadingView.dismisDialog();
                           JSONObject jsonObject = new JSONObject(body);
                           JSONObject data = (JSONObject) jsonObject.get("data");

                           String code = data.getString("code");
                           // On code "0" the packet is URL-encoded as a form field and POSTed to a
                           // fixed external H5 page. Any other code shows the server's msg. Parse
                           // errors and missing keys are only printed.
                           if(code.equals("0")){
                               JSONObject info = data.getJSONObject("info");
                               String packet = info.getString("packet");
                               String postData = null;
                               try {
                                   postData = "packet=" + URLEncoder.encode(packet, "UTF-8");
                               } catch (UnsupportedEncodingException e) {
                                   e.printStackTrace();
                               }
                               wb_view.postUrl("https://ifop.citicbank.com/h5", postData.getBytes());
                           }else{
                               ToastUtil.showShort( ActivityWrapActivity.this , data.getString("msg") );
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }

                   });

               }
           });

       }

        wb_view.setWebChromeClient(webChromeClient);
        wb_view.setWebViewClient(webViewClient);
        WebSettings webSettings = wb_view.getSettings();
        //设置 WebView 属性，能够执行JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许JavaScript触发弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持多窗口
        webSettings.setSupportMultipleWindows(true);

        // Wide viewport together with overview mode fits the page width to the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //支持缩放
        webSettings.setSupportZoom(true);
        // Built-in zoom with the on-screen controls hidden leaves pinch zoom as the only way to
        // zoom.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Set through a second getSettings() call on the same settings object, so it also applies.
        wb_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        //5.0以上不允许https页面加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Gives the geolocation database a path in the app-private "database" directory.
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        // Back steps through page history on key down. When there is no history, or for any other
        // key, returning false lets the activity handle the key and close.
        wb_view.setOnKeyListener(new View.OnKeyListener() {  // webview can go back
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (wb_view.canGoBack()) {
                            wb_view.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        //设置js接口
        wb_view.addJavascriptInterface(this, "callAndroid");
       // Mode 0 loads openUrl directly. Mode 1 leaves loading to the packet callback above.
       if(isLoadUrlOrHtml == 0){
          wb_view.loadUrl(openUrl);

      }
    }

    /**
     * 初始化控件
     */


    public void getView() {
        // Builds the bottom share sheet once. The WeChat, Moments and QQ entries share
        // btnlistener, and the cancel text dismisses the sheet.
        top_menu = findViewById(R.id.top_menu);
        pb_bar = (ProgressBar) findViewById(R.id.pb_bar);

        //底部自己dialog控件的创建
        mCameraDialog = new Dialog(this, R.style.my_dialog);
        // Inflated with no parent, because the root is handed to the dialog through setContentView
        // below.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.share_layout, null);
        LinearLayout Wx = (LinearLayout) root.findViewById(R.id.ll_wx);
        LinearLayout pyq = (LinearLayout) root.findViewById(R.id.ll_pyq);
        LinearLayout Qq = (LinearLayout) root.findViewById(R.id.ll_qq);
        TextView qx = (TextView) root.findViewById(R.id.txt_qx);
        qx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                handler.post(new Runnable() {

                    public void run() {
                        mCameraDialog.dismiss();

                    }
                });
            }
        });
        Wx.setOnClickListener(btnlistener);
        pyq.setOnClickListener(btnlistener);
        Qq.setOnClickListener(btnlistener);

        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);

        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.x = 0; // 新位置X坐标
        // The negative y offset shifts the window from its bottom-gravity position.
        lp.y = -20; // 新位置Y坐标
        // The sheet spans the full screen width.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // measure(0, 0) uses UNSPECIFIED specs for both dimensions, giving the layout's natural
        // height, which becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);


    }


    //顶部为QQ互联的AssistActivity时重新启动本页面
    @Override
    protected void onStart() {
        // Each time the activity starts it checks whether the QQ SDK's AssistActivity is on top.
        // If so, it relaunches this class with CLEAR_TOP and no animation so that this page comes
        // back to the front.
        super.onStart();
        Log.i("---share----", "-----start");
        boolean needRestart = isNeedRestart();
        if (needRestart) {
            Intent intent = new Intent(ActivityWrapActivity.this, this.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    private boolean isNeedRestart() {
        boolean flag = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the first running task is checked. A match needs both this
        // app's package and the exact AssistActivity class name.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (!list.isEmpty()) {
            ComponentName cn = list.get(0).topActivity;
            if (cn.getPackageName().equals(getPackageName()) && cn.getClassName().equals("com.tencent.connect.common.AssistActivity")) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Any "authlogin" broadcast starts the token exchange. The intent's contents are not read;
     * getAccessToken takes the code from preferences.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            getAccessToken();

        }
    }

    /**
     * 点击弹出框监听
     */

    private View.OnClickListener btnlistener = new NoDoubleClickListener() {
        // Each entry posts a runnable that dismisses the sheet and then shares the stored fields:
        // wx_fx(0) to a chat, wx_fx(1) to Moments, qq_fx to QQ.
        public void onNoDoubleClick(View view) {
            switch (view.getId()) {
                //分享给小伙伴
                case R.id.ll_wx:
                    handler.post(new Runnable() {
                        public void run() {
                            mCameraDialog.dismiss();
                            wx_fx(0);
                        }
                    });


                    break;

                //分享到朋友圈
                case R.id.ll_pyq:
                    handler.post(new Runnable() {
                        public void run() {
                            mCameraDialog.dismiss();
                            wx_fx(1);
                        }
                    });

                    break;

                //分享到qq

                case R.id.ll_qq:
                    handler.post(new Runnable() {
                        public void run() {
                            mCameraDialog.dismiss();
                            //分享到qq
                            qq_fx();
                        }
                    });
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 微信分享网页链接
     *
     * @param flag（0:分享到微信好友，1：分享到微信朋友圈）
     */
    public void wx_fx(int flag) {
        // Creates a fresh handle on every call and builds a webpage message from the stored fields
        // with the ui034 thumbnail.
        api = WXAPIFactory.createWXAPI(this,HttpBase.WxAppid);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareOutUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tittle;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ui034);
        msg.setThumbImage(bmp);
        // 0 selects a chat, and any other value selects Moments. For example, flag 1 posts to
        // Moments.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    //qq分享链接
    public void qq_fx() {
        // The Tencent instance is created once and reused. The share is a default link share with
        // the stored title, summary and target URL.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, tittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,shareOutUrl);
        mTencent.shareToQQ(this, params, new BaseUiListener1());
    }


    /**
     * Listener for QQ share results. onComplete, onError and onCancel do nothing, so a share
     * outcome never changes this page.
     */
    private class BaseUiListener1 implements IUiListener {
        @Override
        public void onComplete(Object object) {
            doComplete(object);
        }

        protected void doComplete(Object values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    private void chooseAlbumPic() {
        // Opens a chooser over apps that can return an openable image. The result comes back to
        // onActivityResult under REQUEST_CODE_ALBUM.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(pickIntent, "Image Chooser"), REQUEST_CODE_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that arrive with no pending chooser callback, are
        // ignored.
        if (requestCode != REQUEST_CODE_ALBUM && requestCode != REQUEST_CODE_CAMERA) {
            return;
        }
        if (uploadMessageAboveL == null) {
            return;
        }
        // On success the WebView gets a one-element array holding the picked URI; it is null if
        // data carried none. On cancel or failure it gets null, which ends the chooser with no
        // file.
        if (resultCode == RESULT_OK) {
            Uri imageUri = null;
            if (requestCode == REQUEST_CODE_ALBUM) {
                if (null != data) {
                    imageUri = data.getData();
                }
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                uploadMessageAboveL = null;
            }
        } else {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }

        }
    }

    private void galleryAddPic(String imagePath) {
        // Asks the media scanner to index the saved file so that gallery apps can see it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    /**
     * 保存图片
     *
     * @param bmp 要保存的图片
     */
    final void saveImage(Bitmap bmp) {
        // File names are "JPEG_down", the current time in milliseconds and a random digit from 0
        // to 9, plus ".jpg". For example, time 1234 and digit 7 give "JPEG_down12347.jpg".
        Random ran = new Random();
        String fileName = "JPEG_down" + System.currentTimeMillis() + ran.nextInt(10) + ".jpg";
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/dingdang");
        // The "dingdang" folder under public Pictures is created when it does not exist. If
        // creation fails, the method returns without saving or showing a toast.
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return;
            }
        }
        File file = new File(appDir, fileName);
        String fileFullName = file.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes the bitmap as a JPEG at quality 100. Stream errors are only printed.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Also registers the written file with MediaStore under the file name as its title.
            MediaStore.Images.Media.insertImage(getContentResolver(), fileFullName, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        galleryAddPic(fileFullName);
        ToastUtil.showShort(ActivityWrapActivity.this, "保存成功");
    }

    /**
     * Starts the login chain. It shows a spinner, reads the authorization code saved under "code"
     * in "WX_SP" (an empty string if absent) and exchanges it at WeChat's OAuth token endpoint.
     */
    public void getAccessToken() {

        LoadingView.showLoading(this,"加载中..");

        SharedPreferences settings = getApplicationContext().getSharedPreferences("WX_SP", Context.MODE_PRIVATE);
        String code = settings.getString("code", "");

        SharedPreferences.Editor WxSpEditor = settings.edit();

        String getCodeUrl =
                "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                        "appid=" + HttpBase.WxAppid +
                        "&secret=" + HttpBase.WxSecret +
                        "&code=" + code +
                        "&grant_type=authorization_code";

        OkHttpUtils.doGet(getCodeUrl, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(ActivityWrapActivity.this::networkFailed);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(() -> {
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws JSONException when a key is missing, for example in an
                        // error reply that has no access_token. That case closes the spinner and
                        // shows a toast.
                        String access_token = object.getString("access_token");
                        String openid = object.getString("openid");
                        String refresh_token = object.getString("refresh_token");
                        // With a non-empty openid the chain continues to the profile request, and
                        // the spinner stays up until updateUserWeiXin finishes.
                        if (!openid.equals("")) {
                            WxSpEditor.apply();
                            // 请求用户信息，在回调内部得到用户信息
                             getPersonMessage(access_token, openid);
                        }
                    } catch (JSONException e) {
                        LoadingView.dismisDialog();
                        Toast.makeText(ActivityWrapActivity.this, "JSON微信信息解析失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                });

            }
        });
    }


    private void getPersonMessage(String AccessToken, String OpenId) {
        // Fetches the WeChat profile for this token and openid. All four fields must be present,
        // or the JSONException branch runs.
        final String getUserMessage =
                "https://api.weixin.qq.com/sns/userinfo?" +
                        "access_token=" + AccessToken +
                        "&openid=" + OpenId;

        OkHttpUtils.doGet(getUserMessage, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(ActivityWrapActivity.this::networkFailed);

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(() -> {
                    try {
                        JSONObject object = new JSONObject(result);
                        String unionid = object.getString("unionid");
                        String nickname = object.getString("nickname");
                        String sex = object.getString("sex");
                        String headimgurl = object.getString("headimgurl");
                        updateUserWeiXin(unionid, nickname, sex, headimgurl, OpenId);

                    } catch (JSONException e) {
                        LoadingView.dismisDialog();
                        Toast.makeText(ActivityWrapActivity.this, "JSON微信信息解析失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    public void updateUserWeiXin(String unionid, String nickname, String sex, String headimgurl, String openid) {
        // The sign is the MD5 of the key and the values concatenated in this fixed order, which
        // differs from the query order. In the query, headpic and nickname are URI-encoded; in the
        // signed string they are raw.
        String beforeSign = HttpBase.URL_KEY + headimgurl + nickname + openid + HttpBase.UpdateUserWechatInfo + sex + unionid + userId;
        String sign = MD5.md5(beforeSign);
        String url = HttpBase.BASE_URL + HttpBase.UpdateUserWechatInfo + "&user_id=" + userId + "&openid=" + openid + "&unionid=" + unionid + "&headpic=" + Uri.encode(headimgurl) + "&nickname=" + Uri.encode(nickname) + "&sex=" + sex + "&sign=" + sign;
        OkHttpUtils.doGet(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(ActivityWrapActivity.this::networkFailed);

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String result = response.body().string();
                runOnUiThread(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The server's msg is shown whatever code says, and the spinner that
                        // getAccessToken opened is closed here.
                        String code = jsonObject.getJSONObject("data").getString("code");
                        String msg = jsonObject.getJSONObject("data").getString("msg");
                        Toast.makeText(ActivityWrapActivity.this, msg, Toast.LENGTH_SHORT).show();
                        LoadingView.dismisDialog();
                    } catch (JSONException e) {
                        LoadingView.dismisDialog();
                        Toast.makeText(ActivityWrapActivity.this, "JSON微信保存失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the login receiver and detaches the WeChat handle first.
        if (weiXinreceiveBroadCast != null) {
            unregisterReceiver(weiXinreceiveBroadCast);
        }
        if (api != null) {
            api.detach();
        }
        if (wb_view != null) {
            // The WebView is removed from its parent before destroy(), then stopped, stripped of
            // script access and cleared.
            final ViewParent wvParent = wb_view.getParent();
            if (wvParent != null) {
                final ViewGroup wvContainer = (ViewGroup) wvParent;
                wvContainer.removeView(wb_view);
            }

            wb_view.stopLoading();
            wb_view.getSettings().setJavaScriptEnabled(false);
            wb_view.clearHistory();
            wb_view.clearView();
            wb_view.removeAllViews();
            wb_view.destroy();
        }
        // Drops queued runnables, such as a dialog show or a share that a bridge call posted, so
        // none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /** A request failed on the network: closes the spinner and says so. */
    private void networkFailed() {
        LoadingView.dismisDialog();
        ToastUtil.showShort(this, Common.ERROR_STR);
    }
}
