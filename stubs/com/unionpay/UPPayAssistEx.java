// Stand-in for UnionPay's UPPayAssistEx (not served by any registry): no UnionPay payment plugin is installed, so
// startPay starts nothing and answers that the plugin is missing; no payment result ever arrives.
package com.unionpay;

import android.app.Activity;
import android.util.Log;

public final class UPPayAssistEx {

    /** startPay's answer when no payment plugin is installed. */
    private static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.w("UPPayAssistEx", "UnionPay plugin not installed; order " + tn + " (mode " + mode + ") not paid");
        return PLUGIN_NOT_FOUND;
    }
}
