/*
 * Captures a photo of a car sticker and hands its file path back to the caller. The launch extras
 * car_card, nowSystemTime, photoName and isCarPhotoError are read in initData and passed to the
 * overlay view and the camera view. The capture button calls takePicture, and its completion
 * callback builds the path from photoName, returns result code 1001 with the launching intent, and
 * finishes. initView must run first, because initData and setListener use the views it looks up.
 */
package com.renterix.dotop.ddkz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renterix.dotop.ddkz.BaseActivity;
import com.renterix.dotop.ddkz.R;
import com.renterix.dotop.ddkz.utils.NoDoubleClickListener;
import com.renterix.dotop.ddkz.widget.CameraSurfaceView;
import com.renterix.dotop.ddkz.widget.CameraTopRectView;
import com.renterix.dotop.ddkz.utils.LoadingView;

public class CreameCarPhotoActivity extends BaseActivity {
    Button takePic;
    private CameraSurfaceView mCameraSurfaceView;

    /**
     * Starts false and is replaced by the launch extra in initData; it is put into the result only
     * when true.
     */
    boolean isCarPhotoError=false;
    String car_card;
    String nowSystemTime;
    String photoName;
    CameraTopRectView rectView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creame_car_photo);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        takePic.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The loading dialog stays up until the capture callback dismisses it.
                LoadingView.showLoading(CreameCarPhotoActivity.this,"正在保存图片...");
                // Results are returned once CameraSurfaceView has written the picture; the
                // returned path is built from photoName only, so it assumes CameraSurfaceView
                // saves to that file in the app's external files folder with a ".JPEG" suffix
                // (the storage root is not writable under scoped storage).
                mCameraSurfaceView.takePicture(new Runnable() {
                    @Override
                    public void run() {
                        LoadingView.dismisDialog();
                        // Reuses the launching intent, so the caller's own extras travel back
                        // alongside the picture path.
                        Intent intent = getIntent();
                        intent.putExtra("PicturePath",
                                getExternalFilesDir(null).getAbsolutePath()+"/"+photoName+".JPEG");
                        if(isCarPhotoError){
                            intent.putExtra("isCarPhotoError",isCarPhotoError);
                        }
                        // The result code is a fixed 1001 rather than RESULT_OK, so callers must
                        // check for this value.
                        setResult(1001,intent);
                        finish();
                    }
                });
            }
        });
    }
    private void initData() {
        isCarPhotoError = getIntent().getBooleanExtra("isCarPhotoError",false);
        // Missing extras leave these fields null, and they are passed on unchanged; a null
        // photoName makes the returned path end in "null.JPEG".
        nowSystemTime=getIntent().getStringExtra("nowSystemTime");
        car_card = getIntent().getStringExtra("car_card");
        photoName=getIntent().getStringExtra("photoName");
        rectView.setCarNum(car_card);
        rectView.setNowTime(nowSystemTime);
        mCameraSurfaceView.setCar_card(car_card);
        mCameraSurfaceView.setNowSystemTime(nowSystemTime);
        mCameraSurfaceView.setPhotoName(photoName);
    }
    private void initView() {
        RelativeLayout rla_back = (RelativeLayout) findViewById(R.id.rla_back);
        rla_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Back finishes without setResult, so the caller gets RESULT_CANCELED with no
                // data.
                finish();
            }
        });
        TextView user_top_txt= (TextView) findViewById(R.id.user_top_txt);
        user_top_txt.setText("拍摄车贴");
        takePic = (Button) findViewById(R.id.takePic);
        mCameraSurfaceView = (CameraSurfaceView)findViewById(R.id.cameraSurfaceView);
        rectView = (CameraTopRectView)findViewById(R.id.rectOnCamera);
    }
}
