/*
 * Collects three photos, one per tappable frame (a truck photo, a vehicle licence and a driver's
 * licence, going by its prompts), and posts them with the device details passed in by the
 * launching screen. Tapping a frame stores its slot number in flag and opens a shared bottom
 * dialog. The dialog starts either the camera, which writes to tempFile, or the image picker.
 * onActivityResult then loads the chosen image into that slot's bitmap and preview. uploadMsg
 * needs all three bitmaps, converts them to strings, signs the request with an MD5 digest and
 * posts it.
 */
package com.renterix.dotop.ddkz.activity;

import android.Manifest;
import android.app.Activity;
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
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;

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

public class EquipmentTruckActivity extends AppCompatActivity {

    /**
     * Assigned in initView; uploadMsg disables it while a request is pending and re-enables it on
     * a network error or a non-zero result code.
     */
    private Button btn_tj;
    //新增资质用到上传的资质请求码
    //拍摄照片
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    //本地照片
    private static final int PHOTO_REQUEST_GALLERY = 2;
    //裁剪照片
    private static final int PHOTO_REQUEST_CUT = 3;


    /**
     * The three slots line up by suffix: slot 1 is rl_sc/img_sc/txt_sc, slot 2 the ...2 set, slot
     * 3 the ...3 set; each txt_sc label is hidden once its slot holds a photo.
     */
    private RelativeLayout rl_sc, rl_sc2, rl_sc3;
    private ImageView img_sc, img_sc2, img_sc3;
    private TextView txt_sc, txt_sc2, txt_sc3;

    /**
     * photoBmp holds the most recently loaded image; up_bit, up_bit2 and up_bit3 hold the images
     * for slots 1, 2 and 3 and stay null until one is chosen, which is what uploadMsg checks.
     */
    private Bitmap photoBmp = null;
    private Bitmap up_bit, up_bit2, up_bit3;
    private ImageUtil imageUtil = new ImageUtil();
    private Dialog mCameraDialog;
    /**
     * Slot number 1 to 3 of the frame tapped last; onActivityResult unboxes it in a switch to
     * route the result, so it must be set before the dialog opens.
     */
    private Integer flag;

    /**
     * Filled from the launching intent: the two ids default to 0 when absent, the strings to null.
     */
    private Integer device_category_id, device_type_id;
    private String brand, model, price, some_position, out_year;

