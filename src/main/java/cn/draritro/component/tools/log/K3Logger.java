package cn.draritro.component.tools.log;

import android.util.Log;

/**
 * Log lines under the tag "K3Log", each prefixed with the flow mode and the current flow number.
 * d() reaches logcat only when LOG_DEBUG is set, e() always; every line goes to the run log.
 */
public class K3Logger {

    private static final String TAG = "K3Log";

    public static boolean LOG_DEBUG = false;

    public static void d(String msg) {
        d(K3LogMode.NONE, msg);
    }

    public static void d(K3LogMode mode, String msg) {
        String line = format(mode, msg);
        if (LOG_DEBUG) {
            Log.d(TAG, line);
        }
        K3RunLogManager.write("D " + line);
    }

    public static void e(String msg) {
        e(K3LogMode.NONE, msg);
    }

    public static void e(K3LogMode mode, String msg) {
        String line = format(mode, msg);
        Log.e(TAG, line);
        K3RunLogManager.write("E " + line);
    }

    private static String format(K3LogMode mode, String msg) {
        String modeName = mode == null ? K3LogMode.NONE.name() : mode.name();
        return "[" + modeName + "][" + K3LogIDUtils.getActionId() + "] " + msg;
    }
}
