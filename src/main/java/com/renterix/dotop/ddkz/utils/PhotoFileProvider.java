/*
 * Creates photo files in a photos folder under the cache directory and turns them into content
 * Uris. The Uri authority is the package name plus .photos, which must match the provider entry
 * for this class.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照文件: 存在应用缓存的 photos 目录, 以 content:// 交给相机与裁剪 (Android 7 起不可传 file://)
 */
public class PhotoFileProvider extends FileProvider {

    public static File photoFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), "photos");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static Uri uriFor(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".photos", file);
    }
}
