/*
 * Handles the server's payment-order response for GasStationCommitOrderActivity and starts the
 * channel chosen by the activity's payment_id. The body is read on the OkHttp thread; the loading
 * dialog is dismissed and the JSON parsed on the UI thread. Only data.code "0" leads to payment;
 * any other code shows data.msg. The Alipay result returns to the activity's mHandler through
 * PayRunnable.
 */
package com.renterix.dotop.ddkz.activity;

import android.widget.Toast;

import com.renterix.dotop.ddkz.model.WXModel;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentCallback implements Callback {

    final GasStationCommitOrderActivity activity;
    final String timeStamp;

    PaymentCallback(GasStationCommitOrderActivity activity, String timeStamp) {
        this.activity = activity;
        this.timeStamp = timeStamp;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        final String json = response.body().string();
        activity.runOnUiThread(()->{
            try {
                // Dismissed before parsing, so the dialog closes even if the JSON below throws.
                LoadingView.dismisDialog();
                JSONObject retJson = (JSONObject) new JSONObject(json).get("data");
                if (retJson.getString("code").equals("0")) {
                    // 6 is Alipay, 7 WeChat, 8 setIssueCoupon, 10 UnionPay and 13 CMB. Any other
                    // id only closes the dialog.
                    switch (activity.payment_id) {
                        case 6:
                            // Alipay runs only when installed, and the pay call goes on a new
                            // thread through PayRunnable.
                            if(Common.checkAliPayInstalled(activity)){
                                String info = retJson.getString("info");
                                Runnable payRunnable =new PayRunnable(this,info);
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }else {
                                Toast.makeText(activity,"请先安装支付宝", Toast.LENGTH_SHORT).show();	
                            }

                            break;
                        case 7:
                            JSONObject json_info = (JSONObject) retJson.get("info");
                            // Marks the pending WeChat payment as a create_greaseOrder flow in
                            // dd_wx_pay_type before the request is sent.
                            SharedPreferencesUtil.write(activity.getApplicationContext(), "dd_wx_pay_type", "wxPayType", "create_greaseOrder");
                            String appid = json_info.getString("appid");
                            String partnerid = json_info.getString("mch_id");
                            String noncestr = json_info.getString("nonce_str");
                            String preyid = json_info.getString("prepay_id");
                            List<WXModel> list = new LinkedList<WXModel>();
                            list.add(new WXModel("appid", appid));
                            list.add(new WXModel("noncestr", noncestr));
                            list.add(new WXModel("package", "Sign=WXPay"));
                            list.add(new WXModel("partnerid", partnerid));
                            list.add(new WXModel("prepayid", preyid));
                            list.add(new WXModel("timestamp", timeStamp));

                            // Every PayReq field comes from the server's info object, including
                            // sign and timestamp. packageValue is the fixed "Sign=WXPay", and the
                            // IWXAPI is created with the appid the server returned.
                            String sign = json_info.getString("sign");
                            IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, appid);
                            PayReq request = new PayReq();
                            request.appId = appid;
                            request.partnerId = partnerid;
                            request.prepayId = preyid;
                            request.nonceStr = noncestr;
                            request.timeStamp = json_info.getString("timestamp");
                            request.packageValue = "Sign=WXPay";
                            request.sign = sign;
                            iwxapi.sendReq(request);
                            break;
                        case 8:
                            activity.setIssueCoupon();
                            break;
                        case 10:
                            String info= retJson.getString("info");
                            // Starts UnionPay with the server's info string and the mode argument
                            // "00".
                            UPPayAssistEx.startPay(activity, null, null, info, "00"); 
                            break;
                        case 13:
                            // CMB payment is handed to the activity's own jumpToCMBApp.
                            activity.jumpToCMBApp();
                            break;
                        default :
                            break;
                    }
                } else {
                    Toast.makeText(activity, retJson.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Network failure closes the loading dialog and shows the generic error toast on the UI
     * thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> {
            LoadingView.dismisDialog();
            Toast.makeText(activity, Common.ERROR_STR, Toast.LENGTH_SHORT).show();
        });
    }
}
