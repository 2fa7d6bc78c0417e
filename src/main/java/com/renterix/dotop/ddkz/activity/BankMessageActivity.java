/*
 * Shows one bank card's account name, city, bank name and account number, all taken from string
 * extras on the starting intent. No network call is made; the screen only shows these values and
 * has a back button.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

public class BankMessageActivity extends AppCompatActivity{

    private TextView txt_bank_account_name;
    private TextView txt_bank_city;
    private TextView txt_bank_name;
    private TextView txt_bank_account;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.bank_msg);


        // These four views are filled once, at the end of onCreate.
        txt_bank_account_name = (TextView) findViewById(R.id.txt_bank_account_name);
        txt_bank_city = (TextView) findViewById(R.id.txt_bank_city);
        txt_bank_name = (TextView) findViewById(R.id.txt_bank_name);
        txt_bank_account = (TextView) findViewById(R.id.txt_bank_account);

        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        TextView tv_top = (TextView) findViewById(R.id.user_top_txt);
        tv_top.setText("银行卡信息");

        // Each value comes from a string extra; getStringExtra returns null for any extra the
        // caller did not put.
        Intent intent = getIntent();
        String bank_account = intent.getStringExtra("bank_account");
        String bank_name = intent.getStringExtra("bank_name");
        String bank_city = intent.getStringExtra("bank_city");
        String bank_account_name = intent.getStringExtra("bank_account_name");

        txt_bank_account_name.setText(bank_account_name);
        txt_bank_city.setText(bank_city);
        txt_bank_name.setText(bank_name);
        txt_bank_account.setText(bank_account);


    }
}
