// Stand-in for the Huawei JOS JosAppsClient: HMS game init, which succeeds.
package com.huawei.hms.jos;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

public class JosAppsClient {
    private final Activity activity;

    JosAppsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> init(AppParams params) {
        return TaskCompletionSource.forResult(null);
    }
}
