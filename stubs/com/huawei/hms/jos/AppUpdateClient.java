// Stand-in for the Huawei JOS AppUpdateClient: an app-update check that answers "no update"
// (an onUpdateInfo intent with a status and no "updatesdk_update_info"), posted to the main looper.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    /** The stand-in's status value for "no update available". */
    private static final int STATUS_NO_UPDATE = 3;

    private final Activity activity;
    private CheckUpdateCallBack callBack;

    AppUpdateClient(Activity activity) {
        this.activity = activity;
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        this.callBack = callBack;
        new Handler(Looper.getMainLooper()).post(() -> {
            CheckUpdateCallBack current = this.callBack;
            if (current == null) {
                return; // released before the answer arrived
            }
            Intent intent = new Intent();
            intent.putExtra("status", STATUS_NO_UPDATE);
            current.onUpdateInfo(intent);
        });
    }

    public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forceUpdate) {
        Log.i("AppUpdateClient", "showUpdateDialog " + info + " force=" + forceUpdate);
    }

    public void releaseCallBack() {
        callBack = null;
    }
}
