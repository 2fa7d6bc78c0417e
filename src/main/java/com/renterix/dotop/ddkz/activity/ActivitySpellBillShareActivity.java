/*
 * Share screen that shows a text from its launch intent. When the share row is tapped, it sends a
 * web-page link to WeChat through the WeChat Open SDK. The title, description and link URL come
 * from the intent extras tittle, description and shareOutUrl, and shareShowText fills the notice
 * text.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 拼单分享界面
 *
 */
public class ActivitySpellBillShareActivity extends AppCompatActivity{
    String description;
    String tittle;
    String shareShowText;
    String shareOutUrl;
    String openUrl;
    LinearLayout ll_share;
    TextView tv_notifyTxt;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spell_bill_share);
        description = getIntent().getStringExtra("description");
        tittle = getIntent().getStringExtra("tittle");
        shareOutUrl = getIntent().getStringExtra("shareOutUrl");
        openUrl = getIntent().getStringExtra("openUrl");
        shareShowText = getIntent().getStringExtra("shareShowText");
        ll_share = (LinearLayout)findViewById(R.id.ll_share);
        tv_notifyTxt = (TextView)findViewById(R.id.tv_notifyTxt);
        tv_notifyTxt.setText(shareShowText);
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wx_fx(0);
            }
        });
    }

    /**
     * fxType 0 targets a chat (WXSceneSession), and any other value targets Moments
     * (WXSceneTimeline); the click handler always passes 0. The IWXAPI is created on each call
     * with the app id from HttpBase. The current time in milliseconds becomes the transaction id
     * that tags this request.
     */
    public void wx_fx(int fxType){
        api = WXAPIFactory.createWXAPI(this,HttpBase.WxAppid);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl  = shareOutUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tittle;
        msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = fxType==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
    }
}
