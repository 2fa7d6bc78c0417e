/*
 * Lets the user request a cash withdrawal. The screen shows the available balance passed in by the
 * caller, reads an amount from the focused input and checks it against that balance. If the amount
 * passes, it sends a signed GET request. When the server returns a success code, the user moves on
 * to WalletStartMsgActivty and this screen closes; otherwise the server's message is shown.
 * Besides the typed text, ti_submit reads only the balance field set in onCreate.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.x;

public class WalletStartActivity extends AppCompatActivity {
    private TextView ktx;
    /**
     * Balance read from the launching Intent under "available_cash"; it is 0.0 when the extra is
     * absent, so ti_submit then refuses any positive amount.
     */
    private Double available_cash;
    private EditText edt_money;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.wallet_start);

        available_cash = getIntent().getDoubleExtra("available_cash",0.00);
        edt_money = (EditText) findViewById(R.id.edt_money);
        ktx = (TextView) findViewById(R.id.ktx);
        // Shown through Double.toString, so a balance of 12.5 displays as "12.5" and a balance of
        // 10 as "10.0".
        ktx.setText(available_cash.toString());
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });
        RelativeLayout rl_jl = (RelativeLayout) findViewById(R.id.rl_jl);
        // Opens the record list without finishing, so pressing back returns to this form.
        rl_jl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WalletStartActivity.this,WalletStartMsgActivty.class);
                startActivity(intent);
            }
        });
        Button btn_tj =(Button) findViewById(R.id.btn_tj);
        btn_tj.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ti_submit();
            }
        });
        // Focuses the amount field and asks the window to keep the soft keyboard visible, so the
        // user can type at once.
        edt_money.setFocusable(true);
        edt_money.setFocusableInTouchMode(true);
        edt_money.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Validates the typed amount and submits it; the submit button's NoDoubleClickListener calls
     * it.
     */
    public void ti_submit(){
        Double amount ;
        try{
            // Empty or non-numeric text throws NumberFormatException, which is caught below,
            // reported with a toast and ends the method.
            amount = Double.parseDouble(edt_money.getText().toString());
        }catch(Exception e){
            Toast.makeText(this, "请填写正确的提现金额", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        // An amount equal to the balance is allowed; only a strictly greater value is refused, and
        // then no request is sent.
        if(amount>available_cash){
            Toast.makeText(this, "提现金额大于了可提现金额", Toast.LENGTH_SHORT).show();
        }else{

            Integer user_id = MyApplication.getInstance().getUser_id();
            // The digest input joins the key, the amount's Double.toString form, the endpoint path
            // and the user id in this order. Typing "100" gives "100.0", and that same string is
            // sent as number_money, so both must keep the same form.
            String str_sing  = HttpBase.URL_KEY + amount.toString() + HttpBase.GetDrawMoney+user_id.toString();
            String sign = MD5.md5(str_sing);
            String url = HttpBase.BASE_URL + HttpBase.GetDrawMoney;
            org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(url);
            params.addQueryStringParameter("user_id",user_id.toString());
            params.addQueryStringParameter("number_money",amount.toString());
            params.addQueryStringParameter("sign",sign);
            // The callback runs when the request completes; errors, cancellation and completion
            // take no action here.
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects a "data" object holding "code" and "msg"; a missing key throws
                        // JSONException, which is only logged.
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        if(data.getString("code").equals("0")){
                            Intent intent = new Intent();
                            intent.setClass(WalletStartActivity.this,WalletStartMsgActivty.class);
                            startActivity(intent);
                            // Finishing removes this form, so pressing back from the record list
                            // skips it.
                            finish();
                        }else {
                            Toast.makeText(WalletStartActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
