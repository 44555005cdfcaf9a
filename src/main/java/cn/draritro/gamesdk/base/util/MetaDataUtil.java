/*
 * Reads settings from the application's manifest meta-data by key and turns any stored value type
 * into text. Single-key getters return null when the key is absent. Grouped getters return null
 * unless every key in the group is non-empty. Integer getters return 0 when the value is missing
 * or not a number.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads the game's settings from the meta-data of its manifest's application element.
 */
public class MetaDataUtil {

    /** Returns the value as text, whatever type aapt gave it; null when it is not set. */
    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            // Each call asks the PackageManager again; nothing is cached between calls.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data at all, and that case is
            // treated as an absent key.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf makes non-string values readable as text: an integer 123 becomes
            // "123", and a boolean true becomes "true".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String[] getAll(Context context, String... keys) {
        // Values follow key order, so index 0 holds the first key, for example mi_app_id.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getString(context, keys[i]);
            // Returns null at the first missing or empty value, so a caller never gets a partly
            // filled array.
            if (TextUtils.isEmpty(values[i])) {
                return null;
            }
        }
        return values;
    }

    private static int getInt(Context context, String key) {
        try {
            // parseInt(null) throws NumberFormatException, so a missing key gives 0, as do "abc"
            // and values beyond the int range.
            return Integer.parseInt(getString(context, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getChannelName(Context context) {
        return getString(context, "fuse_channel");
    }

    public static String getMaJiaFlag(Context context) {
        return getString(context, "fuse_majia_flag");
    }

    public static String getVestId(Context context) {
        return getString(context, "fuse_vest_id");
    }

    public static String getGroupID(Context context) {
        return getString(context, "fuse_group_id");
    }

    public static String getAppId(Context context) {
        return getString(context, "fuse_app_id");
    }

    public static String getAppkey(Context context) {
        return getString(context, "fuse_app_key");
    }

    public static String getServerSeqNum(Context context) {
        return getString(context, "fuse_server_seq_num");
    }

    public static String getPackageId(Context context) {
        return getString(context, "fuse_package_id");
    }

    /**
     * 0 stands for "not configured", and the self check relies on that.
     */
    public static int getDeployId(Context context) {
        return getInt(context, "fuse_deploy_id");
    }

    /** The fuse server's address for an environment: demo, online or test. */
    public static String getFuseHost(Context context, String environment) {
        // The environment is appended as given; for example, "online" reads fuse_host_online.
        return getString(context, "fuse_host_" + environment);
    }

    public static boolean getYunClientEnable(Context context) {
        // Only the exact text "true", or a boolean true, enables it; "TRUE" and "1" do not.
        return "true".equals(getString(context, "fuse_yun_client"));
    }

    /** Xiaomi: app id and app key. */
    public static String[] getAppIdAppKey(Context context) {
        return getAll(context, "mi_app_id", "mi_app_key");
    }

    /** UC: cp id. */
    public static int getCPID(Context context) {
        // Returns 0 when uc_cp_id is missing or not a number.
        return getInt(context, "uc_cp_id");
    }

    /** UC: game id and server id. */
    public static String[] getUCParams(Context context) {
        return getAll(context, "uc_game_id", "uc_server_id");
    }

    public static String getKuaiShouParams(Context context) {
        return getString(context, "kuaishou_app_id");
    }

    /** Huawei: app id, cp id, forum client id, forum client secret. */
    public static String[] getHuaWeiParams(Context context) {
        return getAll(context, "huawei_app_id", "huawei_cp_id", "huawei_forum_client_id", "huawei_forum_client_secret");
    }
}
