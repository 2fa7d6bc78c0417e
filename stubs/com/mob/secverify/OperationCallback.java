// Stand-in for MobTech SecVerify's OperationCallback (not served by any registry): outcome of an operation.
package com.mob.secverify;

import com.mob.secverify.common.exception.VerifyException;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T result);

    public abstract void onFailure(VerifyException e);
}
