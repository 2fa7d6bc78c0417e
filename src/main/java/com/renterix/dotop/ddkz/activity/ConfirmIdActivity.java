/*
 * Collects a user's real name, an 18-character ID number and a photo of the ID card front, then
 * sends them as one signed POST. Tapping the upload area opens a bottom dialog that starts either
 * the camera, writing into a pre-created temp file, or the gallery picker. onActivityResult
 * decodes the returned image into up_bit and shows it in the preview. uploadMsg checks the three
 * inputs, base64-encodes up_bit and signs the request with an MD5 digest. When the server answers
 * code "0" it opens the submitted-state screen and closes itself.
 */
package com.renterix.dotop.ddkz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.EditText;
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
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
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

public class ConfirmIdActivity extends AppCompatActivity {

    private ImageView one_shen;          //身份证正面
    private EditText edt_name;         //姓名
    /**
     * Tap target over the preview; it opens the camera/gallery choice dialog.
     */
    private RelativeLayout rl_sc;
    private EditText edt_id_user;         //身份证号
    private TextView txt_yhxy;
    /**
     * Overlay label on the preview; the camera and gallery result paths hide it once an image has
     * loaded.
     */
    private TextView txt_sc;
    /**
     * A new dialog is built on every showWindow call, and each of its buttons dismisses it.
     */
    private Dialog mCameraDialog;
    /**
     * Request codes that onActivityResult switches on; PHOTO_REQUEST_CUT is only used by
     * startPhotoZoom.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private ImageUtil imageUtil = new ImageUtil();
    /**
     * Image to upload; null blocks submission in uploadMsg. It is set by the result handlers and
     * setPicToView, and recycled in onDestroy.
     */
    private Bitmap up_bit;
    /**
     * Created once in onCreate, so every camera capture in this activity targets this same file.
     */
    File tempFile;
    /**
     * Kept as a field so uploadMsg and its callbacks can disable and re-enable it.
     */
    private Button   btn_submit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.confirm_id);
        // The file name is fixed here, from the creation time, not at each capture.
        tempFile = PhotoFileProvider.photoFile(this, getPhotoFileName());

        one_shen = (ImageView) findViewById(R.id.one_shen);
        edt_name = (EditText) findViewById(R.id.edt_name);
        rl_sc = (RelativeLayout) findViewById(R.id.rl_sc);
        edt_id_user = (EditText) findViewById(R.id.edt_id_user);
        txt_yhxy = (TextView) findViewById(R.id.txt_yhxy);
        txt_sc = (TextView) findViewById(R.id.txt_sc);
        // 150 out of 255 leaves the overlay background about 59% opaque, so the preview shows
        // through.
        txt_sc.getBackground().setAlpha(150);

        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        TextView bt_text = (TextView) findViewById(R.id.user_top_txt);
        bt_text.setText("认证身份信息");
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                uploadMsg();             //提交信息
            }
        });

        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on just after.
        txt_yhxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_yhxy.getPaint().setAntiAlias(true);
        txt_yhxy.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ConfirmIdActivity.this,AgreementServiceActivity.class);
                startActivity(intent);
            }
        });

        rl_sc.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                showWindow();               //上传身份证照片
            }
        });
    }

    public void showWindow() {
        // 创建对话框
        mCameraDialog = new Dialog(this, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_popupwindows, null);
        Button bt1 = (Button) root.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) root.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) root.findViewById(R.id.item_popupwindows_cancel);
        // 拍照
        bt1.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image into tempFile, so the result
                // handler reads that file and not the returned intent.
                it.putExtra(MediaStore.EXTRA_OUTPUT, PhotoFileProvider.uriFor(ConfirmIdActivity.this, tempFile));
                // Lets the camera app write through the content URI handed to it.
                it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
                mCameraDialog.dismiss();
            }
        });

        // 相册
        bt2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The picked image comes back as a URI in the result intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                mCameraDialog.dismiss();
            }
        });

        bt3.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mCameraDialog.dismiss();
            }
        });
        // 对话框
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        // Anchors the dialog to the bottom edge, so lp.y below counts from that edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        // Full screen width. measure(0, 0) passes UNSPECIFIED for both sides, so the height is the
        // layout's natural content height.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /*
     * 拍照后照片存储的路径
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, giving names of the form IMG_yyyyMMdd_HHmmss.jpg.
        // Names only differ by the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the earlier image and up_bit stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    File file = null;
                    if (Uri.fromFile(tempFile)!=null){
                       Uri originalUri = Uri.fromFile(tempFile);
                        // Resolves the file URI through ImageUtil into a File that is decoded
                        // next.
                        file = imageUtil.getFileFromMediaUri(this, originalUri);
                    }
                    try {
                        // up_bit is assigned only if decoding returns. A failure, including a null
                        // file, ends in the catch with the preview unchanged.
                        up_bit = imageUtil.getBitmapFormUri(this,Uri.fromFile(file));
                        one_shen.setImageBitmap(up_bit);
                        txt_sc.setVisibility(View.GONE);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;

                case PHOTO_REQUEST_GALLERY:
                    File file1 = null;
                    if (data != null && data.getData()!= null) {
                        Uri originalUri = data.getData();
                        // Maps the gallery URI to a local File through ImageUtil before decoding,
                        // as the camera path does.
                        file1 = imageUtil.getFileFromMediaUri(this, originalUri);
                    }
                    try {
                        up_bit = imageUtil.getBitmapFormUri(this,Uri.fromFile(file1));
                        one_shen.setImageBitmap(up_bit);
                        txt_sc.setVisibility(View.GONE);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;

                case PHOTO_REQUEST_CUT:
                    // Only reached through startPhotoZoom; the cropped bitmap arrives in the
                    // intent extras.
                    if (data != null) setPicToView(data);
                    break;
            }
        }

    }

    /*
     * 剪切图片
	 */
    private void startPhotoZoom(Uri uri, int size_x, int size_y) {
        // Sends the image to an external crop activity. With return-data set, the bitmap comes
        // back under the "data" extra that setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "false");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1.5);
        intent.putExtra("aspectY", 1);
        // outputX , outputY 是裁剪图片宽高
        intent.putExtra("outputX", 1024);
        intent.putExtra("outputY", 768);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

	/*
	 * 保存裁剪后的图片数据
	 */
    private void setPicToView(Intent picdata) {
        // If there are no extras or no "data" bitmap, the preview and up_bit are left unchanged.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            one_shen.setImageBitmap(photo);
            up_bit = photo;
        }
    }

    public void uploadMsg() {
        Integer user_id = MyApplication.getInstance().getUser_id();
        String card_name = edt_name.getText().toString();
        String card_no = edt_id_user.getText().toString();

        // Checks run in order (name, ID length, photo), and the first failure shows a toast and
        // returns. Only an exactly empty name is rejected, so spaces pass.
        if(card_name.equals("")){
            Toast.makeText(ConfirmIdActivity.this,"请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked. Seventeen characters are rejected, while any 18 characters
        // pass, letters included.
        if(card_no.length() !=18){
            Toast.makeText(ConfirmIdActivity.this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(up_bit == null){
            Toast.makeText(ConfirmIdActivity.this, "请上传身份证照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before sending so repeated taps can't post twice. The error and failure
        // branches re-enable it, and success closes the activity.
        btn_submit.setEnabled(false);         //设置不可点击状态
        // The same string goes into both the digest and the cardpic_front parameter, so the two
        // stay consistent.
        String  img = HttpBase.base64+HttpBase.convertBitmapToString(up_bit);
        // Digest input order: key, name, ID number, image string, endpoint path, user id. Changing
        // the order or any piece changes the sign value.
        String str_sign = HttpBase.URL_KEY+card_name+card_no+img+HttpBase.UploadCardData+user_id.toString();

        final String sign = MD5.md5(str_sign);
        // The endpoint constant appears here and in the signed string above.
        String url = HttpBase.BASE_URL+HttpBase.UploadCardData;
        RequestParams params = new RequestParams(url);
        params.addParameter("user_id",user_id.toString());
        params.addParameter("card_name",card_name);
        params.addParameter("card_no",card_no);
        params.addParameter("cardpic_front",img);
        params.addParameter("sign",sign);
        // Dismissed in onError and at the start of onSuccess.
        LoadingView.showLoading(this,"正在上传");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure re-enables submission and reports a generic network error.
                btn_submit.setEnabled(true);
                LoadingView.dismisDialog();
                Toast.makeText(ConfirmIdActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onSuccess(String result) {
                try {
                    LoadingView.dismisDialog();
                    // The reply is read as an object whose "data" member holds "code" and "msg".
                    JSONObject Jarr = new JSONObject(result);
                    JSONObject jdata = (JSONObject) Jarr.get("data");
                    // Success is the string "0", compared as text.
                    if(jdata.getString("code").equals("0")){            //成功
                       Intent intent = new Intent();
                        intent.setClass(ConfirmIdActivity.this,IdSubmitActivity.class);
                        startActivity(intent);
                        finish();            //关闭当前页面
                    }else {
                        btn_submit.setEnabled(true);
                        // Shows the server's own "msg" text and allows another try.
                        Toast.makeText(ConfirmIdActivity.this, jdata.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply re-enables the button without a message; the loading
                    // dialog was already dismissed before parsing.
                    btn_submit.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Recycling frees the bitmap's pixel memory, and nulling the field stops later use of
            // the recycled object.
            if (up_bit != null) {
                up_bit.recycle();
                up_bit = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
