/*
 * Phone and code login that reuses the parent's bind-phone screen, with every WeChat field empty
 * and a login title.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;

/**
 * 手机号 + 验证码登录: 与绑定手机号同一流程, 没有微信信息
 */
public class LoginActivity extends LoginNoPhoneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so these empty values overwrite anything the parent's
        // onCreate set.
        unionid = "";
        nickname = "";
        headimgurl = "";
        openid = "";
        ((TextView) findViewById(R.id.user_top_txt)).setText("登录");
    }
}
