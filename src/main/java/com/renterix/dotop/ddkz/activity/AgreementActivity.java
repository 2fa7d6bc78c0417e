/*
 * Shows the user agreement or the privacy policy in a WebView, chosen by the isType extra. "1"
 * picks privacy; anything else, including a missing extra, picks the user agreement. The title and
 * the loaded URL follow the same choice.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

/**
 * 用户协议 / 隐私政策页面 (isType: "0" 用户协议, "1" 隐私政策)
 */
public class AgreementActivity extends AppCompatActivity {
    private WebView user_web;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);
        RelativeLayout rla_back = (RelativeLayout) this.findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        boolean privacy = "1".equals(getIntent().getStringExtra("isType"));
        TextView txt = (TextView) this.findViewById(R.id.user_top_txt);
        txt.setText(privacy ? "隐私政策" : "用户协议");

        user_web = (WebView) this.findViewById(R.id.user_web);
        user_web.getSettings().setJavaScriptEnabled(true);
        // Links tapped inside the page load in this WebView instead of opening a browser.
        user_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Privacy loads the ready-made address HttpBase.userAgreement1. The agreement URL is built
        // from BASE_IP plus its page path.
        user_web.loadUrl(privacy ? HttpBase.userAgreement1 : HttpBase.BASE_IP + "h5/agreement.html");
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is destroyed.
        user_web.destroy();
        super.onDestroy();
    }
}
