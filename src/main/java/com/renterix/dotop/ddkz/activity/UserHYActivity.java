/*
 * Shows the industry layout under the title "所属行业", with a back row that finishes the activity. No
 * list or selection is wired here; UserActivity's industry row opens IndustryActivity instead.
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

public class UserHYActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with MyApplication like the other screens in this package.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_hy);
        RelativeLayout rluser_back=(RelativeLayout)findViewById(R.id.rla_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        TextView tt=(TextView)findViewById(R.id.user_top_txt);
        tt.setText("所属行业");
    }
}
