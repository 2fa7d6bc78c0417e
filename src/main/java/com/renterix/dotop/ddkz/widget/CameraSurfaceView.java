/*
 * Shows a live camera preview on its surface. On takePicture it captures a still, draws a yellow
 * text line onto it and saves it as a JPEG in the app's external files directory. The camera is
 * opened lazily by surfaceCreated or takePicture and released in surfaceDestroyed. Callers should
 * set car_card, nowSystemTime and photoName before taking a picture, since onPictureTaken reads
 * them when the image arrives. After saving, it posts the caller's runnable to this view's thread
 * and restarts the preview.
 */
package com.renterix.dotop.ddkz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相机预览; takePicture() 拍照, 在照片上印上车牌号和拍摄时间,
 * 存为 应用外部目录/photoName.JPEG, 存好后在主线程运行传入的 onSaved
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

    /**
     * Null whenever no camera is held; openCamera and surfaceDestroyed keep it in step.
     */
    private Camera camera;
    private String car_card = "";
    private String nowSystemTime = "";
    /**
     * Must be set before the picture arrives; the saved file is this name plus .JPEG.
     */
    private String photoName;
    private Runnable onSaved;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCar_card(String car_card) {
        this.car_card = car_card;
    }

    public void setNowSystemTime(String nowSystemTime) {
        this.nowSystemTime = nowSystemTime;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    private void openCamera() {
        if (camera == null) {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees; the captured JPEG data is not
            // rotated by this call.
            camera.setDisplayOrientation(90);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            openCamera();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraSurfaceView", "preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing lets a later surfaceCreated, or another app, open the camera again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void takePicture(Runnable onSaved) {
        this.onSaved = onSaved;
        openCamera();
        // The result arrives later in onPictureTaken; only the JPEG callback is supplied.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // decodeByteArray returns null for data it cannot decode, which also falls into the
        // grey-background branch.
        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        // 没有照片数据(无相机的环境)时以灰底代替, 水印照印
        int w = picture != null ? picture.getWidth() : Math.max(getWidth(), 480);
        int h = picture != null ? picture.getHeight() : Math.max(getHeight(), 640);
        // A fresh mutable bitmap is drawn onto because a decoded bitmap is immutable by default;
        // the picture is stretched to fill it.
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        if (picture != null) {
            canvas.drawBitmap(picture, null, new Rect(0, 0, w, h), null);
        } else {
            canvas.drawColor(Color.DKGRAY);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        // Text size and position scale with the image. For a 480x640 image the text is 32 px high,
        // starts 24 px from the left, and has its baseline 32 px above the bottom.
        paint.setTextSize(h / 20f);
        // The clock time at saving is appended after nowSystemTime, which the caller supplies.
        String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
        canvas.drawText(car_card + " " + nowSystemTime + " " + time, w / 20f, h - h / 20f, paint);
        File file = new File(getContext().getExternalFilesDir(null), photoName + ".JPEG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("CameraSurfaceView", "save", e);
        }
        post(onSaved);
        // The camera stops its preview after taking a picture, so it is restarted here for the
        // next shot.
        camera.startPreview();
    }
}
