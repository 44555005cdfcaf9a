/*
 * Runs debug-only checks of a game's SDK integration: manifest meta-data, declared activities and
 * the INTERNET permission, the order of lifecycle steps, and charge and role parameters. Each
 * problem goes into a shared list and is logged. invokeChecking must run first, because it stores
 * the context that invokeCheckLifeCycle and the parameter checks read through isChecking; until
 * then those checks do nothing. Each check clears the list first, so getProblems reflects only the
 * most recent check. All public methods are synchronized on the class and guard the static list,
 * step set and context.
 */
package cn.draritro.gamesdk.base.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.draritro.component.tools.debug.K3DebugHelper;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.fuse.http.HostFuse;

/**
 * Self checks of the game's integration, run only in own-debug (debuggable) builds.
 * Each problem is logged as an error line starting "自查失败：".
 */
public class FuseSelfCheckUtil {

    /**
     * Step codes passed to invokeCheckLifeCycle; only the order of these three is checked.
     */
    public static final int STEP_ATTACH_BASE_CONTEXT = 1000;
    public static final int STEP_INIT_APPLICATION = 1001;
    public static final int STEP_ON_RESUME = 1003;

    private static final String PREFIX = "自查失败：";

    /**
     * Looked up under the running app's own package name, so the game's manifest must declare
     * them.
     */
    private static final String[] SDK_ACTIVITIES = {
            "cn.draritro.gamesdk.fuse.FuseWebActivity",
            "cn.draritro.component.tools.permission.K3PermissionsGrantActivity"
    };

    /**
     * Keeps whatever context invokeChecking was given, even in non-debug builds; isChecking tests
     * the debug flag again on each use.
     */
    private static Context sContext;
    /**
     * Steps seen since the process started. The set is never cleared, so a step recorded once
     * satisfies every later order check.
     */
    private static final Set<Integer> sSteps = new HashSet<>();
    /**
     * Shared by every check and cleared at the start of each one.
     */
    private static final List<String> sProblems = new ArrayList<>();

    /** The problems found by the last check (a copy). */
    public static synchronized List<String> getProblems() {
        // Returns a copy, so later clears do not empty a list already handed out.
        return new ArrayList<>(sProblems);
    }

    /** Checks the game's configuration (meta-data); keeps the context for the later checks. */
    public static synchronized void invokeChecking(Context context) {
        // Cleared before the null test, so a null context also leaves no problems from an earlier
        // check.
        sProblems.clear();
        if (context == null) {
            return;
        }
        // Stored before the debug test, so the later checks can make that decision themselves
        // through isChecking.
        sContext = context;
        if (!K3DebugHelper.isOwnDebug(context)) {
            return;
        }
        if (TextUtils.isEmpty(MetaDataUtil.getChannelName(context))) {
            problem("未配置渠道名 fuse_channel");
        }
        if (TextUtils.isEmpty(MetaDataUtil.getPackageId(context))) {
            problem("未配置 fuse_package_id");
        }
        if (MetaDataUtil.getDeployId(context) == 0) {
            problem("未配置 fuse_deploy_id");
        }
        // The environment decides which host key is required; for example, env "test" requires
        // fuse_host_test.
        String env = HostFuse.getEnvironment(context);
        if (TextUtils.isEmpty(MetaDataUtil.getFuseHost(context, env))) {
            problem("未配置当前环境的融合服务器地址 fuse_host_" + env);
        }

        String channel = MetaDataUtil.getChannelName(context);
        // An empty channel was already reported above, so no channel-specific check follows.
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        // Only these four channel names are known; any other non-empty name, such as "abc", is
        // reported as unknown.
        switch (channel) {
            case "huawei":
                // getHuaWeiParams returns null when any one of its four keys is missing or empty,
                // so one message covers them all.
                if (MetaDataUtil.getHuaWeiParams(context) == null) {
                    problem("华为渠道参数未配置全 (huawei_app_id, huawei_cp_id, huawei_forum_client_id, huawei_forum_client_secret)");
                }
                break;
            case "kuaishou":
                if (TextUtils.isEmpty(MetaDataUtil.getKuaiShouParams(context))) {
                    problem("快手渠道参数未配置 (kuaishou_app_id)");
                }
                break;
            case "mi":
                if (MetaDataUtil.getAppIdAppKey(context) == null) {
                    problem("小米渠道参数未配置全 (mi_app_id, mi_app_key)");
                }
                break;
            case "uc":
                if (MetaDataUtil.getUCParams(context) == null) {
                    problem("UC渠道参数未配置全 (uc_game_id, uc_server_id)");
                }
                break;
            default:
                problem("未知的渠道名 fuse_channel=" + channel);
                break;
        }
    }

