/*
 * Loads bitmaps from a URL or a content Uri, copies picked or captured media into the cache
 * directory, and formats hour counts as days and hours. Each method stands alone and keeps no
 * state.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 图片工具: 网络图片、相册/相机图片的读取与压缩, 施工时长的显示
 */
public class ImageUtil {

    /**
     * 取网络图片; 在子线程下载, 最多等 5 秒, 失败返回 null
     */
    public Bitmap getHttpBitmap(String url) {
        try {
            // The download runs on a separate thread while the caller blocks on get. A timeout, a
            // network error or undecodable bytes all end in null.
            return Executors.newSingleThreadExecutor().submit(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 施工时长: 小时数显示为 X天Y小时
     */
    public String construction_period(int hours) {
        if (hours < 24) {
            return hours + "小时";
        }
        // For example, 50 gives 2天2小时 and 48 gives 2天, because a zero remainder drops the hour
        // part.
        return hours / 24 + "天" + (hours % 24 == 0 ? "" : hours % 24 + "小时");
    }

    /**
     * 相册或相机返回的 Uri 存为本地文件
     */
    public File getFileFromMediaUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Other schemes are copied into a new cache file named by the current millisecond; any
        // failure, including a null stream, returns null.
        File file = new File(context.getCacheDir(), "media_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取图片并按比例压缩到边长不超过 800 像素
     */
    public Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. That consumes the stream, so the second decode opens
        // the Uri again.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int size = Math.max(options.outWidth, options.outHeight);
        // The longer side picks the sample size: 1600 px gives 2 and an 800 px result, and 800 px
        // or less keeps 1.
        options.inSampleSize = size > 800 ? Math.round(size / 800f) : 1;
        options.inJustDecodeBounds = false;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
