/*
 * Shows the current user's reward details page under HttpBase.BASE_IP in a WebView, with a back
 * button that finishes the activity.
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
 * 奖励详情
 */
public class AgreementShare_2Activity extends AppCompatActivity {
    private WebView user_web;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.user_agreement);
        // 返回
        RelativeLayout rla_back = (RelativeLayout)this.findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView txt = (TextView)this.findViewById(R.id.user_top_txt);
        txt.setText("奖励详情");

        user_web = (WebView)this.findViewById(R.id.user_web);

        // The user id is read from the application object and placed in the path, so each user
        // sees their own details.
        String user_id = MyApplication.getInstance().getUser_id().toString();
        // With a user id of 42, the path ends in mobile/index/invite_detail/42?type=1.
        String path = HttpBase.BASE_IP + "mobile/index/invite_detail/"+user_id+"?type=1";
        user_web.loadUrl(path);
        user_web.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the URL keeps every followed link inside this WebView
        // instead of opening another app.
        user_web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
