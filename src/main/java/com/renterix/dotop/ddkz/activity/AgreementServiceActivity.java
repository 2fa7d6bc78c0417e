/*
 * Shows the service cooperation agreement page, a fixed path under HttpBase.BASE_IP, in a WebView
 * with JavaScript enabled and a back button that finishes the activity.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

/**
 * 服务合作协议页面
 */
public class AgreementServiceActivity extends AppCompatActivity {
    private WebView user_web;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.user_agreement);
        RelativeLayout rla_back = (RelativeLayout) this.findViewById(R.id.rla_back);
        // NoDoubleClickListener routes the tap through onNoDoubleClick, which closes only this
        // page.
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView txt = (TextView) this.findViewById(R.id.user_top_txt);
        txt.setText("服务合作协议");

        user_web = (WebView) this.findViewById(R.id.user_web);
        // The path is fixed, so the page depends only on the BASE_IP value.
        user_web.loadUrl(HttpBase.BASE_IP + "wechat/client_car.html");
        user_web.getSettings().setJavaScriptEnabled(true);
        // Loading the URL and returning true keeps every followed link inside this WebView instead
        // of handing it to another app.
        user_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
