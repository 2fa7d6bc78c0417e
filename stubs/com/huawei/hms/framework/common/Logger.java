// Stand-in for HMS Core's framework.common.Logger (not served by any registry): writes to android.util.Log.
package com.huawei.hms.framework.common;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
