/*
 * Shows the signed-in user's profile and lets the user change it. onStart fetches basic info from
 * the server each time the screen becomes visible. It keeps the verification and bank fields in
 * instance fields and fills the avatar, identity, bank and industry rows. Taps on those rows read
 * the stored status codes to pick the next screen, so where a tap leads depends on the last
 * completed fetch. A new avatar goes through a bottom dialog built once in onCreate, then the
 * camera or gallery, then a square crop. It ends in updateHeaderPic, which uploads the bitmap and
 * records the returned URL; the camera, gallery, crop and industry picker results all arrive in
 * onActivityResult, keyed by request code.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.HttpBase;
import com.renterix.dotop.ddkz.utils.ImageUtil;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.utils.PhotoFileProvider;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserActivity extends AppCompatActivity{
    /**
     * ident and bank are written only by getData; sshyTv is written both by getData and by the
     * industry picker result.
     */
    private TextView ident,bank,sshyTv;
    private CircleImageView iv_user;
    /**
     * status and bank_status hold the server's codes 0 to 3 (0 not verified, 1 in progress, 2
     * failed, 3 passed, as the labels show). They stay 0 until the first successful fetch, so a
     * tap before the fetch returns routes as if nothing had been submitted.
     */
    private int status,is_bank,bank_status;
    /**
     * These four values are only passed on to BankMessageActivity, when bank_status is not 0, 1 or
     * 2.
     */
    private String bank_account,bank_name,bank_city,bank_account_name;
    /**
     * Camera output target; its name is fixed once in onCreate, so every photo taken during this
     * activity instance overwrites the same file.
     */
    File tempFile;
    /* 请求识别码 */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private Dialog mCameraDialog;
    /**
     * Must differ from the three photo request codes (1 to 3), because onActivityResult tells all
     * four results apart by this value alone.
     */
    private static final int REQUEST_CODE_PICK_INDUSTRY = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_user);
        // Created before the dialog exists, because the camera button puts this file's URI in its
        // intent.
        tempFile = PhotoFileProvider.photoFile(this, getPhotoFileName());
        iv_user= (CircleImageView) findViewById(R.id.iv_user);
        ident= (TextView) findViewById(R.id.id_ident);
        bank= (TextView) findViewById(R.id.id_bank);
        sshyTv= (TextView) findViewById(R.id.sshyTv);
        RelativeLayout rluser_back=(RelativeLayout)findViewById(R.id.rla_back);
        rluser_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        TextView tt=(TextView)findViewById(R.id.user_top_txt);
        tt.setText("个人信息");
        RelativeLayout user_name= (RelativeLayout) findViewById(R.id.user_name);
        user_name.setOnClickListener(ocl_user_name);
        RelativeLayout id_yhk= (RelativeLayout) findViewById(R.id.id_yhk);
        id_yhk.setOnClickListener(ocl_id_yhk);
        RelativeLayout id_sshy= (RelativeLayout) findViewById(R.id.id_sshy);
        id_sshy.setOnClickListener(ocl_id_sshy);
        RelativeLayout id_sfz= (RelativeLayout) findViewById(R.id.id_sfz);
        id_sfz.setOnClickListener(ocl_id_sfz);

        // A missing extra counts as role 1, which hides the ID-card row and its divider.
        int role_type=getIntent().getIntExtra("role_type",1);
        if(role_type==1){
            ImageView sfz_line= (ImageView) findViewById(R.id.sfz_line);
            sfz_line.setVisibility(View.GONE);
            id_sfz.setVisibility(View.GONE);
        }

        // Runtime permission checks exist only on API 23 and later. The loop stops at the first
        // permission not granted and requests the whole array at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    break;
                }
            }
        }
        // The dialog must be built here, before the avatar listener below can call
        // mCameraDialog.show().
        showWindow();
        iv_user.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mCameraDialog.show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate refreshes the rows each time the user comes
        // back from the name, bank, ID or industry screens.
        getData();
    }

    /**
     * The sign is the MD5 of URL_KEY, the endpoint path and the user id joined in that order, and
     * it is sent with user_id as query parameters. The reply is read as {"data":{"code":...,
     * "info":{...}}}: code "0" fills the fields and rows, and any other code shows data.msg in a
     * toast.
     */
    public void getData(){
        Integer user_id= MyApplication.getInstance().getUser_id();
        String str_sign= HttpBase.URL_KEY+HttpBase.GetBasiceInfo+user_id.toString();
        String sign= MD5.md5(str_sign);

        String url=HttpBase.BASE_URL+HttpBase.GetBasiceInfo;/*拼装*/
        RequestParams params=new RequestParams(url);
        params.addQueryStringParameter("user_id",user_id.toString());
        params.addQueryStringParameter("sign",sign);

        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "data" or "info" key throws JSONException, which the catch below
                    // only prints; the rows then keep their previous text.
                    JSONObject obj=(JSONObject)jsonObject.get("data");
                    String code=obj.getString("code");
                    if(code.equals("0")){
                        JSONObject com=(JSONObject)obj.get("info");
                        SharedPreferences sp = getSharedPreferences("dd_user",Context.MODE_PRIVATE);
                        status=com.getInt("status");
                        bank_status=com.getInt("bank_status");
                        is_bank=com.getInt("is_bank");
                        bank_account=com.getString("bank_account");
                        bank_name=com.getString("bank_name");
                        bank_city=com.getString("bank_city");
                        bank_account_name=com.getString("bank_account_name");

                        String headpic=com.getString("headpic");
                        String work_type_name=com.getString("work_type_name");

                        // An empty headpic leaves whatever image the view already shows; otherwise
                        // Glide loads the URL into the circular view.
                        if(!headpic.equals("")){
                            /*头像处理*/

                            /*客户头像设置: Glide 在后台线程取图****************************/
                            Glide.with(UserActivity.this).load(headpic).dontAnimate().into(iv_user);
                        }

                        /*-----认证结果处理-----*/
                        switch (status){
                            case 0:
                                ident.setText("未实名认证");
                                break;
                            case 1:
                                ident.setText("认证中");
                                break;
                            case 2:
                                ident.setText("认证失败");
                                break;
                            case 3:
                                ident.setText("认证通过");
                                break;
                        }
                        /*-----银行卡处理-----*/
                        switch (bank_status){
                            case 0:
                                bank.setText("未实名认证");
                                break;
                            case 1:
                                bank.setText("认证中");
                                break;
                            case 2:
                                bank.setText("认证失败");
                                break;
                            case 3:
                                bank.setText("认证通过");
                                break;
                        }
                        /*所属行业*/
                        sshyTv.setText(work_type_name);
                    }else{
                        String msg=obj.getString("msg");
                        Toast.makeText(UserActivity.this,msg,Toast.LENGTH_SHORT).show();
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
     * Opens SetNameActivity without expecting a result; the refetch in onStart picks up any
     * change.
     */
    View.OnClickListener ocl_user_name=new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent=new Intent();
            intent.setClass(UserActivity.this, SetNameActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Routes by bank_status: 0 or 2 opens the WalletBankActivity entry form, 1 opens
     * IdSubmitActivity, and any other value (for example 3) opens BankMessageActivity with the
     * four stored bank fields as extras.
     */
    View.OnClickListener ocl_id_yhk=new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent=new Intent();
            try {
                if(bank_status==0 ||bank_status==2){

                     intent.setClass(UserActivity.this, WalletBankActivity.class);
                }else if(bank_status==1){
                    intent.setClass(UserActivity.this, IdSubmitActivity.class);
                }else{
                    intent.setClass(UserActivity.this, BankMessageActivity.class);
                    intent.putExtra("bank_account", bank_account);
                    intent.putExtra("bank_name", bank_name);
                    intent.putExtra("bank_city", bank_city);
                    intent.putExtra("bank_account_name", bank_account_name);

                }


                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes RESULT_OK under the extra "code" and waits on request code 0; the picked name comes
     * back in the "hy" extra and setSshyTvView shows it.
     */
    View.OnClickListener ocl_id_sshy=new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent=new Intent(UserActivity.this, IndustryActivity.class);
            intent.putExtra("code", RESULT_OK);
            startActivityForResult(intent, REQUEST_CODE_PICK_INDUSTRY);
        }
    };

    /**
     * This row is reachable only when role_type is not 1. It routes by status the same way the
     * bank row does: 0 or 2 to ConfirmIdActivity, 1 to IdSubmitActivity, anything else to
     * SuccessActivity.
     */
    View.OnClickListener ocl_id_sfz=new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent=new Intent();

            if(status==0 ||status==2){
                intent.setClass(UserActivity.this, ConfirmIdActivity.class);
            }else if(status==1){
                intent.setClass(UserActivity.this, IdSubmitActivity.class);
            }else{
                intent.setClass(UserActivity.this, SuccessActivity.class);
            }
            startActivity(intent);
        }
    };

    /**
     * 头像选择对话框（拍照/相册/取消）
     */
    public void showWindow()

    {
        // Built once and reused for every avatar tap; each button dismisses the dialog after
        // starting its intent.
        mCameraDialog = new Dialog(this, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.item_popupwindows, null);
        Button bt1 = (Button) root
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) root
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) root
                .findViewById(R.id.item_popupwindows_cancel);
        bt1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // With EXTRA_OUTPUT set, the camera writes the full image into tempFile and
                // returns no data. The write grant lets the camera app write through the provider
                // URI.
                Intent it=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT,
                        PhotoFileProvider.uriFor(UserActivity.this, tempFile));
                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(it,
                        PHOTO_REQUEST_TAKEPHOTO);
                mCameraDialog.dismiss();
            }
        });

        bt2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The chosen image's content URI comes back in data.getData(), which
                // onActivityResult passes to the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent,
                        PHOTO_REQUEST_GALLERY);
                mCameraDialog.dismiss();
            }
        });
        bt3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        // Tapping outside the dialog dismisses it, just like the cancel button.
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        // With bottom gravity, lp.y is measured from the bottom edge, so the -20 below moves the
        // dialog 20 pixels further down.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        // The full screen width in pixels, so the sheet spans the display edge to edge.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height below is the content's
        // natural height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
    }


    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 处理回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a user cancel, is ignored for all four request
        // codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // The camera result is read from tempFile's URI rather than from data, because
                    // EXTRA_OUTPUT was set. 150 is the crop's output side in pixels.
                    startPhotoZoom(PhotoFileProvider.uriFor(this, tempFile), 150);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    if (data != null)
                        startPhotoZoom(data.getData(), 150);
                    break;
                case PHOTO_REQUEST_CUT:
                    // The crop activity returns the bitmap in the extras because the crop intent
                    // sets return-data to true.
                    if (data != null)
                        setPicToView(data);
                    break;
                case REQUEST_CODE_PICK_INDUSTRY:
                    if (data != null)
                        setSshyTvView(data);
                    break;
            }
        }
    }

    /**
     * 调用系统裁剪头像图片
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Asks an external crop activity for a 1:1 region scaled to size by size pixels and
        // returned inline under "data" (read by setPicToView). When nothing handles the crop
        // action, it crops locally and uploads at once instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        if (intent.resolveActivity(getPackageManager()) == null) {
            // 没有系统裁剪时, 取中间的方形并缩放为 size 像素
            try {
                Bitmap src = new ImageUtil().getBitmapFormUri(this, uri);
                // Takes the centre square: a 400x300 image gives side 300, x offset (400-300)/2 =
                // 50 and y offset 0; that 300x300 square is then scaled to 150x150.
                int side = Math.min(src.getWidth(), src.getHeight());
                Bitmap photo = Bitmap.createScaledBitmap(Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
                        (src.getHeight() - side) / 2, side, side), size, size, true);
                iv_user.setImageBitmap(photo);
                updateHeaderPic(photo);
            } catch (Exception e) {
                // Any failure while loading, cropping or uploading, including a null bitmap, ends
                // here with only a toast.
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            }
            // Returns so the crop intent below is not also started after the local crop.
            return;
        }
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 选择所属行业后显示行业名称
     */
    private void setSshyTvView(Intent picdata) {
        // Without extras the label keeps its text; with extras, a missing "hy" key gives null.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            String hy = bundle.getString("hy");
            sshyTv.setText(hy);
        }
    }

    /**
     * 调用系统裁剪头像获取图片
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            // The cropped bitmap is shown at once, before the upload is known to succeed, so a
            // failed upload still leaves it on screen until the next getData replaces it.
            Bitmap photo = bundle.getParcelable("data");
            iv_user.setImageBitmap(photo);
            updateHeaderPic(photo);
        }
    }

    /**
     * The bitmap is turned into a string prefixed with HttpBase.base64. The sign concatenates
     * URL_KEY, that image string, the endpoint and the user id, with the image before the
     * endpoint, unlike getData. user_id and file go as body parameters and sign as a query
     * parameter of the POST.
     */
    public void updateHeaderPic(Bitmap photo){
        String img= HttpBase.base64+HttpBase.convertBitmapToString(photo);

        Integer user_id= MyApplication.getInstance().getUser_id();
        String str_sign= HttpBase.URL_KEY+img+HttpBase.UpdateHeaderPic+user_id.toString();
        String sign= MD5.md5(str_sign);

        String url=HttpBase.BASE_URL+HttpBase.UpdateHeaderPic;/*拼装*/
        RequestParams params=new RequestParams(url);
        params.addParameter("user_id",user_id.toString());
        params.addParameter("file",img);
        params.addQueryStringParameter("sign",sign);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject obj=(JSONObject)jsonObject.get("data");
                    String code=obj.getString("code");
                    if(code.equals("0")){
                        JSONObject com=(JSONObject)obj.get("info");
                        String headpic=com.getString("url");
                        // The new URL is stored in three places (MyApplication, the dd_user
                        // preferences and the change_head flag) so that other screens can see the
                        // avatar changed.
                        MyApplication.getInstance().setHeadpic(headpic);
                        SharedPreferences sp = getSharedPreferences("dd_user",Context.MODE_PRIVATE);
                      /*
                       * SharedPreferences.edit()方法是用于返回Editor对象,Editor则是用于编辑数据
                       *键值对.然后再调用Editor的commit()方法即可保存数据.
                       */
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("headpic", headpic);
                        // commit writes synchronously and returns only after the value is saved.
                        editor.commit();
                        MyApplication.getInstance().setChange_head(true);
                    }else{
                        String msg=obj.getString("msg");
                        Toast.makeText(UserActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures of the upload are reported here, unlike getData, whose error
                // callback does nothing.
                Toast.makeText(UserActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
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
