/*
 * Collects two photos for a forklift listing whose other details arrive in the launching intent,
 * then submits everything as one signed POST. Tapping either photo frame records which frame was
 * chosen in flag and opens a shared bottom dialog offering camera, gallery or cancel.
 * onActivityResult decodes the returned image and puts it in the frame named by flag. uploadMsg
 * sends both bitmaps as base64 text with an MD5 signature, and on success moves to
 * IdSubmitActivity. flag and tempFile are written to the saved state so that a result arriving
 * after the activity is recreated still reaches the right frame and file.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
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
import com.renterix.dotop.ddkz.utils.LoadingView;
import com.renterix.dotop.ddkz.utils.MyApplication;
import com.renterix.dotop.ddkz.utils.PhotoFileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EquipmentForkliftActivity extends AppCompatActivity {

    /**
     * Clickable containers for frame 1 (sent as headpic) and frame 2 (sent as cerpic).
     */
    private RelativeLayout rl_one_z,rl_one_z2;
    private ImageView one_z,one_z2;
    /**
     * Built once by showWindow and shared by both frames; flag tells the result handler which
     * frame opened it.
     */
    private Dialog mCameraDialog;
    /**
     * Last decoded bitmap; after a successful pick it is the same object as up_bit or up_bit2.
     */
    private Bitmap photoBmp = null;
    private ImageUtil imageUtil = new ImageUtil();
    /**
     * Camera output file, assigned just before the camera is launched and read back in
     * onActivityResult.
     */
    File tempFile;
    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Bitmaps to upload; null means that frame has no photo yet, which uploadMsg checks.
     */
    private Bitmap up_bit,up_bit2;
    /**
     * 1 or 2, set by the frame click listeners before the dialog is shown.
     */
    private Integer flag;
    private TextView txt_sc,txt_sc2;
    private Button btn_tj;

    //data
    private Integer device_category_id,device_type_id;
    /**
     * Passed through unchanged from the intent into the request and the signature.
     */
    private String brand,model,out_year,some_position,price;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(EquipmentForkliftActivity.this);  //添加到集合
        setContentView(R.layout.equipment_forklift);
        //设置返回
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_one_z = (RelativeLayout) findViewById(R.id.rl_one_z);
        rl_one_z2 = (RelativeLayout) findViewById(R.id.rl_one_z2);
        one_z = (ImageView) findViewById(R.id.one_z);
        one_z2 = (ImageView) findViewById(R.id.one_z2);
        txt_sc = (TextView) findViewById(R.id.txt_sc);
        txt_sc2 = (TextView) findViewById(R.id.txt_sc2);
        rl_one_z.setOnClickListener(ocl_sc);
        rl_one_z2.setOnClickListener(ocl_sc2);

        //蒙层设置透明度
        txt_sc.getBackground().setAlpha(150);
        txt_sc2.getBackground().setAlpha(150);

        //接收传值
        Intent intent= getIntent();
        // A missing extra becomes 0 rather than null, so toString() on these in uploadMsg always
        // has a value.
        device_category_id = intent.getIntExtra("device_category_id",0);
        device_type_id = intent.getIntExtra("device_type_id",0);
        brand = intent.getStringExtra("brand");
        model = intent.getStringExtra("model");
        price = intent.getStringExtra("price");
        some_position = intent.getStringExtra("some_position");
        out_year = intent.getStringExtra("out_year");
        //相机在前台时页面被系统重建, 取回点击的照片框和拍照文件
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            flag = (Integer) savedInstanceState.getSerializable("flag");
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }

        btn_tj = (Button) findViewById(R.id.btn_tj);
        btn_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMsg();
            }
        });

        //选择图片
        showWindow();

        //检验权限
        //如果SDK大于等于23
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){


            // The first permission that is not granted triggers a request for the whole array; the
            // return only leaves onCreate, which has nothing left to do at this point.
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Integer and File are both Serializable; flag is still null here if no frame has been
        // tapped.
        outState.putSerializable("flag", flag);
        outState.putSerializable("tempFile", tempFile);
    }

    View.OnClickListener ocl_sc = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            flag = 1;
            mCameraDialog.show();
        }
    };

    View.OnClickListener ocl_sc2 = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            flag = 2;
            mCameraDialog.show();
        }
    };

    public void showWindow() {
        mCameraDialog = new Dialog(EquipmentForkliftActivity.this,
                R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(EquipmentForkliftActivity.this).inflate(
                R.layout.item_popupwindows, null);
        Button bt1 = (Button) root.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) root.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) root.findViewById(R.id.item_popupwindows_cancel);
        // 调用相机拍摄
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With EXTRA_OUTPUT set, the camera writes the full image to the given Uri instead
                // of returning it in the result intent.
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // 应用自己的目录, 经 FileProvider 交给相机
                tempFile = PhotoFileProvider.photoFile(EquipmentForkliftActivity.this, getPhotoFileName());
                it.putExtra(MediaStore.EXTRA_OUTPUT, PhotoFileProvider.uriFor(EquipmentForkliftActivity.this, tempFile));
                // Lets the camera app write to the provider Uri that points into this app's own
                // storage.
                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
                mCameraDialog.dismiss();

            }
        });
        // 从相册选择图片
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picks from the shared external images collection; the result comes back as a
                // content Uri in data.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                mCameraDialog.dismiss();
            }
        });
        // 取消
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        // 将布局设置给Dialog
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 显示在底部
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        // Width is the full screen width; measure(0, 0) uses unspecified specs, so the height is
        // the layout's natural content height.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);

    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern yields IMG_ followed by an 8-digit date, an underscore, a 6-digit time and
        // .jpg, so names change once per second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored and leaves the frame as it was.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // The camera result usually carries no data because the image went to tempFile, so
                // that file is read instead of the intent.
                case PHOTO_REQUEST_TAKEPHOTO:
                    File file = null;
                    if (Uri.fromFile(tempFile) != null) {
                        Uri originalUri = Uri.fromFile(tempFile);
                        file = imageUtil.getFileFromMediaUri(this, originalUri);
                    }
                    try {
                        photoBmp = imageUtil.getBitmapFormUri(this, Uri.fromFile(file));
                        // Only values 1 and 2 place the image; any other value decodes it but
                        // shows nothing.
                        switch (flag){
                            case 1:
                                up_bit = photoBmp;
                                one_z.setImageBitmap(up_bit);
                                txt_sc.setVisibility(View.GONE);
                                break;
                            case 2:
                                up_bit2 = photoBmp;
                                one_z2.setImageBitmap(up_bit2);
                                txt_sc2.setVisibility(View.GONE);
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // The gallery returns a content Uri, which ImageUtil resolves to a file before
                // decoding.
                case PHOTO_REQUEST_GALLERY:
                    File file2 = null;
                    if (data != null && data.getData() != null) {
                        Uri originalUri = data.getData();
                        file2 = imageUtil.getFileFromMediaUri(this, originalUri);
                    }
                    try {
                        photoBmp = imageUtil.getBitmapFormUri(this, Uri.fromFile(file2));
                        switch (flag){
                            case 1:
                                up_bit = photoBmp;
                                one_z.setImageBitmap(up_bit);
                                txt_sc.setVisibility(View.GONE);
                                break;
                            case 2:
                                up_bit2 = photoBmp;
                                one_z2.setImageBitmap(up_bit2);
                                txt_sc2.setVisibility(View.GONE);
                                break;
                        }
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    public void uploadMsg(){
        // Frame 1 is checked first, so with both frames empty only the first message appears.
        if(up_bit == null){
            Toast.makeText(this,"请上传设备照片",Toast.LENGTH_SHORT).show();
        }else if(up_bit2 == null){
            Toast.makeText(this,"请上传行合格证照片",Toast.LENGTH_SHORT).show();
        }else{

            // Disabled to block a second submission while the request is in flight; the failure
            // paths below enable it again.
            btn_tj.setEnabled(false);

            Integer user_id = MyApplication.getInstance().getUser_id();
            // Each image is the HttpBase.base64 prefix followed by the encoded bitmap, and the
            // same strings go into the signature.
            String img = HttpBase.base64 + HttpBase.convertBitmapToString(up_bit);
            String img2 = HttpBase.base64 + HttpBase.convertBitmapToString(up_bit2);

            // Values are joined in a fixed order: key, brand, img2, category id, type id, img,
            // model, out_year, price, the endpoint name, some_position, user_id. The two empty
            // license parameters add nothing. Adding or reordering a parameter means changing this
            // string in step.
            String str_sign=HttpBase.URL_KEY + brand.toString() + img2 + device_category_id.toString() + device_type_id.toString() + img + model.toString() + out_year+price+HttpBase.AddUserDevice +some_position+user_id.toString();
            // The MD5 of the joined string is sent as the sign parameter.
            String sign = MD5.md5(str_sign);
            //url
            String url = HttpBase.BASE_URL + HttpBase.AddUserDevice;
            RequestParams params = new RequestParams(url);
            params.addParameter("user_id",user_id.toString());
            params.addParameter("brand",brand);
            params.addParameter("cerpic",img2);
            params.addParameter("device_category_id",device_category_id.toString());
            params.addParameter("device_type_id",device_type_id.toString());
            // Both license fields are sent empty for this device type.
            params.addParameter("driver_license","");
            params.addParameter("driving_license","");
            params.addParameter("headpic",img);
            params.addParameter("model",model.toString());
            params.addParameter("out_year",out_year.toString());
            params.addParameter("price",price.toString());
            params.addParameter("some_position",some_position);
            params.addParameter("sign",sign);

            //showloading....
            LoadingView.showLoading(EquipmentForkliftActivity.this,"正在提交");

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LoadingView.dismisDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must hold a data object with code and msg fields; any other
                        // shape throws JSONException, which is only logged.
                        JSONObject data = (JSONObject)jsonObject.get("data");

                        // The code is compared as a string, so "0" means success.
                        if(data.getString("code").equals("0")){
                            //成功
                            Intent intent = new Intent();
                            intent.setClass(EquipmentForkliftActivity.this,IdSubmitActivity.class);
                            startActivity(intent);
                            finish();
                            // Also closes the earlier details screen through its static reference
                            // when one is held.
                            if (EquipmentMsgActivity.pp != null) EquipmentMsgActivity.pp.finish();


                        }else{
                            // Shows the server's message and allows another try.
                            Toast.makeText(EquipmentForkliftActivity.this,data.getString("msg"),Toast.LENGTH_SHORT).show();
                            btn_tj.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    try {
                        // A network failure re-enables submission and closes the loading dialog.
                        btn_tj.setEnabled(true);
                        LoadingView.dismisDialog();
                        Toast.makeText(EquipmentForkliftActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }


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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Each bitmap reference is set to null after recycle so it is not used again later.
            if (up_bit != null) {
                up_bit.recycle();
                up_bit = null;
            }
            if (up_bit2 != null) {
                up_bit2.recycle();
                up_bit2 = null;
            }
            if(photoBmp != null){
                photoBmp.recycle();
                photoBmp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
