/*
 * Shows one web page in a WebView as a navigation tab. onCreateView builds the address from a
 * saved path plus userId, wires link routing, back-key history and a progress bar, then loads it.
 * isClick reloads the same address, and onDestroy releases the WebView. Which page is shown
 * depends on navKey, which a subclass such as ThreeFragment replaces in its constructor after the
 * field initializer has run.
 */
package com.renterix.dotop.ddkz.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renterix.dotop.ddkz.BaseFragment;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;

public class TwoFragment extends BaseFragment {
    //nav_url 中的页面
    String navKey = "nav1";
    WebView wb_view;
    ProgressBar pb_bar;
    /**
     * Kept after onCreateView so isClick can reload the exact address without reading preferences
     * again.
     */
    String link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_my, container, false);
        // A missing key yields an empty path, so the link becomes the base address followed
        // directly by the query string.
        String nav_url = SharedPreferencesUtil.readString(getActivity().getApplicationContext(), "nav_url", navKey, "");
        // Example: a saved path "pay/index" gives BASE_IP + "pay/index?userId=" + userId +
        // "&from=android"; userId is appended without URL encoding.
        link = HttpBase.BASE_IP + nav_url + "?userId=" + userId + "&from=android";
        wb_view = contentView.findViewById(R.id.wb_view);
        pb_bar = contentView.findViewById(R.id.pb_bar);
        WebSettings settings = wb_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        wb_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //其他网站的链接用外部应用打开
                if (FourFragment.isAppPage(url)) {
                    // Returning false lets the WebView itself load pages that isAppPage accepts.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true keeps the WebView from loading the URL, even when no app could
                // open it, so the current page stays.
                return true;
            }
        });
        //返回键在网页内后退
        wb_view.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so one press steps back one page; with no history it
            // returns false and the back press reaches the activity.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && wb_view.canGoBack()) {
                wb_view.goBack();
                return true;
            }
            return false;
        });
        wb_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                pb_bar.setProgress(newProgress);
            }
        });
        wb_view.loadUrl(link);
        return contentView;
    }

    /**
     * Needs onCreateView to have run first, because wb_view is only assigned there.
     */
    public void isClick() {
        //重新加载
        wb_view.loadUrl(link);
    }

    @Override
    public void onDestroy() {
        if (wb_view != null) {
            wb_view.destroy();
        }
        super.onDestroy();
    }
}
