/*
 * Screen for editing the user's name, built on the user_name layout. The back area and the save
 * text both only close the screen, and nothing here reads or stores a name.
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

public class SetNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.user_name);
        RelativeLayout rluser_back = (RelativeLayout) findViewById(R.id.rluser_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView user_name = (TextView) findViewById(R.id.user_top_txt);
        user_name.setText("编辑姓名");
        TextView txt_save = (TextView) findViewById(R.id.txt_save);
        // Save finishes the activity the same way as back, without setting a result.
        txt_save.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