    /** Checks that the SDK's activities and the INTERNET permission are in the game's manifest. */
    public static synchronized void invokeCheckManifest(Context context) {
        sProblems.clear();
        if (context == null || !K3DebugHelper.isOwnDebug(context)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        for (String name : SDK_ACTIVITIES) {
            try {
                // The returned info is not used; the lookup only matters for the
                // NameNotFoundException it throws when the activity is not declared.
                pm.getActivityInfo(new ComponentName(context.getPackageName(), name), 0);
            } catch (PackageManager.NameNotFoundException e) {
                problem("清单中未声明 Activity " + name);
            }
        }
        // Stays false if the package lookup fails, so that case is also reported as a missing
        // INTERNET permission.
        boolean internet = false;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.INTERNET.equals(permission)) {
                        internet = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // reported below as missing
        }
        if (!internet) {
            problem("清单中未申请权限 " + Manifest.permission.INTERNET);
        }
    }

    /**
     * Checks the order of the game's calls: attachBaseContext (1000), initApplication (1001),
     * onResume (1003).
     */
    public static synchronized void invokeCheckLifeCycle(int step) {
        sProblems.clear();
        if (!isChecking()) {
            return;
        }
        // Only the direct predecessor is checked. For example, steps 1000 then 1003 report
        // onResume before initApplication, while 1003 alone without 1000 never mentions
        // attachBaseContext.
        if (step == STEP_INIT_APPLICATION && !sSteps.contains(STEP_ATTACH_BASE_CONTEXT)) {
            problem("生命周期顺序错误：initApplication 在 attachBaseContext 之前调用");
        } else if (step == STEP_ON_RESUME && !sSteps.contains(STEP_INIT_APPLICATION)) {
            problem("生命周期顺序错误：onResume 在 initApplication 之前调用");
        }
        // Recorded even when out of order or unknown, so later steps are checked against it.
        sSteps.add(step);
    }

    /** Checks the game's charge parameters. */
    public static synchronized void invokeCheckChargeParam(KKKGameChargeInfo info) {
        sProblems.clear();
        if (!isChecking()) {
            return;
        }
        // A null charge gives one problem and skips the field checks.
        if (info == null) {
            problem("充值参数为空");
            return;
        }
        empty(info.getOrderId(), "充值参数 orderId 为空");
        empty(info.getProductId(), "充值参数 productId 为空");
        empty(info.getProductName(), "充值参数 productName 为空");
        empty(info.getServerId(), "充值参数 serverId 为空");
        empty(info.getRoleId(), "充值参数 roleId 为空");
        empty(info.getRoleName(), "充值参数 roleName 为空");
        // For example, amount 0 logs the message ending in "：0".
        if (info.getAmount() <= 0) {
            problem("充值参数 amount 必须大于0：" + info.getAmount());
        }
    }

    /** Checks the game's role data. */
    public static synchronized void invokeCheckRoleParam(KKKGameRoleData data) {
        sProblems.clear();
        if (!isChecking()) {
            return;
        }
        if (data == null) {
            problem("角色参数为空");
            return;
        }
        empty(data.getRoleId(), "角色参数 roleId 为空");
        empty(data.getRoleName(), "角色参数 roleName 为空");
        empty(data.getRoleLevel(), "角色参数 roleLevel 为空");
        empty(data.getServerId(), "角色参数 serverId 为空");
        empty(data.getServerName(), "角色参数 serverName 为空");
        // Tested only when non-empty, because emptiness was reported just above. Trimming lets "
        // 12 " pass, while "12.5" and "-3" fail the digits-only match.
        String level = data.getRoleLevel();
        if (!TextUtils.isEmpty(level) && !level.trim().matches("\\d+")) {
            problem("角色参数 roleLevel 不是数字：" + level);
        }
    }

    private static boolean isChecking() {
        // Evaluated on every call, so nothing is checked before invokeChecking has supplied a
        // context, or in non-debug builds.
        return sContext != null && K3DebugHelper.isOwnDebug(sContext);
    }

    private static void empty(String value, String message) {
        if (TextUtils.isEmpty(value)) {
            problem(message);
        }
    }

    /**
     * Each problem is both kept and logged with the prefix, so it shows in the log even when
     * getProblems is never called.
     */
    private static void problem(String message) {
        sProblems.add(message);
        K3Logger.e(PREFIX + message);
    }
}
