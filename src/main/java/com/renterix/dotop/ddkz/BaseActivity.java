package com.renterix.dotop.ddkz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;

/**
 * 页面基类: 读取登录用户, 收到退出广播(closeAll=1)时关闭
 */
public class BaseActivity extends AppCompatActivity {

    public static final String ACTION_CLOSE = "com.renterix.dotop.ddkz.BaseActivity";

    protected String userId;
    protected String userPhone;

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
        userId = SharedPreferencesUtil.readString(getApplicationContext(), "dd_user", "userId", "0");
        userPhone = SharedPreferencesUtil.readString(getApplicationContext(), "dd_user", "userPhone", "");
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
