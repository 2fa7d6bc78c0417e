/*
 * Receives the WeChat SDK's payment result, shows a success, cancel or failure toast, and closes.
 * Payment context comes from MyApplication: wxzf_type is read and cleared at once, so each result
 * uses it once. When a create_order payment succeeds, it opens OrderConfirmActivity if top_number
 * is HC, or ChooseMachineryActivity otherwise, passing the stored order_id. It also finishes the
 * UserOrderComfirmActivity held in its static pp field, if one is set.
 */
package com.renterix.dotop.ddkz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renterix.dotop.ddkz.activity.ChooseMachineryActivity;
import com.renterix.dotop.ddkz.activity.OrderConfirmActivity;
import com.renterix.dotop.ddkz.activity.UserOrderComfirmActivity;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: 微信 SDK 以 包名.wxapi.WXPayEntryActivity 回调 PayReq 的结果, 与支付宝结果一样提示后关闭, 回到发起支付的页面;
 * 租赁下单(wxzf_type "create_order")支付成功后与支付宝一样进入订单页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, HttpBase.WxAppid);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, an intent the SDK does not handle here leaves the activity open.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types skip all handling and only close the page.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            MyApplication application = MyApplication.getInstance();
            String wxzfType = application.getWxzf_type();
            // Cleared before the result is checked, so a later callback cannot reuse it, whatever
            // this one's outcome.
            application.setWxzf_type(null);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                if ("create_order".equals(wxzfType)) {
                    // "HC".equals keeps a null top_number on the ChooseMachineryActivity branch.
                    Intent intent = new Intent(this, "HC".equals(application.getTop_number()) ? OrderConfirmActivity.class : ChooseMachineryActivity.class);
                    intent.putExtra("order_id", application.getOrder_id());
                    startActivity(intent);
                    if (UserOrderComfirmActivity.pp != null) {
                        UserOrderComfirmActivity.pp.finish();
                    }
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every response, including ones that are not payments.
        finish();
    }
}
