/*
 * Reports whether the app's ApplicationInfo has FLAG_DEBUGGABLE set; a null context or null info
 * gives false.
 */
package cn.draritro.component.tools.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class K3DebugHelper {

    /**
     * True when the app is built debuggable.
     */
    public static boolean isOwnDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
