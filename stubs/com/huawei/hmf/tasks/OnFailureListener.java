// Stand-in for HMS Core's hmf.tasks.OnFailureListener (not served by any registry): told when a Task fails.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
