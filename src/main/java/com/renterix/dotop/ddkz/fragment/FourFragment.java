/*
 * Hosts a WebView that loads a page under HttpBase.BASE_IP and exposes this fragment to the page's
 * scripts as "callAndroid", so the page can log out, share, open other screens, dial, switch tabs
 * and ask for permissions. onCreateView runs initData, which builds link, then initView, which
 * finds the views and builds the bottom share dialog, then initWebView, which configures and loads
 * link. Sharing is split in two steps: jsByAndroidShare stores description, tittle and shareOutUrl
 * in fields and shows the dialog, and its buttons then call wx_fx or qq_fx, which read those
 * fields. A page file request parks its callback in uploadMessageAboveL until onActivityResult
 * answers it.
 */
package com.renterix.dotop.ddkz.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.renterix.dotop.ddkz.BaseFragment;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.WelcomeActivity;
import com.renterix.dotop.ddkz.activity.ActivityWrapActivity;
import com.renterix.dotop.ddkz.interface_define.ToFragmentListener;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FourFragment extends BaseFragment {
    View contentView;
    WebView wb_view;
    ProgressBar pb_bar;
    private ToFragmentListener fragmentListener;
    /**
     * onActivityResult treats REQUEST_CODE_ALBUM and REQUEST_CODE_CAMERA alike; chooseAlbumPic
     * starts its chooser with REQUEST_CODE_ALBUM.
     */
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 3;
    /**
     * JavascriptInterface methods run on a WebView background thread, so dialog show and dismiss
     * are posted through this handler. onDestroy empties its queue so no posted runnable runs
     * after teardown.
     */
    Handler handler = new Handler();

    /**
     * Loaded by initWebView and reloaded by isClick.
     */
    String link;
    /**
     * Set by jsByAndroidShare and read by wx_fx and qq_fx; these are null until the page has
     * called jsByAndroidShare at least once.
     */
    String description;
    String tittle;
    String shareOutUrl;

    public static String mAppid = HttpBase.MAppid;
    private Tencent mTencent;
    private IWXAPI api;

    String openUrl, shareShowText;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);//通过hidden的值，可知该Fragment是显示还是隐藏
        // Each time a hide/show transaction makes this fragment visible again, the page's own
        // onResume() script runs.
        if (!hidden) {
            androidCallJsResume();
        }
    }

    private Dialog mCameraDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_my, container, false);
        // The order matters: initWebView loads link, which initData sets, and uses wb_view, which
        // initView finds.
        initData();
        initView(contentView);
        initWebView();
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ToFragmentListener, because jsByAndroidIntentNavbarPage
        // forwards tab switches to it; any other host makes attach fail.
        if (context instanceof ToFragmentListener) {
            fragmentListener = (ToFragmentListener) context;
        } else {
            throw new IllegalArgumentException("context must implements FragmentInteraction");
        }
    }

    /**
     * When true, the next page to reach 100% clears the back history so Back cannot return past
     * it; the flag then resets after that one use.
     */
    private boolean isLoadIndex = false;
    /**
     * The page's pending file chooser callback, held from onShowFileChooser until onActivityResult
     * answers it once and sets it back to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ansen", "拦截url:" + url);
            // This is an exact string match, trailing slash included; the URL is swallowed and the
            // WebView does not load it.
            if (url.equals("http://www.google.com/")) {

                Toast.makeText(getActivity(), "国内不能访问google,拦截该url", Toast.LENGTH_LONG).show();
                return true;
            }
            // Anything that isAppPage rejects, such as a tel: link or a page on another host, is
            // handed to an external app. If no app can take it, the exception is printed, and true
            // is still returned so the WebView does not try to load it either.
            if (!isAppPage(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Same-host http(s) pages fall through to the default handling and load inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            // Confirming right away lets the script continue without waiting for the user to tap
            // OK on the native dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides once loading finishes; any value below 100 shows it and updates its
            // position.
            if (newProgress == 100) {
                pb_bar.setVisibility(View.GONE);
                if (isLoadIndex) {
                    wb_view.clearHistory();
                    isLoadIndex = false;
                }
            } else {
                pb_bar.setVisibility(View.VISIBLE);
                pb_bar.setProgress(newProgress);
            }
        }

        // For Android > 5.0
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // The picker always opens images only, whatever fileChooserParams asks. Returning true
            // commits this code to answering filePathCallback later, which onActivityResult does.
            uploadMessageAboveL = filePathCallback;
            chooseAlbumPic();
            return true;
        }
    };

    static boolean isAppPage(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        String baseHost = Uri.parse(HttpBase.BASE_IP).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost)
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    @JavascriptInterface
    public void jsByAndroidQuitLogin() {
        // Wipes the "dd_user" preferences, opens WelcomeActivity and finishes the host activity.
        getActivity().getSharedPreferences("dd_user", Context.MODE_PRIVATE).edit().clear().apply();
        startActivity(new Intent(getActivity(), WelcomeActivity.class));
        getActivity().finish();
    }

    @JavascriptInterface
    public void jsByAndroidaLiPayMiniApp() {
        try {
            // The alipayqr URI is parsed as an intent URI. A parse error, or no app for the
            // scheme, is printed and otherwise ignored.
            Intent intent = Intent.parseUri(
                    "alipayqr://platformapi/startapp?" +
                            "appId=YOUR_ALIPAY_APP_ID&page=pages/index/index?userId=" + userId + "&query=itemId=005007", Intent.URI_INTENT_SCHEME);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jsByAndroidShare(String description, String tittle, String shareOutUrl) {
        this.description = description;
        this.tittle = tittle;
        this.shareOutUrl = shareOutUrl;
        // The fields are set before the post, so the dialog buttons share the values from the
        // latest call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mCameraDialog.show();
            }
        });

    }

    @JavascriptInterface
    public void jsByAndroidIntentActivityPage(String description, String tittle, String openUrl, String shareOutUrl, String shareShowText) {
        // Each argument is forwarded unchanged as an extra under a key of the same name.
        Intent intent = new Intent(getActivity(), ActivityWrapActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("tittle", tittle);
        intent.putExtra("openUrl", openUrl);
        intent.putExtra("shareOutUrl", shareOutUrl);
        intent.putExtra("shareShowText", shareShowText);
        startActivity(intent);
    }

    @JavascriptInterface
    public void jsByAndroidInvokingBD(String lat1, String lng1, String lat2, String lng2) {
        // The coordinates arrive as strings. A non-numeric value makes parseDouble throw
        // NumberFormatException, and a null one throws NullPointerException, back into the bridge
        // call.
        Common.invokingBD(Double.parseDouble(lat1), Double.parseDouble(lng1), Double.parseDouble(lat2), Double.parseDouble(lng2), getActivity());
    }

    @JavascriptInterface
    public void jsByAndroidIntentCallPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @JavascriptInterface
    public void jsByAndroidIntentNavbarPage(int where) {
        // The post moves the listener call from the bridge thread onto the main thread, and where
        // is passed through unchanged.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragmentListener.onTypeClick(where);
            }
        });
    }

    @JavascriptInterface
    public boolean isHasPermission(final String permission) {
        // The answer goes straight back to the script as the bridge call's return value.
        return XXPermissions.isHasPermission(getActivity(), permission);
    }

    @JavascriptInterface
    public void gotoPermissionSetting() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        XXPermissions.gotoPermissionSettings(activity);
    }

    @JavascriptInterface
    public void getPermissions(final String permission) {
        List<String> list = new ArrayList<>();
        list.add(permission);
        // Both callbacks are empty, so the page learns the outcome only by calling isHasPermission
        // afterwards.
        XXPermissions.with(getActivity()).permission(list).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
            // With no pending callback there is nothing to answer.
            if (uploadMessageAboveL == null) {
                return;
            }
            // A cancel or failure answers the page with null so it can open the picker again.
            if (resultCode != Activity.RESULT_OK && uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            // The album result carries the chosen Uri, while a camera result leaves result null.
            // That gives an array holding a single null.
            if (resultCode == Activity.RESULT_OK) {
                Uri result = null;
                if (requestCode == REQUEST_CODE_ALBUM && data != null) {
                    result = data.getData();
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                }
            }
        }
    }

    public void androidCallJsResume() {
        // Runs the page's global onResume(); if the page has no such function, the error stays
        // inside the page.
        wb_view.loadUrl("javascript:onResume()");
    }

    private void chooseAlbumPic() {
        // Opens a chooser for openable image content. The pick comes back to onActivityResult
        // under REQUEST_CODE_ALBUM.
        Intent chooseAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        chooseAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        chooseAlbum.setType("image/*");
        startActivityForResult(Intent.createChooser(chooseAlbum, "Image Chooser"), REQUEST_CODE_ALBUM);
    }


    /**
     * Reloads the starting link built in initData, whatever page the WebView has moved to.
     */
    public void isClick() {
        //重新加载
        wb_view.loadUrl(link);
    }


    private void initWebView() {
        // Both clients are set before loadUrl, so the first navigation is already routed through
        // isAppPage and the progress bar.
        wb_view.setWebChromeClient(webChromeClient);
        wb_view.setWebViewClient(webViewClient);
        WebSettings settings = wb_view.getSettings();

        //设置支持js交互
        settings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可支持多窗口
        settings.setSupportMultipleWindows(true);

        //启用本地数据
        settings.setDomStorageEnabled(true);
        //启用缓存
        settings.setAppCacheEnabled(true);
        //用缩放和概述
        settings.setLoadWithOverviewMode(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        //启用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        //适应屏幕
        settings.setUseWideViewPort(true);
        //设置支持缩放
        settings.setSupportZoom(true);
        //构建缩放控制
        settings.setBuiltInZoomControls(true);
        //隐藏缩放控制
        settings.setDisplayZoomControls(false);

        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许访问文件
        settings.setAllowFileAccess(true);
        //允许自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //编码格式为UTF-8
        settings.setDefaultTextEncodingName("utf-8");
        //启用本地数据
        settings.setDomStorageEnabled(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        //启用缓存
        settings.setAppCacheEnabled(true);
        //启用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // MIXED_CONTENT_COMPATIBILITY_MODE exists from API 21 and lets an https page load some
        // http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置定位数据库路径
        settings.setGeolocationDatabasePath(getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        //设置返回键的监听
        wb_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through WebView history and consumes the key. When there is no
                // history left, or for any other key, it returns false so the activity handles it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wb_view.canGoBack()) {
                            //返回上一页
                            wb_view.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // The page sees this fragment as window.callAndroid, and only its @JavascriptInterface
        // methods are callable from script.
        wb_view.addJavascriptInterface(this, "callAndroid");
        wb_view.loadUrl(link);
    }

    private void initData() {


        // Reads the stored path for "nav3", defaulting to "". A stored "/p" gives BASE_IP +
        // "/p?userId=…&from=android", while an empty one gives BASE_IP + "?userId=…&from=android".
        String nav_url = SharedPreferencesUtil.readString((getActivity().getApplicationContext()), "nav_url", "nav3", "");
        link = HttpBase.BASE_IP + nav_url + "?userId=" + userId + "&from=android";

    }

    private void initView(View view) {
        wb_view = view.findViewById(R.id.wb_view);
        pb_bar = view.findViewById(R.id.pb_bar);

        // The share dialog is built once per view creation and reused by every jsByAndroidShare
        // call.
        mCameraDialog = new Dialog(getActivity(), R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.share_layout, null);
        LinearLayout mButtonWx = (LinearLayout) root.findViewById(R.id.ll_wx);
        LinearLayout mButtonPYQ = (LinearLayout) root.findViewById(R.id.ll_pyq);
        LinearLayout mButtonQQ = (LinearLayout) root.findViewById(R.id.ll_qq);
        TextView mTextCancel = (TextView) root.findViewById(R.id.txt_qx);

        //取消按钮
        mTextCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //销毁弹出框
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCameraDialog.dismiss();
                    }
                });

            }
        });

        //设置监听
        mButtonWx.setOnClickListener(btnlistener);
        mButtonPYQ.setOnClickListener(btnlistener);
        mButtonQQ.setOnClickListener(btnlistener);

        //设置dialog的布局
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();

        //设置dialog的从底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        //设置dialog弹框的动画
        dialogWindow.setWindowAnimations(R.style.dialogstyle);

        //获取窗口属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //设置窗口宽度为充满全屏
        lp.x = 0;
        // x and y offset the dialog from its bottom gravity, and the width is set to the screen's
        // full pixel width.
        lp.y = -20;
        lp.width = getResources().getDisplayMetrics().widthPixels;

        //设置窗口高度为包裹内容

        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        //设置透明度
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);

    }

    //设置点击事件
    private View.OnClickListener btnlistener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Each button posts a runnable that dismisses the dialog before sharing: ll_wx shares
            // with scene 0 (chat), ll_pyq with scene 1 (timeline), and ll_qq through QQ.
            switch (v.getId()) {
                case R.id.ll_wx:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraDialog.dismiss();
                            wx_fx(0);
                        }
                    });

                    break;
                case R.id.ll_pyq:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraDialog.dismiss();
                            wx_fx(1);
                        }
                    });

                    break;
                case R.id.ll_qq:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraDialog.dismiss();
                            qq_fx();
                        }
                    });

                    break;
            }
        }
    };

    //微信分享
    public void wx_fx(int scene) {
        // A new IWXAPI is created on every share, keyed by HttpBase.WxAppid.
        api = WXAPIFactory.createWXAPI(getActivity(), HttpBase.WxAppid);
        //设置简单网页分享
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareOutUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tittle;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id, so back-to-back
        // shares get different ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ui034);
        msg.setThumbImage(thumb);
        // 0 maps to a chat session, and any other value maps to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    //QQ分享
    public void qq_fx() {
        // The Tencent instance is created on the first QQ share and reused after that.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, getActivity().getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, tittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareOutUrl);
        mTencent.shareToQQ(getActivity(), params, new BaseUiListener1());
    }

    /**
     * Every callback is empty, so the result of a QQ share, whether success, error or cancel, is
     * not acted on.
     */
    private class BaseUiListener1 implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete(response);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    public void onDestroy() {

        // The WebView is detached from its parent first, then stopped, has JavaScript turned off,
        // is cleared and is destroyed. The null check covers an onDestroy with no view ever
        // created.
        if (wb_view != null) {
            ViewParent parent = wb_view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(wb_view);
            }
            wb_view.stopLoading();
            wb_view.getSettings().setJavaScriptEnabled(false);
            wb_view.clearHistory();
            wb_view.clearView();
            wb_view.removeAllViews();
            wb_view.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
