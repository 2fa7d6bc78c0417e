/*
 * Wallet screen that shows the user's available and under-audit balances and leads to the
 * withdrawal, balance detail and bank card screens. getData runs on every onStart, fills both
 * TextViews and keeps the available amount in d_available_cash, which getBank later passes on as
 * an extra. The withdrawal row runs a chain of requests: check_user reads the cached status,
 * getUserMsg refreshes it from the server when it isn't 3, and getDate asks the server for its
 * current time and calls getBank(1) only on a Monday. The bank card row calls getBank(2) directly.
 * Each request signs its query with an MD5 of HttpBase.URL_KEY, the endpoint path and, except in
 * getDate, the user id.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.AlertDialog;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的钱包
 */
public class MyWalletActivity extends AppCompatActivity{

    /**
     * Balance views filled by getData; each shows the server string unchanged, except that "" is
     * replaced by "0".
     */
    private TextView txt_available_cash,txt_audit_money;
    /**
     * Available balance parsed by getData; getBank sends it as the available_cash extra to
     * WalletBankActivity and WalletStartActivity, and it stays null until the first successful
     * getData.
     */
    private Double d_available_cash;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.my_wallet);

        txt_available_cash = (TextView) findViewById(R.id.available_cash);
        txt_audit_money = (TextView) findViewById(R.id.audit_money);

        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        TextView user_top_txt = (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("我的钱包");
        //提现
        RelativeLayout rl_tx = (RelativeLayout) findViewById(R.id.rl_tx);
        rl_tx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Withdrawal opens no screen directly: check_user starts the status, Monday and
                // bank check chain, and only the last step of that chain may start an activity.
                check_user();
            }
        });
        //余额明细
        RelativeLayout rl_yemx = (RelativeLayout) findViewById(R.id.rl_yemx);
        rl_yemx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent i = new Intent();
                i.setClass(MyWalletActivity.this,BalanceDetailsActivty.class);
                startActivity(i);
            }
        });
        //银行卡
        RelativeLayout rl_yhk = (RelativeLayout) findViewById(R.id.rl_yhk);
        rl_yhk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Flag 2 selects the bank card branch of getBank, which shows the stored card or a
                // toast if none is bound.
                getBank(2);

            }
        });
    }

    /**
     * Fetches the bound bank card and its review status from GetBankInfo and uses flag to decide
     * which screen to open: 1 is the withdrawal path reached from getDate, 2 is the bank card row.
     * A code other than "0" shows the server's msg, and JSON errors are only printed.
     */
    public void getBank(final int flag){
        Integer user_id = MyApplication.getInstance().getUser_id();
        // The sign is the MD5 of URL_KEY + endpoint path + user id, so with key K, path P and id
        // 42 the hashed string is "KP42"; user_id and this sign go out as query parameters.
        String str_sing = HttpBase.URL_KEY + HttpBase.GetBankInfo+ user_id.toString();
        String sign = MD5.md5(str_sing);

        String partUrl = HttpBase.BASE_URL+ HttpBase.GetBankInfo;
        RequestParams params = new RequestParams(partUrl);
        params.addQueryStringParameter("user_id",user_id.toString());
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jdata = new JSONObject(result);
                    // Every response wraps its payload in a data object carrying code, msg and
                    // info, and all four request methods here read this same shape.
                    JSONObject jobject = (JSONObject)jdata.get("data");
                    if(jobject.getString("code").equals("0")){
                        JSONObject jinfo = jobject.getJSONObject("info");
                        String bank_account = jinfo.getString("bank_account");
                        String bank_name = jinfo.getString("bank_name");
                        String bank_city = jinfo.getString("bank_city");
                        String bank_account_name = jinfo.getString("bank_account_name");
                        // bank_status arrives as a string and is parsed to choose a case below; a
                        // value outside 0 to 3 matches no case and opens nothing.
                        Integer state = Integer.parseInt(jinfo.getString("bank_status"));
                        Intent i = new Intent();
                        switch (flag){
                            case 1:
                                // With no card bound, the user goes straight to WalletBankActivity
                                // with the balance, whatever bank_status says.
                                if(bank_account.equals("")){
                                    i.putExtra("available_cash", d_available_cash);
                                    i.setClass(MyWalletActivity.this,WalletBankActivity.class);
                                    startActivity(i);
                                }else{
                                    // With a card bound, bank_status gates withdrawal: 0 and 1
                                    // only show a toast, 2 shows a toast and reopens
                                    // WalletBankActivity, and 3 opens WalletStartActivity.
                                    switch (state){
                                        case 0:
                                            //未提交认证
                                            Toast.makeText(MyWalletActivity.this,"未实名认证",Toast.LENGTH_SHORT ).show();
                                            break;
                                        case 1:
                                            //认证中，请耐心等待。
                                            Toast.makeText(MyWalletActivity.this,"认证中,请耐心等待",Toast.LENGTH_SHORT ).show();
                                            break;
                                        case 2:
                                            //认证失败，请重新填写。
                                            Toast.makeText(MyWalletActivity.this,"认证失败,请重新填写",Toast.LENGTH_SHORT ).show();
                                            i.putExtra("available_cash", d_available_cash);
                                            i.setClass(MyWalletActivity.this,WalletBankActivity.class);
                                            startActivity(i);
                                            break;
                                        case 3:
                                            //认证成功，可以提现
                                            i.putExtra("available_cash", d_available_cash);
                                            i.setClass(MyWalletActivity.this,WalletStartActivity.class);
                                            startActivity(i);
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                // Flag 2 only displays the card; with no card it shows a toast and
                                // opens nothing.
                                if(bank_account.equals("")){
                                    Toast.makeText(MyWalletActivity.this,"未添加银行卡",Toast.LENGTH_SHORT ).show();
                                    break;
                                }else {
                                    // The card details go out as four string extras named after
                                    // the JSON fields they came from.
                                    i.putExtra("bank_account", bank_account);
                                    i.putExtra("bank_name", bank_name);
                                    i.putExtra("bank_city", bank_city);
                                    i.putExtra("bank_account_name", bank_account_name);
                                    i.setClass(MyWalletActivity.this, BankMessageActivity.class);
                                    startActivity(i);
                                    break;
                                }
                        }
                    }else{
                        Toast.makeText(MyWalletActivity.this,jobject.getString("msg"),Toast.LENGTH_SHORT ).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads the available and audit balances from GetMyWallet, using the same sign scheme and
     * response shape as getBank.
     */
    public void getData(){
        Integer user_id = MyApplication.getInstance().getUser_id();
        String str_sing = HttpBase.URL_KEY + HttpBase.GetMyWallet+ user_id.toString();
        String sign = MD5.md5(str_sing);

        String partUrl = HttpBase.BASE_URL+ HttpBase.GetMyWallet;
        RequestParams params = new RequestParams(partUrl);
        params.addQueryStringParameter("user_id",user_id.toString());
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jdata = new JSONObject(result);
                    JSONObject jobject = (JSONObject)jdata.get("data");
                    if(jobject.getString("code").equals("0")){
                        JSONObject jinfo = jobject.getJSONObject("info");
                        String available_cash = jinfo.getString("available_cash");
                        String audit_money = jinfo.getString("audit_money");
                        // An empty field becomes "0", so Double.parseDouble gets a number and the
                        // view shows 0 instead of a blank.
                        if(available_cash.equals("")){
                            available_cash = "0";
                        }
                        if(audit_money.equals("")){
                            audit_money = "0";
                        }
                        // Only available_cash is kept as a number for later use; audit_money is
                        // only displayed.
                        d_available_cash = Double.parseDouble(available_cash);
                        txt_available_cash.setText(available_cash);
                        txt_audit_money.setText(audit_money);
                    }else{
                        Toast.makeText(MyWalletActivity.this,jobject.getString("msg"),Toast.LENGTH_SHORT ).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Starts the withdrawal chain. A cached status of 3 skips the profile request and goes
     * straight to the Monday check. Any other value, even an outdated one, is read again from the
     * server by getUserMsg, which then continues the chain itself.
     */
    public void check_user(){
        Integer user_id = MyApplication.getInstance().getUser_id();
        Integer user_status = MyApplication.getInstance().getUser_status();
        if (user_status == 3) {
            //判断是否为星期一
            getDate();
        } else {
            getUserMsg(user_id);
        }
    }
    /**
     * Asks GetTime for the server's clock and allows withdrawal only when that date falls on a
     * Monday, then hands over to getBank(1). The date comes from the server rather than the device
     * clock, but the weekday is worked out with the device's default calendar and time zone.
     */
    public void getDate(){
        // This request carries no user id, so the sign is the MD5 of URL_KEY + endpoint path
        // alone.
        String str_sing = HttpBase.URL_KEY + HttpBase.GetTime;
        String sign = MD5.md5(str_sing);
        String partUrl = HttpBase.BASE_URL + HttpBase.GetTime;
        RequestParams params = new RequestParams(partUrl);
        params.addQueryStringParameter("sign", sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jdata = new JSONObject(result);
                    JSONObject jobject = (JSONObject) jdata.get("data");

                    if (jobject.getString("code").equals("0")) {
                        JSONObject jinfo = jobject.getJSONObject("info");
                        String time = jinfo.getString("time");//时间戳

                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                        // time is in seconds, and multiplying by 1000 gives the milliseconds that
                        // Date expects; for example "1000" becomes 1000000 ms.
                        long lcc_time = Long.parseLong(time);
                        // Formatting to yyyy-MM-dd and parsing back moves the time to midnight of
                        // the same local day, which leaves the weekday read below unchanged.
                        String s = sd.format(new Date(lcc_time * 1000));
                        Calendar c = Calendar.getInstance();
                        c.setTime(sd.parse(s));
                        //判断时间是否为周一
                        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {//为周一
                            getBank(1);
                        } else {
                            Toast.makeText(MyWalletActivity.this, "不是星期一无法提现", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyWalletActivity.this, jobject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Refreshes the status for uid from GetBasiceInfo and saves it to the dd_user preferences and
     * to MyApplication, so later check_user calls see it. It then continues by status: 3 goes on
     * to getDate, 0 and 2 show the not-verified dialog, 1 shows the in-review dialog, and any
     * other value does nothing.
     */
    public void getUserMsg(final Integer uid){
        // Uses the same sign scheme as getBank: URL_KEY + endpoint path + user id.
        final String str_sign = HttpBase.URL_KEY+ HttpBase.GetBasiceInfo+ uid.toString();
        String sign = MD5.md5(str_sign);
        String partUrl = HttpBase.BASE_URL + HttpBase.GetBasiceInfo;
        RequestParams params = new RequestParams(partUrl);
        params.addQueryStringParameter("user_id",uid.toString());
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jdata = new JSONObject(result);
                    JSONObject jobject = (JSONObject)jdata.get("data");

                    if(jobject.getString("code").equals("0")){
                        JSONObject jinfo = (JSONObject)jobject.get("info");
                        SharedPreferences user_plot = getSharedPreferences("dd_user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = user_plot.edit();

                        Integer status = jinfo.getInt("status");//个人信息状态,0:未实名认证，1：认证中，3：认证完成

                        // commit writes synchronously, so the stored status is saved before the
                        // switch below acts on it.
                        editor.putInt("user_status",status);
                        editor.commit();

                        MyApplication singleton = MyApplication.getInstance();
                        singleton.setUser_status(status);

                        switch (status){
                            case 3:
                                getDate();
                                break;
                            // Status 2 shares the not-verified dialog with 0, so both offer the
                            // way to ConfirmIdActivity.
                            case 2:
                            case 0:
                                showWRZ();
                                break;
                            case 1:
                                showZZRZ();
                                break;

                        }
                    }else{
                        Toast.makeText(MyWalletActivity.this,jobject.getString("msg"),Toast.LENGTH_SHORT ).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Dialog for statuses 0 and 2: the positive button opens ConfirmIdActivity, and the negative
     * button's listener is empty.
     */
    public void showWRZ(){
        new AlertDialog(this).builder()
                .setTitle("实名认证")
                .setMsg("您还没有进行实名认证，认证后可进行抢单")
                .setPositiveButton("立即认证", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MyWalletActivity.this, ConfirmIdActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                    }
                }).show();
    }
    /**
     * Dialog for status 1: both listeners are empty, so the dialog only informs the user.
     */
    public void showZZRZ(){
        new AlertDialog(this).builder()
                .setTitle("实名认证")
                .setMsg("正常实名认证资料已提交，认证中")
                .setPositiveButton("确定", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                    }
                }).setNegativeButton("取消", new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                    }
                }).show();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Placing getData in onStart rather than onCreate reloads the balances each time the
        // activity becomes visible again, for example after a withdrawal screen finishes.
        getData();
    }
}
