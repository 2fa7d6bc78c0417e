/*
 * Static wrappers over a private SharedPreferences file named by the caller. write picks the
 * stored type from the value, and each read opens the same file by name.
 */
package com.renterix.dotop.ddkz.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写, 第二个参数是文件名; 布尔值按布尔存, 其余按字符串存
 */
public class SharedPreferencesUtil {

    public static void write(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // Booleans are stored as booleans and must be read with readBoolean. Anything else,
        // numbers included, becomes its String.valueOf text, so a stored 5 reads back as "5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background; later reads in this process see the new value at
        // once.
        editor.apply();
    }

    public static String readString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static String readString(Context context, String file, String key) {
        // A missing key yields an empty string rather than null.
        return readString(context, file, key, "");
    }

    public static boolean readBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
