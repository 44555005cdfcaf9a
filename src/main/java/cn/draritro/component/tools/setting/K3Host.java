/*
 * Stores the chosen environment as the int "host" in private preferences "k3_host", written with
 * apply. getHost returns HOST_ONLINE (2) for a null context or when nothing has been stored. Any
 * int is accepted as stored, not only 1, 2 or 4.
 */
package cn.draritro.component.tools.setting;

import android.content.Context;

/**
 * The chosen server environment: 1 demo, 2 online, 4 test. Online when unset.
 */
public class K3Host {

    public static final int HOST_DEMO = 1;
    public static final int HOST_ONLINE = 2;
    public static final int HOST_TEST = 4;

    private static final String SP_NAME = "k3_host";
    private static final String KEY_HOST = "host";

    public static void setHost(Context context, int env) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_HOST, env).apply();
    }

    public static int getHost(Context context) {
        if (context == null) {
            return HOST_ONLINE;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_HOST, HOST_ONLINE);
    }
}
