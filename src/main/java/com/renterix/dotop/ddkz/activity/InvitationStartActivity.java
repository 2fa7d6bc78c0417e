/*
 * Shows the invitation start page from a static layout, with the same header setup and title text
 * as the rules page.
 */
package com.renterix.dotop.ddkz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

public class InvitationStartActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application singleton before the layout is set, matching the other
        // screens.
        MyApplication.getInstance().addActivity(InvitationStartActivity.this);
        setContentView(R.layout.invitation_start);
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            // NoDoubleClickListener wraps the click, so only onNoDoubleClick closes the page.
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("邀请有奖");
    }
}
