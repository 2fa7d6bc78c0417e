/*
 * Page telling the user that real-name verification has passed. It registers with MyApplication,
 * sets its title, and offers only the back area.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

/**
 * 实名认证已通过
 */
public class SuccessActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_success);
        ((TextView) findViewById(R.id.user_top_txt)).setText("实名认证");
        // The back tap just finishes the page, without returning a result to the caller.
        findViewById(R.id.rla_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
