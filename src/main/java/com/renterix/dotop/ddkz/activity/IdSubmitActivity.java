/*
 * Confirmation page shown after details are submitted for review. Both the back area and the OK
 * button close it.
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
 * 资料提交成功, 等待审核
 */
public class IdSubmitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_id_submit);
        ((TextView) findViewById(R.id.user_top_txt)).setText("提交成功");
        // One listener is shared by both views, so either tap does the same thing: finish this
        // page and return to the one below.
        NoDoubleClickListener close = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        };
        findViewById(R.id.rla_back).setOnClickListener(close);
        findViewById(R.id.btn_submit_ok).setOnClickListener(close);
    }
}
