// Stand-in for MobTech SecVerify's VerifyCallback (not served by any registry): outcome of the one-tap sign-in page.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

public abstract class VerifyCallback {
    public abstract void onOtherLogin();

    public abstract void onUserCanceled();

    public abstract void onComplete(VerifyResult result);

    public abstract void onFailure(VerifyException e);
}
