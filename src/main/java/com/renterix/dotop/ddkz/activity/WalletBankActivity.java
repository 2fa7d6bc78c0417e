/*
 * Collects a bank card and uploads it. The bank name comes from a picker filled from the OpenBank
 * list held by MyApplication, and the number, city and account holder come from text fields.
 * onCreate must fill list_xf through getNoLinkData before initNoLinkOptionsPicker hands it to the
 * picker. bank_submit checks the fields in a fixed order, stops at the first problem with a toast,
 * then sends a signed GET. On code "0" it opens IdSubmitActivity and finishes, so pressing back
 * does not return to the form.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.OpenBank;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WalletBankActivity extends AppCompatActivity{

    private TextView id_ident;
    private RelativeLayout rl_khh ;
    /**
     * Built at the end of onCreate; a tap on the bank row before that point would find it null.
     */
    private OptionsPickerView pvNoLinkOptions;
    /**
     * Bank names in the same order as MyApplication's OpenBank list, so a picker index picks the
     * matching entry.
     */
    private ArrayList<String> list_xf = new ArrayList<>();
    private EditText edt_bank_number,edt_bank_city,edt_bank_user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_user_bank);

        // The whole bank row opens the picker; the chosen name is written into id_ident, which
        // bank_submit later reads.
        rl_khh= (RelativeLayout) findViewById(R.id.rl_khh);/*选择器*/
        rl_khh.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                 pvNoLinkOptions.show();
            }
        });
        id_ident= (TextView) findViewById(R.id.id_ident);
        edt_bank_number= (EditText) findViewById(R.id.edt_bank_number);
        edt_bank_city= (EditText) findViewById(R.id.edt_bank_city);
        edt_bank_user= (EditText) findViewById(R.id.edt_bank_user);

        RelativeLayout rla_back= (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        TextView tt=(TextView)findViewById(R.id.user_top_txt);
        tt.setText("提交银行卡");

        Button btn_bank_save= (Button) findViewById(R.id.btn_bank_save);
        btn_bank_save.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                bank_submit();
            }
        });

        // Order matters: the list must be filled before setPicker receives it.
        getNoLinkData();
        initNoLinkOptionsPicker();
    }

    //条件选择器初始化
    private void initNoLinkOptionsPicker() {
        // Single-level picker: only options1 is used, as an index into list_xf.
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String bankName=list_xf.get(options1);
                // Turns the label black once a bank is chosen, so a selected bank looks different
                // from the initial prompt.
                int color_black = getResources().getColor(R.color.black_order_text);
                id_ident.setText(bankName);
                id_ident.setTextColor(color_black);
            }
        })

                .build();

        pvNoLinkOptions.setPicker(list_xf);
    }
    /**
     * Copies each OpenBank's name in list order into list_xf.
     */
    private void getNoLinkData(){
        ArrayList<OpenBank> al_ob=MyApplication.getInstance().getAl_ob();
        for(int i=0;i<al_ob.size();i++){
            list_xf.add(al_ob.get(i).getName());
        }
    }
    /**
     * Checks the fields in this order: card number with HttpBase.checkBankCard, bank name, city,
     * then account holder. The sign is the MD5 of URL_KEY, number, holder, city, bank name,
     * endpoint and user id, an order that differs from the query parameter order below.
     */
    public void bank_submit(){
        Integer user_id= MyApplication.getInstance().getUser_id();
        String bank_number=edt_bank_number.getText().toString();
        boolean b= HttpBase.checkBankCard(bank_number);
        if(b==false){
            Toast.makeText(WalletBankActivity.this,"请填写正确的银行卡号",Toast.LENGTH_SHORT).show();
        }else{
            String khh=id_ident.getText().toString();
            // The bank is checked by comparing the label with this exact prompt text, so this
            // literal and the label's initial text must stay identical.
            if(khh.equals("点击选择开户银行")){
                Toast.makeText(WalletBankActivity.this,"请选择开户银行",Toast.LENGTH_SHORT).show();
            }else{
                String bank_city=edt_bank_city.getText().toString();
                // The text is not trimmed, so a city made only of spaces passes this check.
                if(bank_city.equals("")){
                    Toast.makeText(WalletBankActivity.this,"请填写开户城市",Toast.LENGTH_SHORT).show();
                }else{
                    String bank_user=edt_bank_user.getText().toString();
                    // Same untrimmed empty check, applied to the account holder.
                    if(bank_user.equals("")){
                        Toast.makeText(WalletBankActivity.this,"请填写开户人",Toast.LENGTH_SHORT).show();
                    }else{
                        String str_sing= HttpBase.URL_KEY+bank_number+bank_user+bank_city+khh+HttpBase.UploadBankData+user_id.toString();
                        String sign= MD5.md5(str_sing);

                        String url=HttpBase.BASE_URL+HttpBase.UploadBankData;//拼装
                        RequestParams params=new RequestParams(url);
                        params.addQueryStringParameter("bank_account",bank_number);
                        params.addQueryStringParameter("bank_name",khh);
                        params.addQueryStringParameter("bank_city",bank_city);
                        params.addQueryStringParameter("bank_account_name",bank_user);
                        params.addQueryStringParameter("user_id",user_id.toString());
                        params.addQueryStringParameter("sign",sign);

                        // Every field is sent as a query parameter of a GET request; the reply is
                        // read as data.code with data.msg on failure.
                        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject obj=(JSONObject)jsonObject.get("data");
                                    String code=obj.getString("code");
                                    if(code.equals("0")){
                                        Intent intent=new Intent();
                                        intent.setClass(WalletBankActivity.this, IdSubmitActivity.class);
                                        startActivity(intent);
                                        // finish() takes the form off the back stack once the
                                        // upload is accepted.
                                        finish();
                                    }else{
                                        String msg=obj.getString("msg");
                                        Toast.makeText(WalletBankActivity.this,msg,Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    // A reply missing these keys is only printed, and the form
                                    // stays open with its input.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Toast.makeText(WalletBankActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                }
            }
        }
    }
}
