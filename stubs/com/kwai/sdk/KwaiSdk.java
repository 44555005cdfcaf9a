// Stand-in for the Kuaishou game SDK's KwaiSdk: init, login, logoff, pay and exit answered by small local logic.
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.sdk.callback.KwaiSdkCallback;
import com.kwai.sdk.combus.init.KwaiInitListener;
import com.kwai.sdk.subbus.account.login.bean.AccountModel;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class KwaiSdk {
    /** errcode of a pay the user cancelled. */
    public static final int PAY_CANCELLED = -1;
    /** onFail code of a login before a successful init. */
    public static final int LOGIN_NOT_INITIALIZED = -1;

    private static final String CHANNEL = "kuaishou";

    private static String appId;
    private static String packageName;
    private static boolean initialized;
    private static boolean privacyAgreed;
    private static String splashActivityName;
    private static KwaiSdkCallback callback;
    private static PermissionRequestDelegate permissionDelegate;
    private static boolean nextPayPaid;

    private KwaiSdk() {
    }

    public static void init(KwaiSdkInitConfig config) {
        Application application = config.getApplication();
        appId = config.getAppInfo() != null ? config.getAppInfo().getAppId() : null;
        packageName = application != null ? application.getPackageName() : "";
        initialized = !TextUtils.isEmpty(appId);
        final KwaiInitListener listener = config.getInitListener();
        if (listener == null) {
            return;
        }
        final boolean ok = initialized;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess(CHANNEL);
                } else {
                    listener.onError("app id is empty");
                }
            }
        });
    }

    public static void setSplashActivityName(String name) {
        splashActivityName = name;
    }

    public static void setPrivacyAgree() {
        privacyAgreed = true;
    }

    public static void setCallback(KwaiSdkCallback sdkCallback) {
        callback = sdkCallback;
    }

    /** The callback set by setCallback, so a test can play the SDK's forceLogout/switchAccount events. */
    public static KwaiSdkCallback getCallback() {
        return callback;
    }

    public static void setupPermissionDelegate(PermissionRequestDelegate delegate) {
        permissionDelegate = delegate;
    }

    /** The delegate set by setupPermissionDelegate. */
    public static PermissionRequestDelegate getPermissionDelegate() {
        return permissionDelegate;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void login(final OnLoginResultListener listener) {
        final boolean ok = initialized;
        final String id = appId;
        final String pkg = packageName;
        post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    listener.onFail(LOGIN_NOT_INITIALIZED);
                    return;
                }
                String userId = "ks" + sha256(id + "|" + pkg).substring(0, 16);
                String token = sha256("token|" + id + "|" + userId);
                listener.onSuccess(new AccountModel(userId, token));
            }
        });
    }

    public static void showFloatView() {
    }

    public static void logoff(final OnLogoffResultListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static String getChannel() {
        return CHANNEL;
    }

    /** Test hook: makes the next pay answer paid (true) or cancelled (false, the default). */
    public static void setNextPayResult(boolean paid) {
        nextPayPaid = paid;
    }

    public static void pay(KwaiPayInfo payInfo, final KwaiPayResultListener listener) {
        final boolean paid = nextPayPaid;
        nextPayPaid = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPaySucceed(new KwaiPayResultListener.DataSucceed());
                } else {
                    KwaiPayResultListener.DataFailed failed = new KwaiPayResultListener.DataFailed();
                    failed.errcode = PAY_CANCELLED;
                    failed.msg = "cancelled";
                    listener.onPayFailed(failed);
                }
            }
        });
    }

    /** Plays the SDK's exit page as confirmed by the user. */
    public static void exitApp(final OnExitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit();
            }
        });
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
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
