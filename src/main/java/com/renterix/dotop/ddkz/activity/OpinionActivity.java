/*
 * Feedback screen: the user picks a category from a one-column picker, types some text and sends
 * both to UserFeedBack as a signed GET request. The category list is filled before the picker is
 * built, and the picker writes the chosen entry into txt_wt, whose text becomes the request's
 * type. The remind image places a phone call and first asks for CALL_PHONE on API 23 and later.
 * Request code 100 links that request to onRequestPermissionsResult, which dials the same number
 * once permission is granted.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈  意见与建议
 */
public class OpinionActivity extends AppCompatActivity{

    private Button btn_tj;
    private EditText id_editor_detail;
    private ImageView img_remind;
    /**
     * Built once in initNoLinkOptionsPicker and shown when the id_yhk row is tapped.
     */
    private OptionsPickerView pvNoLinkOptions;
    /**
     * Category labels; the picker's selected index points straight into this list.
     */
    private ArrayList<String> list_xf = new ArrayList<>();
    /**
     * Shows the chosen category, and btn_sumbit sends its text as type.
     */
    private TextView txt_wt;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_opinion);
        id_editor_detail = (EditText)findViewById(R.id.id_editor_detail);
        img_remind = (ImageView) findViewById(R.id.img_remind);
        img_remind.setOnClickListener(ocl_remind);

        RelativeLayout rluser_back = (RelativeLayout) findViewById(R.id.rluser_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        RelativeLayout id_yhk = (RelativeLayout)findViewById(R.id.id_yhk);
        txt_wt = (TextView) findViewById(R.id.txt_wt);
        // The order matters: the list must already hold its entries when initNoLinkOptionsPicker
        // passes it to setPicker.
        getNoLinkData();
        initNoLinkOptionsPicker();
        id_yhk.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                pvNoLinkOptions.show();
            }
        });
        btn_tj = (Button) findViewById(R.id.btn_tj);
        btn_tj.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                btn_sumbit();
            }
        });
    }
    /**
     * 反馈问题选择
     */
    private void initNoLinkOptionsPicker() {//条件选择器初始化，不联动
        // 注意：自定义选项数据时，要注意个options的数据的长度，以保证各个数据的长度一致，避免出现越界问题
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picker has a single column, so only options1 is used, as an index into
                // list_xf; 0 and 1 give the two labels.
                String str = list_xf.get(options1);
                txt_wt.setText(str);
            }
        }).build();
        pvNoLinkOptions.setPicker(list_xf);
    }

    private void getNoLinkData() {
        list_xf.add("普通问题");
        list_xf.add("其他问题");
    }

    /**
     * Checks and sends the feedback. Only an empty string is rejected, so text made only of spaces
     * is sent. The result appears as a toast: a success message on code "0", otherwise the
     * server's msg.
     */
    public void btn_sumbit(){
        String content = id_editor_detail.getText().toString();
        if(content.length()==0){
            Toast.makeText(OpinionActivity.this,"请输入反馈内容",Toast.LENGTH_SHORT ).show();
        }else{
            Integer user_id = MyApplication.getInstance().getUser_id();
            // type is whatever txt_wt currently shows; before any pick, that is the layout's
            // initial text.
            String type = txt_wt.getText().toString();
            // The sign is the MD5 of URL_KEY + content + endpoint path + type + user id, joined in
            // exactly this order; putting the pieces in another order gives a different hash.
            String str_sing = HttpBase.URL_KEY + content +HttpBase.UserFeedBack+ type + user_id.toString();
            String sign = MD5.md5(str_sing);

            String partUrl = HttpBase.BASE_URL+ HttpBase.UserFeedBack;
            RequestParams params = new RequestParams(partUrl);
            params.addQueryStringParameter("content",content);
            params.addQueryStringParameter("type",type);
            params.addQueryStringParameter("user_id",user_id.toString());
            params.addQueryStringParameter("sign",sign);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jdata = new JSONObject(result);
                        JSONObject jobject = (JSONObject)jdata.get("data");
                        if(jobject.getString("code").equals("0")){
                            Toast.makeText(OpinionActivity.this,"提交成功",Toast.LENGTH_SHORT ).show();
                        }else{
                            Toast.makeText(OpinionActivity.this,jobject.getString("msg"),Toast.LENGTH_SHORT ).show();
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

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the CALL_PHONE request made in ocl_remind, which code 100 identifies. The call
        // is placed only when the first result is a grant, so a denial does nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:05550100000")));
        }
    }

    /**
     * Dials the fixed tel: URI. Below API 23 there is no runtime check and the call starts at
     * once. From API 23 on, a missing grant triggers the permission request instead, and the call
     * waits for onRequestPermissionsResult.
     */
    View.OnClickListener ocl_remind  = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //版本23及以上才需要检测
                int checkCallPhonePermission = ContextCompat.checkSelfPermission(OpinionActivity.this,Manifest.permission.CALL_PHONE);
                if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(OpinionActivity.this,new String[]{Manifest.permission.CALL_PHONE},100);
                } else{
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:05550100000"));
                    startActivity(intent);
                }
            }
            else{
                //6.0以下version的处理方式
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:05550100000"));
                startActivity(intent);
            }
        }
    };
}
