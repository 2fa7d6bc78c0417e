/*
 * Collects contact details, optional requirements and a payment method for an order whose details
 * arrive in the launching Intent, then creates that order on the server and starts payment.
 * onCreate copies the extras, builds the requirement chips and requests the user's coupons,
 * applying one automatically when any come back. The submit tap validates the form and opens a
 * bottom dialog with one radio row per payment method; its confirm button runs createOrder, then
 * GetTime, then pay_index, each step starting only when the previous response carries code "0".
 * The order price and applied coupon amount are shared through MyApplication's OrderPrice, and the
 * chosen coupon and payment method through fields of this activity.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.model.CouponInfo;
import com.renterix.dotop.ddkz.model.OrderPrice;
import com.renterix.dotop.ddkz.model.PayResult;
import com.renterix.dotop.ddkz.model.Payment;
import com.renterix.dotop.ddkz.model.RequireList;
import com.renterix.dotop.ddkz.model.WXModel;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.WrapLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen state lives in fields: intent extras copied in onCreate, selected requirement names in
 * ls, the chosen coupon in coupon_id and coupon_price, and the chosen Payment in chek_payment,
 * which the later payment steps read.
 */
public class UserOrderComfirmActivity  extends AppCompatActivity{
    private Double mileage = 0.0;//行驶公里
    /**
     * Holds the names, not the ids, of the currently selected requirement chips; createOrder joins
     * them with commas into the require parameter.
     */
    private ArrayList<String> ls=new ArrayList<String>();//需求选择
    /**
     * Sent to the server as the "hours" parameter and also signed under that position.
     */
    private Integer sg_hours = 0;
    private Integer order_type = 0;
    /**
     * The value "HC" switches the order to start/end route addresses and decides which screen
     * opens after payment; it must be non-null because equals is called on it.
     */
    private String top_number="";
    private Integer device_category_id = 0;
    private Integer device_type_id=0;
    private String order_time="";
    /**
     * 0 means no coupon is applied; set by getcoupsons or by the coupon picker result.
     */
    private Integer coupon_id=0;
    /**
     * Whole amount subtracted from the order price for display and sent as coupon_price unless the
     * payment is cash.
     */
    private Integer coupon_price=0;
    /**
     * Collects the left icon of every payment row built by getRView.
     */
    private ArrayList<ImageView> img_list=new ArrayList<ImageView>();
    private ArrayList<RadioButton> l_r=new ArrayList<RadioButton>();
    private RadioGroup radioGroupID;
    private WrapLayout wrap;
    private TextView txt_yh,txt_yhjg,txt_price,txt_1;
    private Button btn_qzf;
    /**
     * Set by a payment row's checked listener; createOrder, pay_index and start_zf read its name
     * and id, so one row must have been checked before the confirm button is used.
     */
    private Payment chek_payment;
    private ImageView img_remind;
    private String address ="";
    private Double latitude=0.0;
    private Double longitude=0.0;
    private String start_address = "";
    private Double start_latitude=0.0;
    private Double start_longitude=0.0;
    private String end_address ="";
    /**
     * End coordinates stay strings because they are read with getStringExtra and sent and signed
     * as-is.
     */
    private String end_latitude="";
    private String end_longitude="";
    private EditText edt_lxr,edt_phone,edt_note;
    /**
     * WeChat API handle, created with the appid of the payment being started.
     */
    private  IWXAPI api;
    /**
     * what code that tags the Alipay result message posted from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static UserOrderComfirmActivity pp;
    /**
     * Rebuilt on each getcoupsons call and sorted by amount, largest first.
     */
    private ArrayList<CouponInfo> couponInfos;
    private CheckBox check_fw;
    private TextView txt_fwxy;
    /**
     * Payment-method dialog built by ocl_xyb; pay_index dismisses it, so it must exist before an
     * order is created.
     */
    private Dialog mCameraDialog ;
    /**
     * Copies the order extras, fills the contact fields, wires the taps and starts the coupon
     * requests. mileage must arrive as a numeric String extra, because Double.valueOf throws on
     * null or non-numeric text.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object's addActivity list.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.order_confirm);
        pp=this;
        Intent intent =getIntent();
        sg_hours = intent.getIntExtra("sg_hours",0);
        mileage  = Double.valueOf(intent.getStringExtra("mileage"));
        // order_type falls back to 1 when the extra is absent, unlike the other integer extras,
        // which fall back to 0.
        order_type = intent.getIntExtra("order_type",1);
        top_number = intent.getStringExtra("top_number");
        device_category_id = intent.getIntExtra("device_category_id",0);
        device_type_id = intent.getIntExtra("device_type_id",0);
        order_time=intent.getStringExtra("order_time");
        address = intent.getStringExtra("address");
        latitude=intent.getDoubleExtra("latitude",0);
        longitude=intent.getDoubleExtra("longitude",0);
        start_address = intent.getStringExtra("start_address");
        start_latitude=intent.getDoubleExtra("start_latitude",0);
        start_longitude=intent.getDoubleExtra("start_longitude",0);
        end_address = intent.getStringExtra("end_address");
        end_latitude=intent.getStringExtra("end_latitude");
        end_longitude=intent.getStringExtra("end_longitude");
        SharedPreferences sp=getSharedPreferences("dd_user",Context.MODE_PRIVATE);
        String contact_name = sp.getString("contact_name","");
        String contact_phone = sp.getString("contact_phone","");
        // A route order ("HC") clears the single address and keeps start/end; any other order
        // clears start/end. createOrder sends and signs every location field, so the unused set
        // goes out as empty strings and 0.0.
        if(top_number .equals("HC")){
            TextView sgyq=(TextView) findViewById(R.id.sgyq);
            sgyq.setText("额外内容/要求");
            address="";
            latitude=0.0;
            longitude=0.0;
        }else{
            start_address="";
            start_latitude=0.0;
            start_longitude=0.0;
            end_address="";
            end_latitude="";
            end_longitude="";
        }
        img_remind=(ImageView)findViewById(R.id.img_remind);
        img_remind.setVisibility(View.GONE);
        txt_yh=(TextView)findViewById(R.id.txt_yh);
        edt_lxr=(EditText)findViewById(R.id.edt_lxr);
        edt_phone=(EditText)findViewById(R.id.edt_phone);
        txt_yhjg=(TextView)findViewById(R.id.txt_yhjg);
        edt_note=(EditText)findViewById(R.id.edt_note);
        check_fw=(CheckBox)findViewById(R.id.check_fw);
        txt_fwxy=(TextView)findViewById(R.id.txt_fwxy);
        // setFlags replaces the whole flag set, which is why anti-aliasing is switched back on in
        // the next line.
        txt_fwxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_fwxy.getPaint().setAntiAlias(true);
        txt_fwxy.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent=new Intent();
                intent.setClass(UserOrderComfirmActivity.this,AgreementServiceActivity.class);
                startActivity(intent);
            }
        });
        // Prefills from the values saved after the last successful order; the phone falls back to
        // the login name when no phone was saved.
        edt_lxr.setText(contact_name);
        if(contact_phone.equals("")){
            String login_name=MyApplication.getInstance().getLogin_name();
            if(login_name!=null){
                edt_phone.setText(login_name);
            }
        }else{
            edt_phone.setText(contact_phone);
        }


        // OrderPrice must already be stored on MyApplication; the undiscounted price shows until
        // getcoupsons applies a coupon.
        OrderPrice o_price = MyApplication.getInstance().getOrderPrice();

        txt_yhjg.setText(o_price.getOrder_price().toString());
        RelativeLayout rluser_back =(RelativeLayout)findViewById(R.id.rluser_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        wrap=(WrapLayout)findViewById(R.id.id_wrap);
        LinearLayout lly_jian=(LinearLayout)findViewById(R.id.lly_jian);
        // Opens the coupon picker with request code 1, whose result is handled in
        // onActivityResult.
        lly_jian.setOnClickListener(new NoDoubleClickListener() {
            @Override
        public void onNoDoubleClick(View view) {
                Intent intent=new Intent();
                intent.setClass(UserOrderComfirmActivity.this,UseCouponsActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        TextView jjmx =(TextView)findViewById(R.id.jjmx);
        jjmx.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent=new Intent();
                intent.setClass(UserOrderComfirmActivity.this,PriceDetailsActivity.class);
                startActivity(intent);
            }
        });

        // The submit text runs ocl_xyb, which validates the form before any dialog opens.
        TextView txt_xyb =(TextView)findViewById(R.id.txt_xyb);
        txt_xyb.setOnClickListener(ocl_xyb);
        // Chips are built synchronously from cached data, while getDdq and getcoupsons each send
        // the same signed coupon request and return at once; only getcoupsons changes the
        // displayed price.
        getRequireList();
        getDdq();
        // Asks for write-storage permission at runtime when it is not granted; the rest of
        // onCreate continues whatever the answer.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this ,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
        }
        getcoupsons();

    }
    /**
     * Inflates one requirement chip, tags it with the requirement id and name, and toggles its
     * selection on tap. The flag TextView holds the state: "0" is unselected and any other text
     * counts as selected.
     */
    public void getView(Integer id,String name){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);

