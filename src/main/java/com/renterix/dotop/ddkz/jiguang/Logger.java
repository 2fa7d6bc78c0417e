/*
 * Forwards each tag and message unchanged to android.util.Log at the level the method names:
 * debug, info, warning or error.
 */
package com.renterix.dotop.ddkz.jiguang;

import android.util.Log;

/**
 * 推送日志
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
