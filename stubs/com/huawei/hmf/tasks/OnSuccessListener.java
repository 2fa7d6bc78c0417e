// Stand-in for HMS Core's hmf.tasks.OnSuccessListener (not served by any registry): told when a Task succeeds.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