        View v = inflater.inflate(R.layout.check_item, null);
        TextView txt_name=(TextView)v.findViewById(R.id.txt_name);
        TextView flag=(TextView)v.findViewById(R.id.flag);
        TextView txt_id=(TextView)v.findViewById(R.id.txt_id);

        v.setId(id);
        txt_name.setText(name);
        txt_id.setText(id.toString());
        // The handler looks its views up from the tapped view rather than from captured locals, so
        // each chip toggles only itself.
        v.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                 TextView flag=(TextView)view.findViewById(R.id.flag);
                 RelativeLayout rl_check=(RelativeLayout)view.findViewById(R.id.rl_check);
                 ImageView img_c=(ImageView)view.findViewById(R.id.img_c);
                 TextView txt_id=(TextView)view.findViewById(R.id.txt_id);
                 txt_id.getText().toString();
                 TextView txt_name_c=(TextView)view.findViewById(R.id.txt_name);
                 String t_name=txt_name_c.getText().toString();
                 // Example: the first tap on chip "A" turns flag "0" into "1", highlights it and
                 // appends "A" to ls; a second tap sets it back to "0" and removes one "A" from
                 // ls.
                 if(flag.getText().toString().equals("0")){
                     flag.setText("1");
                     rl_check.setBackgroundResource(R.drawable.rlcheck_select_border);
                     img_c.setVisibility(View.VISIBLE);
                     ls.add(t_name);
                 }else{
                     flag.setText("0");
                     rl_check.setBackgroundResource(R.drawable.rlcheck_border);
                     img_c.setVisibility(View.GONE);
                     ls.remove(t_name);
                 }
            }
        });
        // Chips are added with wrap-content size, and WrapLayout lays them out.
        wrap.addView(v, layoutParams);
    }
    /**
     * Builds one chip per cached requirement in list order; the list from MyApplication must be
     * non-null.
     */
    public void getRequireList(){
        ArrayList<RequireList> lv_req = MyApplication.getInstance().getLv_req();
        for(int i=0;i<lv_req.size();i++){
            getView(lv_req.get(i).getId(),lv_req.get(i).getName());
        }
    }
    /**
     * Handles the coupon picker (request code 1). A null data Intent, such as when the picker is
     * left without a result, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // getInt returns 0 when the extra is missing, which takes the no-coupon branch
                    // below; a non-null data must also carry non-null extras.
                    coupon_price = data.getExtras().getInt("amount");
                    OrderPrice o_price = MyApplication.getInstance().getOrderPrice();
                    if(coupon_price>0){
                        // Example: an order price of 300.0 and an amount of 50 display 250.0 along
                        // with the applied amount.
                        Double a = o_price.getOrder_price()-coupon_price;
                        coupon_id = data.getExtras().getInt("coupon_id");
                        txt_yhjg.setText(a.toString());
                        txt_yh.setText("钉铛当劵已抵扣"+coupon_price.toString()+"元");
                    }else{
                        // A zero amount clears the coupon and shows the full price again.
                        coupon_id=0;
                        txt_yhjg.setText(o_price.getOrder_price().toString());
                        txt_yh.setText("请选择优惠券");
                    }
                }
                break;

        }
    }

    /**
     * Runs on the submit tap. The agreement box must be ticked, the contact name non-empty and the
     * phone exactly 11 characters long; only the length is checked. Then it builds the bottom
     * payment dialog.
     */
    View.OnClickListener ocl_xyb =new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
              boolean is =check_fw.isChecked();
              if(is){
                String contact_name = edt_lxr.getText().toString();
                String contact_phone = edt_phone.getText().toString();
                 if(contact_name.length()==0){
                     Toast.makeText(UserOrderComfirmActivity.this, "请输入联系人", Toast.LENGTH_SHORT).show();
                }else if(contact_phone.length()!=11){
                     Toast.makeText(UserOrderComfirmActivity.this, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
                 }else{
                     mCameraDialog = new Dialog(UserOrderComfirmActivity.this, R.style.my_dialog);
                     LinearLayout root = (LinearLayout) LayoutInflater.from(UserOrderComfirmActivity.this).inflate(
                             R.layout.zf_layout, null);
                     txt_price =(TextView)root.findViewById(R.id.txt_price);
                     // Shows the order price minus the coupon amount recorded on OrderPrice; for
                     // example 300.0 - 50 displays 250.0.
                     Double price = MyApplication.getInstance().getOrderPrice().getOrder_price()-MyApplication.getInstance().getOrderPrice().getCoupons_price();
                     txt_price.setText(price.toString());
                     btn_qzf =(Button)root.findViewById(R.id.btn_qzf);
                     btn_qzf.setOnClickListener(btnlistener);
                     //支付
                     radioGroupID=(RadioGroup)root.findViewById(R.id.radioGroupID);
                     // Defaults to 1 and is then set to the type of the first listed method, so
                     // the first method in the list is preselected.
                     int index_zf = 1;
                     ArrayList<Payment> lv_pay = MyApplication.getInstance().getLv_pay();

                     for(int i=0;i<lv_pay.size();i++){
                         int zf_y=R.drawable.f3;
                         int zf_n=R.drawable.f3_;
                         Payment payment=lv_pay.get(i);
                         Integer zf_type = 1;
                         // Maps names to types with the same text tests that createOrder and
                         // pay_index use: 2 becomes "wechat", 3 becomes "alipay" and 1 becomes
                         // "cash".
                         if(payment.getName().contains("微信")){
                             zf_type = 2 ;
                             zf_y=R.drawable.f1;
                             zf_n=R.drawable.f1_;
                         }else if(payment.getName().contains("支付宝")){
                             zf_type = 3;
                             zf_y=R.drawable.f2;
                             zf_n=R.drawable.f2_;
                         }
                         if(i==0){
                             index_zf = zf_type;
                         }

                         // Rows must exist before radioGroupID.check below can find a radio by its
                         // id.
                         getRView(payment,zf_type,zf_y,zf_n,i);

                     }
                     // Radio ids equal their zf_type, so this checks the first method's radio,
                     // whose listener sets chek_payment and the price text.
                     radioGroupID.check(index_zf);
                     mCameraDialog.setCanceledOnTouchOutside(true);
                     mCameraDialog.setContentView(root);
                     // Pins the dialog to the bottom of the screen with an animation.
                     Window dialogWindow = mCameraDialog.getWindow();
                     dialogWindow.setGravity(Gravity.BOTTOM);
                     dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
                     WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                     lp.x = 0; // 新位置X坐标
                     lp.y = -20; // 新位置Y坐标
                     // The dialog spans the full screen width.
                     lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
                     // measure(0, 0) passes UNSPECIFIED specs (MeasureSpec value 0), so
                     // getMeasuredHeight gives the layout's natural height, which becomes the
                     // window height.
                     root.measure(0, 0);
                     lp.height = root.getMeasuredHeight();
                     lp.alpha = 9.0f; // 透明度
                     dialogWindow.setAttributes(lp);
                     mCameraDialog.show();
                 }

              }else{
                  Toast.makeText(UserOrderComfirmActivity.this, "请点击已阅读服务协议", Toast.LENGTH_SHORT).show();
              }
        }
    };
    /**
     * Shared by the dialog's confirm button; any other view id falls to the default case and does
     * nothing.
     */
    private View.OnClickListener btnlistener  = new NoDoubleClickListener() {
    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qzf://确定支付 创建订单
                createOrder();
                break;
            default:
                break;
        }

    }
};
//添加一个支付方式选项
    public void  getRView(Payment payment,Integer zf_type,int zf_y,int zf_n,int index){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.zf_item, null);
        final ImageView img_left =(ImageView)v.findViewById(R.id.img_left);
        final TextView txt_zf =(TextView)v.findViewById(R.id.txt_zf);
        final TextView txt_bz =(TextView)v.findViewById(R.id.txt_bz);
        final TextView txt_mx =(TextView)v.findViewById(R.id.txt_mx);
        final RadioButton  zf_radio=(RadioButton)v.findViewById(R.id.zf_radio);
        img_left.setImageResource(zf_n);
        // Cash rows (type 1) hide the badge text.
        if(zf_type==1){
            txt_bz.setVisibility(View.GONE);
        }
        img_list.add(img_left);
        txt_zf.setText(payment.getName());
        txt_mx.setText(payment.getDesc());
        txt_mx.setVisibility(View.GONE);
        int color_grey  = getResources().getColor(R.color.grey_txt_order);
        int color_black = getResources().getColor(R.color.black_order_text);
        int color_yellow= getResources().getColor(R.color.yellow_order);
        // The radio takes zf_type as its id, so radioGroupID.check(zf_type) elsewhere finds it;
        // two methods of the same type would share one id.
        zf_radio.setId(zf_type);
        zf_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The checked row becomes the payment that createOrder and pay_index act on.
                    chek_payment = payment;
                    img_left.setImageResource(zf_y);
                    txt_zf.setTextColor(color_black);
                    txt_bz.setBackgroundResource(R.drawable.textview_border_zf);
                    txt_bz.setTextColor(color_yellow);
                    radioGroupID.check(buttonView.getId());
                    txt_mx.setVisibility(View.VISIBLE);
                    // Cash shows the full price with a confirm label, and it warns when a coupon
                    // amount is recorded, because createOrder sends cash orders with no coupon.
                    // Example: a 300.0 order with a 50 coupon shows 300.0 for cash and 250.0 for
                    // other methods.
                    if(zf_type==1){
                        Double price = MyApplication.getInstance().getOrderPrice().getOrder_price();
                        txt_price.setText(price.toString());
                        btn_qzf.setText("确定");
                        // Both dialog buttons only close the alert; the cash row stays selected.
                        if(MyApplication.getInstance().getOrderPrice().getCoupons_price()>0){//不使用优惠劵
                            new AlertDialog.Builder(UserOrderComfirmActivity.this)
                                    .setTitle("提示")
                                    .setMessage("现金支付不能使用优惠劵!")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                    }else{
                        // Online methods show the discounted price and a go-pay label.
                        Double price = MyApplication.getInstance().getOrderPrice().getOrder_price()-MyApplication.getInstance().getOrderPrice().getCoupons_price();
                        txt_price.setText(price.toString());
                        btn_qzf.setText("去支付");
                    }

                }else{
                    // On uncheck the row returns to the grey, icon-off state and hides its
                    // description.
                    img_left.setImageResource(zf_n);
                    txt_zf.setTextColor(color_grey);
                    txt_bz.setBackgroundResource(R.drawable.textview_border);
                    txt_bz.setTextColor(color_grey);
                    txt_mx.setVisibility(View.GONE);
                }

            }
        });
        // Tapping anywhere on the row checks its radio by type id.
        v.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                 radioGroupID.check(zf_type);
            }
        });
        // Rows are added wrapped in their inflated layout rather than as bare radios, so
        // radioGroupID.check finds radios by id lookup.
        radioGroupID.addView(v, layoutParams);

    }
    //支付开始
    public void start_zf(){
        // Creates the WeChat API from the payment's config JSON, using element 1 of its "appid"
        // array; a malformed config only prints the JSONException and leaves api unset.
        if (chek_payment.getName().contains("微信")){
            try {
                JSONObject obj  = new JSONObject(chek_payment.getConfig());
                String appid =obj.getJSONArray("appid").get(1).toString();
                api = WXAPIFactory.createWXAPI(this, appid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (chek_payment.getName().contains("支付宝")){

        }

    }
    /**
     * Requests the user's coupons for the current order price.
     */
    private void getDdq(){
        Double order_price=MyApplication.getInstance().getOrderPrice().getOrder_price();
        Integer user_id = MyApplication.getInstance().getUser_id();
        // The sign is the MD5 of URL_KEY, then the values in alphabetical order of parameter name,
        // with the endpoint path between order_price and user_id; getcoupsons builds the same
        // string.
        String str_sing= HttpBase.URL_KEY+order_price.toString()+HttpBase.GetCouponInfo+user_id.toString();
        String sign=MD5.md5(str_sing);
        String  url= HttpBase.BASE_URL+HttpBase.GetCouponInfo;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id",user_id.toString());
        params.addQueryStringParameter("order_price",order_price.toString());
        params.addQueryStringParameter("sign",sign);
        // xUtils runs the callbacks on the main thread, so views could be touched from onSuccess.
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(result);
                    JSONObject data = (JSONObject)jsonobject.get("data");
                    String code=data.getString("code");
                    if(code.equals("0")){
                        JSONArray infos=data.getJSONArray("info");
                        for (int i =0;i<infos.length();i++){

                        }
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
    // 创建订单
    public void  createOrder(){
        // Builds the signed create-order request from the form fields and stored state;
        // chek_payment must be set, which the dialog's initial check ensures.
        final String contact_name = edt_lxr.getText().toString();
        final String contact_phone = edt_phone.getText().toString();
        String note=edt_note.getText().toString();
        Double order_price = MyApplication.getInstance().getOrderPrice().getOrder_price();
        // No tip is collected on this screen; 0 is sent and signed.
        Integer order_tip=0;
        String require="";
        // Example: ls = ["A", "B"] gives "A,B"; an empty ls gives "".
        for(int i=0;i<ls.size();i++){
            if(i==0){
                require=ls.get(i);
            }else{
                require=require+","+ls.get(i);
            }
        }

        // The same name tests as the dialog: 1 cash, 2 WeChat, 3 Alipay.
        Integer payment_type = 1;
        if (chek_payment.getName().contains("微信")){
                payment_type = 2;
        }else if (chek_payment.getName().contains("支付宝")){
            payment_type = 3;
        }

        Integer p_coupon_id=coupon_id;
        Integer p_coupon_price=coupon_price;
        // Cash orders send coupon id and price as 0, whatever coupon was applied.
        if(payment_type==1){
            p_coupon_id=0;
            p_coupon_price=0;
        }

        // The loading view is dismissed on code 0, on error and in onFinished.
        LoadingView.showLoading(this,"正在创建订单");
        // The signed values follow the alphabetical order of their parameter names (address,
        // contact_name, ..., hours, latitude, ..., user_id), with the CreateOrder path inserted
        // between require and start_address. Adding, renaming or reordering a parameter changes
        // this string.
        String str_sing= HttpBase.URL_KEY+address+contact_name+contact_phone+p_coupon_id.toString()+p_coupon_price.toString()+device_category_id.toString()
                +device_type_id.toString()+end_address+end_latitude+end_longitude+sg_hours.toString()+latitude.toString()+longitude.toString()+mileage.toString()+note+order_price.toString()+order_time+order_tip.toString()+order_type.toString()+require+HttpBase.CreateOrder+start_address+start_latitude.toString()+start_longitude.toString()+MyApplication.getInstance().getUser_id().toString();
        final String sign=MD5.md5(str_sing);
        String  url= HttpBase.BASE_URL+HttpBase.CreateOrder;
        RequestParams params = new RequestParams(url);
        // Every field goes in the GET query string, including empty strings for the unused address
        // set.
        params.addQueryStringParameter("address",address);
        params.addQueryStringParameter("contact_name",contact_name);
        params.addQueryStringParameter("contact_phone",contact_phone);
        params.addQueryStringParameter("coupon_id",p_coupon_id.toString());
        params.addQueryStringParameter("coupon_price",p_coupon_price.toString());
        params.addQueryStringParameter("device_category_id",device_category_id.toString());
        params.addQueryStringParameter("device_type_id",device_type_id.toString());
        params.addQueryStringParameter("hours",sg_hours.toString());
        params.addQueryStringParameter("mileage",mileage.toString());
        params.addQueryStringParameter("order_time",order_time);
        params.addQueryStringParameter("note",note);
        params.addQueryStringParameter("order_price",order_price.toString());
        params.addQueryStringParameter("order_tip",order_tip.toString());
        params.addQueryStringParameter("order_type",order_type.toString());
        params.addQueryStringParameter("require",require);
        params.addQueryStringParameter("user_id",MyApplication.getInstance().getUser_id().toString());
        params.addQueryStringParameter("latitude",latitude.toString());
        params.addQueryStringParameter("longitude",longitude.toString());
        params.addQueryStringParameter("start_address",start_address);
        params.addQueryStringParameter("start_latitude",start_latitude.toString());
        params.addQueryStringParameter("start_longitude",start_longitude.toString());
        params.addQueryStringParameter("end_address",end_address);
        params.addQueryStringParameter("end_latitude",end_latitude);
        params.addQueryStringParameter("end_longitude",end_longitude);
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                    JSONObject jsonobject;
                try {
					jsonobject = new JSONObject(result);
					JSONObject data = (JSONObject)jsonobject.get("data");
                    String code=data.getString("code");
					// Success saves the contact details for the next visit, reads the new order_id
					// and fetches a server time before payment starts.
					if(code.equals("0")){
                        LoadingView.dismisDialog();
						SharedPreferences sp=getSharedPreferences("dd_user",Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("contact_name", contact_name);
						ed.putString("contact_phone", contact_phone);
						// commit writes synchronously, so the values are stored before the next
						// request starts.
						ed.commit();// 提交修改
                        JSONObject info =(JSONObject)data.get("info");
						Integer order_id = info.getInt("order_id");
                        GetTime(order_id);
					}else{
						// Non-zero codes show the server message; onFinished still closes the
						// loading view.
						Toast.makeText(UserOrderComfirmActivity.this,data.getString("msg") , Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingView.dismisDialog();
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {
                LoadingView.dismisDialog();
            }
		});

	}
    /**
     * Fetches a server time stamp (signed with only the key and path) and passes it with the order
     * id to pay_index; a failure or non-zero code stops the flow with the order already created.
     */
    public void GetTime(final Integer order_id){
        String str_sing= HttpBase.URL_KEY+HttpBase.GetTime;
        final String sign=MD5.md5(str_sing);
        String  url= HttpBase.BASE_URL+HttpBase.GetTime;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                    JSONObject jsonobject;
                   try {
					jsonobject = new JSONObject(result);
					JSONObject data = (JSONObject)jsonobject.get("data");
					String code=data.getString("code");
					if(code.equals("0")){
						JSONObject info = (JSONObject)data.get("info");
						String time=info.getString("time");
                        // This time is only put in the local WeChat field list; the PayReq
                        // timestamp comes from the pay response instead.
                        pay_index(order_id,time);
					}else{
                        Toast.makeText(UserOrderComfirmActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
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
     * Asks the server to start payment for the created order with the chosen method, then
     * continues by type: cash goes on to the next screen, WeChat hands a PayReq to the SDK, and
     * Alipay runs PayTask on a worker thread.
     */
    public void pay_index(Integer order_id,final String timeStamp){
        // Closes the payment dialog first, so mCameraDialog must have been created by ocl_xyb.
        mCameraDialog.dismiss();
        Integer payment_id = chek_payment.getId();
        chek_payment.getName();
        // Type names and numbers follow the same name tests as createOrder, so the two calls agree
        // for one payment.
        String type = "cash";
        Integer payment_type = 1;
        if(chek_payment.getName().contains("微信")){
            type="wechat";
            payment_type=2;
        }else if(chek_payment.getName().contains("支付宝")){
            type="alipay";
            payment_type=3;
        }
        // Copied into a final local so the anonymous callback can switch on it.
        final Integer p_y=payment_type;
        String client ="app";
        // Signed alphabetically by parameter name (client, order_id, payment_id, type), with the
        // PayIndex path before type.
        String str_sing= HttpBase.URL_KEY+client+order_id.toString()+payment_id.toString()+HttpBase.PayIndex+type.toString();
        final String sign=MD5.md5(str_sing);
        String  url= HttpBase.BASE_URL+HttpBase.PayIndex;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("client",client);
        params.addQueryStringParameter("order_id",order_id.toString());
        params.addQueryStringParameter("payment_id",payment_id.toString());
        params.addQueryStringParameter("type",type.toString());
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(result);
                    JSONObject data = (JSONObject)jsonobject.get("data");
                    String code=data.getString("code");
                    if(code.equals("0")){
                        switch(p_y){
                            // Cash needs no SDK: it opens the route confirmation for "HC" orders
                            // or machinery selection otherwise, passing order_id, and finishes
                            // this screen.
                            case 1:
                                Intent intent =new Intent();
                                intent.putExtra("order_id",order_id);
                                if(top_number .equals("HC")){
                                    intent.setClass(UserOrderComfirmActivity.this,OrderConfirmActivity.class);
                                }else{
                                    intent.setClass(UserOrderComfirmActivity.this,ChooseMachineryActivity.class);
                                }
                                startActivity(intent);
                                finish();
                                break;
                            case 2:
                                JSONObject info = (JSONObject)data.get("info");
                                // The order context is put on MyApplication before the SDK takes
                                // over, so it stays readable after this callback returns.
                                MyApplication.getInstance().setWxzf_type("create_order");
                                MyApplication.getInstance().setTop_number(top_number);
                                MyApplication.getInstance().setOrder_id(order_id);
                                String appid=info.getString("appid");
                                String mch_id=info.getString("mch_id");
                                String nonce_str=info.getString("nonce_str");
                                String prepay_id=info.getString("prepay_id");
                                String packageValue="Sign=WXPay";
                                // Field list in sorted key order, the shape that genAppSign joins.
                                List<WXModel> list = new LinkedList<WXModel>();
                                list.add(new WXModel("appid", appid));
                                list.add(new WXModel("noncestr", nonce_str));
                                list.add(new WXModel("package", packageValue));
                                list.add(new WXModel("partnerid", mch_id));
                                list.add(new WXModel("prepayid", prepay_id));
                                list.add(new WXModel("timestamp", timeStamp));
                                // The PayReq sign is the one the server returned, not one computed
                                // here.
                                String sign = info.getString("sign");
                                // A fresh API handle is created for the appid returned with this
                                // order.
                                api =WXAPIFactory.createWXAPI(UserOrderComfirmActivity.this, appid);
                                PayReq request =new PayReq();
                                request.appId=appid;
                                request.partnerId=mch_id;// 微信支付分配的商户号
                                request.prepayId=prepay_id;//微信返回的支付交易会话ID
                                request.nonceStr=nonce_str;//随机字符串
                                request.timeStamp=info.getString("timestamp");// 服务端返回的时间戳
                                request .packageValue=packageValue; // 固定为Sign=WXPay
                                request.sign=sign;
                                // sendReq only hands the request to WeChat; this method does not
                                // wait for the payment outcome.
                                api.sendReq(request);
                                break;
                            case 3:
                                // Without an app that handles the Alipay scheme, only a toast is
                                // shown and the created order stays unpaid here.
                                boolean is_zfb=  checkAliPayInstalled(UserOrderComfirmActivity.this);
                                if(is_zfb){
                                    // mHandler reads this order id after a successful payment, so
                                    // it is set before the thread starts.
                                    MyApplication.getInstance().setOrder_id(order_id);
                                    final String pay_info = data.getString("info");
                                    // PayTask.pay blocks until the Alipay flow ends, so it runs
                                    // off the main thread and posts its result string back.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(UserOrderComfirmActivity.this);
                                            String result = alipay.pay(pay_info,true);
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    // A new thread per payment; the activity is referenced until
                                    // pay returns.
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }else{
                                    Toast.makeText(UserOrderComfirmActivity.this,"请先安转支付宝",Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }else{
                        Toast.makeText(UserOrderComfirmActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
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
     * Created on the main thread during construction, so handleMessage runs there and may start
     * activities and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // Parses the raw Alipay result string; only resultStatus decides the outcome
                    // here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success goes to the same next screen as cash, using the order id stored
                        // before the payment thread started.
                        Intent intent =new Intent();
                        if(top_number .equals("HC")){
                            intent.setClass(UserOrderComfirmActivity.this,OrderConfirmActivity.class);
                        }else{
                            intent.setClass(UserOrderComfirmActivity.this,ChooseMachineryActivity.class);
                        }
                        intent.putExtra("order_id",MyApplication.getInstance().getOrder_id());
                        startActivity(intent);
                        finish();

                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(UserOrderComfirmActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // "6001"为用户取消支付，其他值视为支付失败
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Toast.makeText(UserOrderComfirmActivity.this, "取消支付",
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(UserOrderComfirmActivity.this, "支付失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reports whether any installed activity handles an ACTION_VIEW for the alipays scheme; a null
     * ComponentName means none does.
     */
    public boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    /**
     * Scans every installed package for WeChat's package name and returns true on the first match,
     * false when none matches or the list is null.
     */
    public boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Builds "k1=v1&k2=v2&...&key=" plus HttpBase.WxKey in list order and returns its MD5; callers
     * must add the keys already sorted.
     */
    private String genAppSign(List<WXModel> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).key);
            sb.append('=');
            sb.append(list.get(i).value);
            sb.append('&');
        }
        // Example: [appid=a, noncestr=n] gives "appid=a&noncestr=n&key=" followed by WxKey.
        sb.append("key=");
        sb.append(HttpBase.WxKey);
        String appSign = MD5.md5(sb.toString());
        return appSign;
    }
    //获取优惠券列表
    public void getcoupsons (){
        // Replaces the list, so coupons from an earlier call are dropped.
        couponInfos=new ArrayList<CouponInfo>();
        final Double order_price=MyApplication.getInstance().getOrderPrice().getOrder_price();
        final Integer user_id = MyApplication.getInstance().getUser_id();
        // Same signed string as getDdq: URL_KEY, order_price, the endpoint path, then user_id.
        String str_sing= HttpBase.URL_KEY+order_price.toString()+HttpBase.GetCouponInfo+user_id.toString();
        String sign=MD5.md5(str_sing);
        String  url= HttpBase.BASE_URL+HttpBase.GetCouponInfo;
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("user_id",user_id.toString());
        params.addQueryStringParameter("order_price",order_price.toString());
        params.addQueryStringParameter("sign",sign);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(result);
                    JSONObject data = (JSONObject)jsonobject.get("data");
                    String code=data.getString("code");
                    // The loop turns each entry into a CouponInfo; a missing key throws
                    // JSONException, which is only printed, and stops the whole parse before any
                    // coupon is applied.
                    if(code.equals("0")){
                        JSONArray infos=data.getJSONArray("info");
                        for (int i =0;i<infos.length();i++){
                            JSONObject info=infos.getJSONObject(i);
                            CouponInfo c = new CouponInfo();
                            c.setId(info.getInt("id"));
                            c.setCoupon_name(info.getString("coupon_name"));
                            c.setUse_price(info.getInt("use_price"));
                            c.setAmount(info.getInt("amount"));
                            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
                            // Times arrive as Unix seconds and must fit getInt; they are
                            // multiplied by 1000 because Date takes milliseconds and are formatted
                            // as yyyy-MM-dd in the device's time zone.
                            long lcc_time= Long.valueOf(info.getInt("start_time"));
                            long lcc_time2= Long.valueOf(info.getInt("end_time"));
                            String s = sdr.format(new Date(lcc_time*1000));
                            String s2= sdr.format(new Date(lcc_time2*1000));
                            c.setStart_time(s);
                            c.setEnd_time(s2);
                            couponInfos.add(c);
                        }
                        // Sorts by amount, largest first; for example amounts 20, 50, 30 become
                        // 50, 30, 20.
                        Comparator<CouponInfo> comparator = new Comparator<CouponInfo>(){
                            @Override
                            public int compare(CouponInfo s1, CouponInfo s2) {
                                //按金额降序排列
                                return s2.getAmount().intValue()-s1.getAmount().intValue() ;
                            }
                        };
                        Collections.sort(couponInfos, comparator);
                        //判断所有劵和此订单最优劵比较
                        boolean is_have = false;
                        for (int i =0;i<couponInfos.size();i++){
                            //如果找到50劵则是最优劵,如果没有则使用排序后的第一张劵
                            if(couponInfos.get(i).getAmount()==50){
                                OrderPrice o_price = MyApplication.getInstance().getOrderPrice();
                                Double a = o_price.getOrder_price()-couponInfos.get(i).getAmount();
                                coupon_id = couponInfos.get(i).getId();
                                coupon_price =couponInfos.get(i).getAmount();
                                txt_yhjg.setText(a.toString());
                                txt_yh.setText("钉铛当劵已抵扣"+couponInfos.get(i).getAmount() +"元");
                                is_have=true;
                                // Recording the amount on OrderPrice is what the payment dialog
                                // and the cash warning read.
                                MyApplication.getInstance().getOrderPrice().setCoupons_price(couponInfos.get(i).getAmount());
                                break;
                            }
                        }

                        // With no amount of 50, the largest coupon is used; an empty list leaves
                        // the full price and no coupon.
                        if(!is_have){
                            if(couponInfos.size()>0){
                                OrderPrice o_price = MyApplication.getInstance().getOrderPrice();
                                Double a = o_price.getOrder_price()-couponInfos.get(0).getAmount();
                                coupon_id = couponInfos.get(0).getId();
                                txt_yhjg.setText(a.toString());
                                txt_yh.setText("钉铛当劵已抵扣"+couponInfos.get(0).getAmount().toString()+"元");
                                coupon_price=couponInfos.get(0).getAmount();
                                MyApplication.getInstance().getOrderPrice().setCoupons_price(couponInfos.get(0).getAmount());
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Network errors are ignored, leaving the order with no coupon applied and the full
            // price shown.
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
