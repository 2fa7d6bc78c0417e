/*
 * Runs the Alipay pay call on its own thread with the server-supplied order string. It then posts
 * the result string to the commit-order activity's mHandler as an SDK_PAY_FLAG message.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayRunnable implements Runnable {

    final PaymentCallback callback;
    final String info;

    PayRunnable(PaymentCallback callback, String info) {
        this.callback = callback;
        this.info = info;
    }


    @Override
    public void run() {
        PayTask alipay = new PayTask(callback.activity);
        String result = alipay.pay(info, true);
        Message msg = new Message();
        msg.what = GasStationCommitOrderActivity.SDK_PAY_FLAG;
        msg.obj = result;
        callback.activity.mHandler.sendMessage(msg);
    }
}
