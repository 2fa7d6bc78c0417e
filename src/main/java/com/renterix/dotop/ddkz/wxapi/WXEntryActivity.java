/*
 * Receives callbacks from the WeChat SDK. The launching intent is handed to the SDK, which calls
 * onReq or onResp, and the activity finishes in every path. A successful login-authorization
 * response stores its code under the key code in the WX_SP preferences. It then broadcasts
 * authlogin, limited to this app's package, so the receiver can read the code.
 */
package com.renterix.dotop.ddkz.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renterix.dotop.ddkz.utils.HttpBase;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面: 微信登录授权后把 code 存入 WX_SP 并发送 "authlogin" 广播(ActivityWrapActivity 接收)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, HttpBase.WxAppid);
        // handleIntent returns false when the intent is not a WeChat callback, so there is nothing
        // to wait for.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // commit finishes the write before the broadcast goes out, so a receiver reading WX_SP
            // finds the code.
            getSharedPreferences("WX_SP", Context.MODE_PRIVATE).edit().putString("code", ((SendAuth.Resp) resp).code).commit();
            sendBroadcast(new Intent("authlogin").setPackage(getPackageName()));
        }
        finish();
    }
}
