// Stand-in for JPush's JPushInterface (not served by any registry): records the debug flag and that init was
// called; no push service exists here, so nothing is registered or delivered.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    private static volatile boolean debugMode;
    private static volatile boolean initialized;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }
}
