/*
 * Shows the fee standard web page in a WebView. The page URL is built from BASE_IP and the
 * device_type extra of the starting intent.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

public class ChargeStandardActivity extends AppCompatActivity {

    private WebView webV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_standar);

        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
        TextView tv_top = (TextView) findViewById(R.id.user_top_txt);
        tv_top.setText("收费标准");


        webV = (WebView) findViewById(R.id.standar_web);
        WebSettings webSettings = webV.getSettings();
        //多窗口
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缓存
        webSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy when one exists, even if it is stale, so
        // server-side changes may not appear until the cache is gone.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //大小
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);

        // Defaults to 0 when the extra is absent. For example, device_type 3 loads BASE_IP +
        // "wechat/standard/index.html?reurl=3&type=1".
        Integer device_type = getIntent().getIntExtra("device_type",0);


        String url = HttpBase.BASE_IP + "wechat/standard/index.html?reurl="+device_type+"&type=1";
        webV.loadUrl(url);
    }

}
