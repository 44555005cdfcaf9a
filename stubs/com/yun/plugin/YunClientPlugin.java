// Stand-in for the cloud-phone client plugin: the client program itself is outside this project,
// so this only records that the agreement tip was asked for (readable by tests) and logs it.
package com.yun.plugin;

import android.app.Activity;
import android.util.Log;

public class YunClientPlugin {

    /** How many times the agreement tip was asked for. */
    public static int openAgreementTipCount = 0;

    /** The activity of the last request. */
    public static Activity lastActivity;

    public static void openAgreementTip(Activity activity) {
        openAgreementTipCount++;
        lastActivity = activity;
        Log.i("YunClientPlugin", "openAgreementTip asked (" + openAgreementTipCount + ")");
    }
}
