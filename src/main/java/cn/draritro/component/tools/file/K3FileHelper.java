/*
 * Three context lookups: a boolean from a private SharedPreferences file, the name of the running
 * process, and the app's label. Missing input gives false or null rather than throwing. The
 * process name uses the Android P+ static call first and falls back to scanning ActivityManager's
 * running processes.
 */
package cn.draritro.component.tools.file;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class K3FileHelper {

    /**
     * The boolean under key in the SharedPreferences file spName; false when unset.
     */
    public static boolean getBoolFromSp(Context context, String spName, String key) {
        if (context == null || spName == null || key == null) {
            return false;
        }
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * The name of the current process, or null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        // On P and later no context is needed; a null or empty name falls through to the
        // ActivityManager scan below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Picks the entry whose pid matches this process; if none is listed, the result is null.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * The application's label.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        // Without a PackageManager the label is not loaded and the method returns null.
        CharSequence label = pm != null ? info.loadLabel(pm) : null;
        return label == null ? null : label.toString();
    }
}
