// Stand-in for MobTech SecVerify (not served by any registry): one-tap operator sign-in is unavailable here, so
// preVerify and verify answer onFailure(VerifyException) on the main thread (the app then opens its own login screen).
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;

public final class SecVerify {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile UiSettings uiSettings;

    private SecVerify() {
    }

    public static void preVerify(final OperationCallback<Void> callback) {
        MAIN.post(() -> callback.onFailure(unavailable()));
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    public static void verify(final VerifyCallback callback) {
        MAIN.post(() -> callback.onFailure(unavailable()));
    }

    private static VerifyException unavailable() {
        return new VerifyException("one-tap sign-in is not available on this device");
    }
}
