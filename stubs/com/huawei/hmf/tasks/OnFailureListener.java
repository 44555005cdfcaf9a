// Stand-in for the Huawei HMF tasks library's OnFailureListener: called with a task's failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
