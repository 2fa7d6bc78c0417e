/*
 * Settings page showing the current role and the app version, with a logout button. Logout clears
 * the stored user from the "dd_user" preferences that BaseActivity and BaseFragment read. It then
 * sets the role to 1 both there and in MyApplication, calls exit() and opens LoginActivity.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

/**
 * 设置: 当前身份 (activity_name "user" 用户 / "master" 车主)、版本号、退出登录
 */
public class SetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_set);
        ((TextView) findViewById(R.id.user_top_txt)).setText("设置");
        findViewById(R.id.rla_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Only "master" shows the owner role. Any other value, or a missing extra, shows the user
        // role.
        boolean master = "master".equals(getIntent().getStringExtra("activity_name"));
        ((TextView) findViewById(R.id.txt_role)).setText(master ? "车主" : "用户");
        try {
            // versionName of this installed package. A NameNotFoundException is only logged and
            // leaves the label as laid out.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txt_version)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btn_logout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //退出登录: 清除登录用户, 回到用户身份, 关闭所有页面后去登录
                SharedPreferences sp = getSharedPreferences("dd_user", MODE_PRIVATE);
                // commit() writes synchronously, so the cleared user is saved before exit() and
                // the login page run. After this, BaseActivity reads userId as "0".
                sp.edit().remove("userId").remove("userPhone").putInt("role_type", 1).commit();
                MyApplication.getInstance().setRole_type(1);
                MyApplication.getInstance().exit();
                Intent intent = new Intent(SetActivity.this, LoginActivity.class);
                startActivity(intent);
                // Closes this page as well, once the login page has been started.
                finish();
            }
        });
    }
}
