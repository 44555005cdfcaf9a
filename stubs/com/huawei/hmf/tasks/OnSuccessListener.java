// Stand-in for the Huawei HMF tasks library's OnSuccessListener: called with a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
