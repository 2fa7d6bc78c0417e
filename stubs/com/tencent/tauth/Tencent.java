// Stand-in for the QQ SDK's Tencent (not served by any registry): answers that QQ is not installed - shareToQQ calls
// IUiListener.onError on the main thread; onActivityResult has nothing to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(
                new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId)));
    }

    /** Nothing was started, so no result belongs to the QQ SDK. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing was started, so no result belongs to the QQ SDK and the listener is not called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
