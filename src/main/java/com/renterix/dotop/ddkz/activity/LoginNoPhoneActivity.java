/*
 * Registers or logs in a social-login account by binding it to a phone number checked with an SMS
 * captcha, using the unionid, openid, nickname, sex and avatar URL passed in the starting intent.
 * Tapping the code button requests a captcha and, on success, starts a 60-second countdown whose
 * Timer ticks are relayed through a Handler to relabel that button. Tapping login sends the phone,
 * captcha and account extras. A zero result code leads to getUserMsg, which stores the user id and
 * phone, opens MainActivity and finishes. Each request carries an MD5 sign over HttpBase.URL_KEY
 * plus the request values, and each OkHttp callback hands its result to the UI thread through
 * runOnUiThread.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renterix.dotop.ddkz.MainActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.UserInfoModel;
import com.renterix.dotop.ddkz.model.UserLoginModel;
import com.renterix.dotop.ddkz.utils.Common;
import com.renterix.dotop.ddkz.utils.GsonUtils;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MD5;
import com.renterix.dotop.ddkz.utils.OkHttpUtils;
import com.renterix.dotop.ddkz.utils.SharedPreferencesUtil;
import com.renterix.dotop.ddkz.utils.ToastUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNoPhoneActivity extends AppCompatActivity {
    /**
     * Account details read from the intent in onCreate and sent unchanged with the login request
     * and its signature.
     */
    String unionid,nickname,headimgurl,openid;
    int sex;
    EditText edt_phone,edt_code;
    TextView txt_code;
    /**
     * Created anew by count_down and cancelled when the countdown reaches zero or the activity is
     * destroyed; null until the first successful captcha request.
     */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_no_phone);
        unionid = getIntent().getStringExtra("unionid");
        nickname = getIntent().getStringExtra("nickname");
        // Falls back to 0 when the intent carries no "sex" extra, and that 0 is then signed and
        // sent.
        sex = getIntent().getIntExtra("sex",0);
        headimgurl = getIntent().getStringExtra("headimgurl");
        openid = getIntent().getStringExtra("openid");
        initView();
    }

    private void initView() {
        RelativeLayout rla_back = findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView user_top_txt = findViewById(R.id.user_top_txt);
        user_top_txt.setText("注册");

        edt_phone = findViewById(R.id.edt_phone);
        edt_code = findViewById(R.id.edt_code);
        txt_code = findViewById(R.id.txt_code);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLoginClick();
            }
        });
        findViewById(R.id.txt_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCodeClick();
            }
        });
    }

    private void getLoginClick() {
        String phone_str = edt_phone.getText().toString();
        String code_str = edt_code.getText().toString();
        // Only the length is checked, so any 11-character input passes, digits or not.
        if(phone_str.length() != 11){
            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        if(code_str.length() < 2){
            Toast.makeText(this,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        // Values are concatenated in the order of their query names (captcha, headpic, nickname,
        // openid, then the endpoint constant, sex, unionid, username), and the avatar URL and
        // nickname go in raw, while the URL below carries them encoded.
        String sign = MD5.md5(HttpBase.URL_KEY+code_str+headimgurl+nickname+openid+HttpBase.UserLogin+sex+unionid+phone_str);
        String url = HttpBase.BASE_URL+HttpBase.UserLogin+
                "&username="+phone_str+"&unionid="+unionid+"&openid="+openid+"&headpic="+Uri.encode(headimgurl)+"&nickname="+Uri.encode(nickname)+
                "&sex="+sex+"&captcha="+code_str+"&sign="+sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> ToastUtil.showLong(LoginNoPhoneActivity.this, Common.ERROR_STR));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp callback thread, because reading it is
                // blocking; only the finished string is handed to the UI thread.
                final String res = response.body().string();
                runOnUiThread(()-> {
                    try{
                        UserLoginModel userLoginModel = GsonUtils.deserialize(res, UserLoginModel.class);
                        // A numeric code of 0 means success; the returned id is a string, so an id
                        // that is not a number throws and falls into the generic error below.
                        if(userLoginModel.getData().getCode() == 0){
                            getUserMsg(Integer.parseInt(userLoginModel.getData().getInfo().getId()));
                        }else{
                            ToastUtil.showLong(LoginNoPhoneActivity.this,userLoginModel.getData().getMsg());
                        }
                    }catch (Exception e){
                        ToastUtil.showLong(LoginNoPhoneActivity.this, Common.ERROR_STR);
                    }
                });
            }
        });

    }

    private void getCodeClick() {
        String phone_str = edt_phone.getText().toString();
        if(phone_str.length() != 11){
            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so the request cannot be sent twice while it is pending; it is re-enabled on
        // network failure or a non-zero code, and after success only when the countdown ends.
        txt_code.setEnabled(false);
        String sign = MD5.md5(HttpBase.URL_KEY+phone_str+HttpBase.SendCaptcha);

        String url = HttpBase.BASE_URL+HttpBase.SendCaptcha+"&phone="+phone_str+"&sign="+sign;
        OkHttpUtils.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    txt_code.setEnabled(true);
                    Toast.makeText(LoginNoPhoneActivity.this, Common.ERROR_STR, Toast.LENGTH_SHORT).show();
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                runOnUiThread(()-> {
                    try{
                        JSONObject obj = new JSONObject(res);
                        // Here the reply is read with org.json, and the code is compared as the
                        // string "0".
                        JSONObject data = (JSONObject) obj.get("data");
                        if(data.getString("code").equals("0")){
                            count_down();
                        }else{
                            txt_code.setEnabled(true);
                            Toast.makeText(LoginNoPhoneActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Seconds left in the countdown; each tick sends the current value and then decrements it.
     */
    private int jishi = 60;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there;
     * message.what carries the seconds left.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 0) {
                txt_code.setEnabled(true);
                txt_code.setText("发送验证码");
                // Stops the ticks at zero; otherwise the timer would keep sending -1, -2 and so on
                // to the button label.
                timer.cancel();
            } else {
                txt_code.setText(message.what + "秒");
            }

        }
    };
    public void count_down() {
        // Reset so that a second captcha request starts again from 60. With a 0 ms delay and a
        // 1000 ms period, the messages are 60, 59, ... 0, so 61 messages arrive over about 60
        // seconds.
        jishi = 60;
        timer = new Timer();//开启计时器
        timer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so the button is updated only through
                // the main-thread handler.
                handler.sendEmptyMessage(jishi--);
            }
        }, 0, 1000);
    }

    public void getUserMsg(Integer user_id){
        // The sign covers the key, the endpoint constant and the user id, in that order.
        String sign = MD5.md5(HttpBase.URL_KEY+HttpBase.GetBasiceInfo+user_id.toString());
        String urls = HttpBase.BASE_URL+HttpBase.GetBasiceInfo+"&user_id="+user_id+"&sign="+sign;
        OkHttpUtils.doGet(urls, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> ToastUtil.showLong(LoginNoPhoneActivity.this, Common.ERROR_STR));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                runOnUiThread(()-> {
                    try{
                        UserInfoModel userInfoModel = GsonUtils.deserialize(res, UserInfoModel.class);
                        // Unlike the login reply, this model's code is compared as the string "0".
                        if(userInfoModel.getData().getCode().equals("0")){
                            // Id and phone are stored in the "dd_user" preferences before
                            // MainActivity starts, so they are written before the new screen
                            // opens.
                            SharedPreferencesUtil.write(getApplicationContext(),"dd_user","userId",
                                    userInfoModel.getData().getInfo().getId());
                            SharedPreferencesUtil.write(getApplicationContext(),"dd_user","userPhone",
                                    userInfoModel.getData().getInfo().getUser_phone());
                            Intent intent = new Intent();
                            intent.setClass(LoginNoPhoneActivity.this,MainActivity.class);
                            startActivity(intent);
                            // A broadcast with this action string goes out after MainActivity is
                            // started; this screen then finishes.
                            sendBroadcast(new Intent("com.renterix.dotop.ddkz.WelcomeActivity"));
                            finish();
                        }else{
                            Toast.makeText(LoginNoPhoneActivity.this,userInfoModel.getData().getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(LoginNoPhoneActivity.this, Common.ERROR_STR, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer is null if no captcha was ever sent successfully.
        if (timer != null) {
            timer.cancel();
        }
        // Drops countdown messages already queued, so that none of them updates the button after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
