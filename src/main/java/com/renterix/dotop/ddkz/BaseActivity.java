/*
 * Base page that loads the signed-in user's id and phone from the "dd_user" preferences and closes
 * itself when it gets the ACTION_CLOSE broadcast with closeAll=1. The close receiver is registered
 * in onCreate and removed in onDestroy. setBackgroundAlpha and its dismiss listener dim the window
 * while a popup is open.
 */
package com.renterix.dotop.ddkz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;

/**
 * 页面基类: 读取登录用户, 收到退出广播(closeAll=1)时关闭
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Action the close receiver listens for. A broadcast must use it and carry closeAll=1 to
     * finish every live subclass page.
     */
    public static final String ACTION_CLOSE = "com.renterix.dotop.ddkz.BaseActivity";

    protected String userId;
    protected String userPhone;

    /**
     * Any other closeAll value, or a missing extra (read as 0), leaves the page open.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("closeAll", 0) == 1) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userId falls back to "0" and userPhone to "" when nothing is stored under those keys.
        userId = SharedPreferencesUtil.readString(getApplicationContext(), "dd_user", "userId", "0");
        userPhone = SharedPreferencesUtil.readString(getApplicationContext(), "dd_user", "userPhone", "");
        // Paired with unregisterReceiver in onDestroy. The two must stay matched, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * 设置页面背景透明度(弹窗时变暗)
     */
    public void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Exact float comparison. Only 1 clears the dim, so 0.5f dims and 0.99f still dims.
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Changes to lp only take effect once written back here.
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 弹窗关闭时恢复背景透明度
     */
    public class popupwindowdismisslistener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full opacity and clears the dim flag whenever the popup closes.
            setBackgroundAlpha(BaseActivity.this, 1f);
        }
    }
}
