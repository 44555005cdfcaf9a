// Stand-in for the Xiaomi game SDK's MiCommplatform: init, login, pay, role data and exit answered by small local logic.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

public class MiCommplatform {
    public static final int INIT_OK = 0;
    public static final int INIT_FAILED = -1;
    public static final int LOGIN_OK = 0;
    /** finishLoginProcess code when Init has not succeeded. */
    public static final int LOGIN_NOT_INITIALIZED = -102;
    public static final int PAY_OK = 0;
    public static final int PAY_CANCELLED = -18004;
    public static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform instance;

    private static boolean nextPayPaid;

    private MiAppInfo appInfo;
    private String packageName = "";
    private boolean userAgreed;
    private volatile RoleData lastRoleData;

    private MiCommplatform() {
    }

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void Init(Application application, MiAppInfo appInfo, final OnInitProcessListener listener) {
        MiCommplatform platform = getInstance();
        final boolean ok = appInfo != null && !TextUtils.isEmpty(appInfo.getAppId());
        platform.appInfo = ok ? appInfo : null;
        platform.packageName = application != null ? application.getPackageName() : "";
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), ok ? INIT_OK : INIT_FAILED);
            }
        });
    }

    /** Test hook: makes the next miUniPay answer paid (code 0) or cancelled (-18004, the default). */
    public static void setNextPayResult(boolean paid) {
        nextPayPaid = paid;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAppInfo info = appInfo;
        final String pkg = packageName;
        post(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    listener.finishLoginProcess(LOGIN_NOT_INITIALIZED, null);
                    return;
                }
                String hash = sha256(info.getAppId() + "|" + pkg);
                long uid = Long.parseLong(hash.substring(0, 12), 16);
                String sessionId = sha256("session|" + info.getAppId() + "|" + uid).substring(0, 32);
                listener.finishLoginProcess(LOGIN_OK, new MiAccountInfo(uid, sessionId, "mi_" + uid));
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final boolean paid = nextPayPaid;
        nextPayPaid = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(paid ? PAY_OK : PAY_CANCELLED);
            }
        });
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        lastRoleData = roleData;
    }

    /** The RoleData last given to submitRoleData. */
    public RoleData getLastRoleData() {
        return lastRoleData;
    }

    /** Plays the SDK's exit dialog as confirmed by the user. */
    public void miAppExit(Activity activity, final OnExitListner listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }

    public void onMainActivityDestory() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