    /**
     * Target file for the camera: set just before the camera starts and read back when its result
     * arrives, since the result intent carries no path.
     */
    File tempFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(EquipmentTruckActivity.this);
        setContentView(R.layout.equipment_truck);
        Intent mIntent = getIntent();
        device_category_id = mIntent.getIntExtra("device_category_id", 0);
        device_type_id = mIntent.getIntExtra("device_type_id", 0);
        brand = mIntent.getStringExtra("brand");
        model = mIntent.getStringExtra("model");
        price = mIntent.getStringExtra("price");
        some_position = mIntent.getStringExtra("some_position");
        out_year = mIntent.getStringExtra("out_year");
        //相机在前台时页面被系统重建, 取回点击的照片框和拍照文件
        if (savedInstanceState != null) {
            flag = (Integer) savedInstanceState.getSerializable("flag");
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }

        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // initView later sets a new listener on the same view id, which replaces this one, so a
        // tap on the submit button runs uploadMsg.
        Button btn_tj = (Button) findViewById(R.id.btn_tj);
        btn_tj.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EquipmentTruckActivity.this, IdSubmitActivity.class);
                startActivity(intent);
            }
        });
        // initView wires the frames to listeners that show mCameraDialog, and showWindow builds
        // that dialog, so both must run before any frame is tapped.
        initView();
        showWindow();
        // On Android 6.0 and later, storage write access is requested at run time; the loop asks
        // for the whole array as soon as one entry is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限请求code
            final int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {
                    //写入数据流权限
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return;
                }
            }
        }
    }

    /**
     * 加载控件
     */

    public void initView() {
        txt_sc = (TextView) findViewById(R.id.txt_sc);
        txt_sc2 = (TextView) findViewById(R.id.txt_xc);
        txt_sc3 = (TextView) findViewById(R.id.txt_jc);
        rl_sc = (RelativeLayout) findViewById(R.id.rl_one_z);
        rl_sc2 = (RelativeLayout) findViewById(R.id.rl_one_x);
        rl_sc3 = (RelativeLayout) findViewById(R.id.rl_one_j);
        img_sc = (ImageView) findViewById(R.id.one_z);
        img_sc2 = (ImageView) findViewById(R.id.one_x);
        img_sc3 = (ImageView) findViewById(R.id.one_j);
        btn_tj = (Button) findViewById(R.id.btn_tj);
        rl_sc.setOnClickListener(ocl_sc);
        rl_sc2.setOnClickListener(ocl_sc2);
        rl_sc3.setOnClickListener(ocl_sc3);

        // Alpha 150 out of 255 makes each label background about 59% opaque, so the frame behind
        // it shows through.
        txt_sc.getBackground().setAlpha(150);
        txt_sc2.getBackground().setAlpha(150);
        txt_sc3.getBackground().setAlpha(150);

        // Replaces the listener set in onCreate, so submission always goes through uploadMsg's
        // checks.
        btn_tj.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                uploadMsg();
            }
        });
    }

    /**
     * 设置弹出框
     */
    public void showWindow() {
        // Built once per activity and reused by all three frames; the tapped slot is already in
        // flag when it opens.
        mCameraDialog = new Dialog(EquipmentTruckActivity.this,
                R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(
                EquipmentTruckActivity.this).inflate(R.layout.item_popupwindows,
                null);
        Button bt1 = (Button) root.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) root.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) root.findViewById(R.id.item_popupwindows_cancel);
        bt1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 如果是拍照，就调用照相机
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 应用自己的目录, 经 FileProvider 交给相机
                tempFile = PhotoFileProvider.photoFile(EquipmentTruckActivity.this, getPhotoFileName());
                it.putExtra(MediaStore.EXTRA_OUTPUT, PhotoFileProvider.uriFor(EquipmentTruckActivity.this, tempFile));
                // Lets the camera app write the photo through the content URI handed over in
                // EXTRA_OUTPUT.
                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);

                mCameraDialog.dismiss();

            }

        });

        bt2.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, null);// 本地图片选择，必要语句
                // Restricts the picker to images in shared media storage; the picked item's URI
                // comes back as the result intent's data.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                mCameraDialog.dismiss();

            }

        });
        bt3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mCameraDialog.dismiss();
            }

        });
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        // Anchors the dialog to the bottom edge at full screen width, offset by lp.y.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // measure(0, 0) passes UNSPECIFIED specs, so the root reports its natural content height,
        // which becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
    }


    /**
     * 使用系统当前日期加以调整作为照片的名称
     */
    private String getPhotoFileName() {
        // Yields the literal IMG, an underscore, the date as yyyyMMdd, another underscore, the
        // time as HHmmss and then .jpg, in the default time zone; two shots in the same second get
        // the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are Serializable (Integer and File), and either may be null if no frame or
        // camera was used yet.
        outState.putSerializable("flag", flag);
        outState.putSerializable("tempFile", tempFile);
    }

    /* 照相或选择 */

    View.OnClickListener ocl_sc = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Slot number that onActivityResult reads; the two listeners below use 2 and 3.
            flag = 1;
            mCameraDialog.show();
        }
    };

    View.OnClickListener ocl_sc2 = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            flag = 2;
            mCameraDialog.show();
        }

    };

    View.OnClickListener ocl_sc3 = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            flag = 3;
            mCameraDialog.show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave every slot unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    File f = null;
                    if (Uri.fromFile(tempFile) != null) {
                        Uri originalUri = Uri.fromFile(tempFile);
                        // ImageUtil resolves the URI to a file, and getBitmapFormUri then loads
                        // that file as the bitmap; this branch catches only IOException.
                        f = imageUtil.getFileFromMediaUri(this, originalUri);
                    }
                    try {
                        photoBmp = imageUtil.getBitmapFormUri(
                                EquipmentTruckActivity.this, Uri.fromFile(f));
                        // Example: flag 2 stores the bitmap in up_bit2, shows it in img_sc2 and
                        // hides txt_sc2; any value other than 1 to 3 discards it.
                        switch (flag) {
                            case 1:
                                up_bit = photoBmp;
                                img_sc.setImageBitmap(up_bit);
                                txt_sc.setVisibility(View.GONE);
                                break;
                            case 2:
                                up_bit2 = photoBmp;
                                img_sc2.setImageBitmap(up_bit2);
                                txt_sc2.setVisibility(View.GONE);
                                break;
                            case 3:
                                up_bit3 = photoBmp;
                                img_sc3.setImageBitmap(up_bit3);
                                txt_sc3.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    File f2 = null;
                    // Without data, f2 stays null, Uri.fromFile then throws, and the broad catch
                    // below leaves the slots as they were.
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri originalUri = data.getData();
                            f2 = imageUtil.getFileFromMediaUri(this, originalUri);
                        }
                    }
                    try {
                        photoBmp = imageUtil.getBitmapFormUri(
                                EquipmentTruckActivity.this, Uri.fromFile(f2));
                        switch (flag) {
                            case 1:
                                up_bit = photoBmp;
                                img_sc.setImageBitmap(up_bit);
                                txt_sc.setVisibility(View.GONE);
                                break;
                            case 2:
                                up_bit2 = photoBmp;
                                img_sc2.setImageBitmap(up_bit2);
                                txt_sc2.setVisibility(View.GONE);
                                break;
                            case 3:
                                up_bit3 = photoBmp;
                                img_sc3.setImageBitmap(up_bit3);
                                txt_sc3.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /* 资质提交 */
    public void uploadMsg() {
        // Checks the slots in the order 1, 2, 3 and reports only the first empty one.
        if (up_bit == null) {
            Toast.makeText(EquipmentTruckActivity.this, "请上传货车照片", Toast.LENGTH_SHORT).show();
        } else if (up_bit2 == null) {
            Toast.makeText(EquipmentTruckActivity.this, "请上传行驶证照片", Toast.LENGTH_SHORT).show();
        } else if (up_bit3 == null) {
            Toast.makeText(EquipmentTruckActivity.this, "请上传驾驶证照片", Toast.LENGTH_SHORT).show();
        } else {
            // Disabled first so a second tap cannot send a duplicate post while this one is
            // pending.
            btn_tj.setEnabled(false);
            Integer user_id = MyApplication.getInstance().getUser_id();
            final String img = HttpBase.base64 + HttpBase.convertBitmapToString(up_bit);
            final String img2 = HttpBase.base64 + HttpBase.convertBitmapToString(up_bit2);
            final String img3 = HttpBase.base64 + HttpBase.convertBitmapToString(up_bit3);
            // The signed string is URL_KEY, brand, category id, type id, images 3, 2 and 1, model,
            // out_year, the endpoint name and the user id, joined in this order; changing a signed
            // field or the order changes the MD5 sent as sign. brand and model must be non-null,
            // since toString is called on them.
            String str_sign = HttpBase.URL_KEY + brand.toString() + device_category_id.toString() + device_type_id.toString()
                    + img3 + img2 + img + model.toString() + out_year + HttpBase.AddUserDevice + user_id.toString();
            String sign = MD5.md5(str_sign);
            String url = HttpBase.BASE_URL + HttpBase.AddUserDevice;
            RequestParams params = new RequestParams(url);
            params.addParameter("user_id", user_id.toString());
            params.addParameter("brand", brand);
            // cerpic and some_position are sent as empty strings and are not part of the signed
            // string.
            params.addParameter("cerpic", "");
            params.addParameter("device_category_id", device_category_id.toString());
            params.addParameter("device_type_id", device_type_id.toString());
            // Slot 3 goes out as driver_license, slot 2 as driving_license and slot 1 as headpic,
            // matching their places in the signed string.
            params.addParameter("driver_license", img3);
            params.addParameter("driving_license", img2);
            params.addParameter("headpic", img);
            params.addParameter("model", model.toString());
            params.addParameter("out_year", out_year.toString());
            params.addParameter("some_position", "");
            params.addParameter("sign", sign);
            LoadingView.showLoading(EquipmentTruckActivity.this, "正在提交");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Dismissed before parsing, so the loader closes even when the body is not
                        // valid JSON; in that case the button stays disabled.
                        LoadingView.dismisDialog();
                        JSONObject reader = new JSONObject(result);
                        JSONObject data = (JSONObject) reader.get("data");
                        // Success means data.code is the string 0; the submitted screen then
                        // opens, and both this screen and the activity held in
                        // EquipmentMsgActivity.pp close.
                        if (data.getString("code").equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(EquipmentTruckActivity.this, IdSubmitActivity.class);
                            startActivity(intent);
                            finish();
                            EquipmentMsgActivity.pp.finish();
                        } else {
                            // Shows the server's message and re-enables the button so the user can
                            // retry.
                            Toast.makeText(EquipmentTruckActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                            btn_tj.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    try {
                        // A network failure re-enables submission without showing any message.
                        btn_tj.setEnabled(true);
                        LoadingView.dismisDialog();
                    } catch (Exception e) {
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

    //代码段内存清理
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Frees the pixel memory of the loaded images. photoBmp is the same object as the slot
            // bitmap loaded last, and recycling a bitmap that is already recycled has no effect.
            if (up_bit != null) {
                up_bit.recycle();
                up_bit = null;
            }
            if (up_bit2 != null) {
                up_bit2.recycle();
                up_bit2 = null;
            }


            if (up_bit3 != null) {
                up_bit3.recycle();
                up_bit3 = null;
            }


            if (photoBmp != null) {
                photoBmp.recycle();
                photoBmp = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
