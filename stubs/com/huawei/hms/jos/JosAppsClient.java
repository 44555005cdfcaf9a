// Stand-in for the Huawei JOS JosAppsClient: HMS game init, which succeeds unless a test has asked for
// failures.
package com.huawei.hms.jos;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class JosAppsClient {
    private static int failureStatus;
    private static int failuresLeft;

    private final Activity activity;

    JosAppsClient(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the next count inits fail with an ApiException of this status code. */
    public static void failNextInits(int statusCode, int count) {
        failureStatus = statusCode;
        failuresLeft = count;
    }

    public Task<Void> init(AppParams params) {
        if (failuresLeft > 0) {
            failuresLeft--;
            return TaskCompletionSource.forException(new ApiException(new Status(failureStatus, "init failed", null)));
        }
        return TaskCompletionSource.forResult(null);
    }
}
