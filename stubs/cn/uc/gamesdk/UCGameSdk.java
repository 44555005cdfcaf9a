// Stand-in for the UC game SDK's UCGameSdk: init, login, logout, pay, role data and exit answered by small local
// logic, each result delivered as an event to the registered receivers' @Subscribe(event = N) methods.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    public static final int EVENT_INIT_SUCC = 1;
    public static final int EVENT_INIT_FAILED = 2;
    public static final int EVENT_LOGIN_SUCC = 4;
    public static final int EVENT_CREATE_ORDER_SUCC = 7;
    public static final int EVENT_PAY_USER_EXIT = 8;
    public static final int EVENT_LOGOUT_SUCC = 13;
    public static final int EVENT_EXIT_SUCC = 15;

    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private static boolean nextPayPaid;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialized;
    private int gameId;
    private String packageName = "";
    private int orderSeq;
    private volatile SDKParams lastRoleData;

    private UCGameSdk() {
    }

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    /** Test hook: makes the next pay answer paid (event 7) or left unpaid by the user (event 8, the default). */
    public static void setNextPayResult(boolean paid) {
        nextPayPaid = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
        Object gameParams = params != null ? params.get("gameParams") : null;
        if (!(gameParams instanceof ParamInfo)) {
            postEvent(EVENT_INIT_FAILED, "gameParams is missing");
            return;
        }
        gameId = ((ParamInfo) gameParams).getGameId();
        packageName = activity.getPackageName();
        initialized = true;
        postEvent(EVENT_INIT_SUCC, null);
    }

    public void login(Activity activity, String params) throws AliNotInitException, AliLackActivityException {
        if (!initialized) {
            throw new AliNotInitException("sdk is not initialised");
        }
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
        // Login succeeds at once with no login screen or server call, unlike the UC SDK. The sid
        // is fixed for a given game id and package name.
        String sid = "uc" + sha256(gameId + "|" + packageName).substring(0, 30);
        postEvent(EVENT_LOGIN_SUCC, sid);
    }

    public void logout(Activity activity, String params) throws AliNotInitException, AliLackActivityException {
        postEvent(EVENT_LOGOUT_SUCC, null);
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        if (params == null || params.get("sign") == null || String.valueOf(params.get("sign")).isEmpty()) {
            throw new IllegalArgumentException("sign is missing");
        }
        // No pay screen appears, unlike the UC SDK. The outcome comes from setNextPayResult and
        // resets to unpaid after each pay, so setNextPayResult(true) followed by two pays gives
        // event 7, then event 8.
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        float amount = 0f;
        try {
            amount = Float.parseFloat(String.valueOf(params.get("amount")));
        } catch (NumberFormatException e) {
            // no amount: the order shows 0
        }
        String orderId = "uc" + sha256(params.get("cpOrderId") + "|" + (++orderSeq)).substring(0, 24);
        if (paid) {
            postEvent(EVENT_CREATE_ORDER_SUCC, new OrderInfo(orderId, amount, 1, "stand-in pay"));
        } else {
            postEvent(EVENT_PAY_USER_EXIT, new OrderInfo(orderId, amount, 0, ""));
        }
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        // Role data is only kept for getLastRoleData, whereas the UC SDK sends it to its server.
        lastRoleData = params;
    }

    /** The SDKParams last given to submitRoleData. */
    public SDKParams getLastRoleData() {
        return lastRoleData;
    }

    /** Plays the SDK's exit dialog as confirmed by the user. */
    public void exit(Activity activity, String params) throws AliNotInitException, AliLackActivityException {
        postEvent(EVENT_EXIT_SUCC, "exit");
    }

    public void switchAccountCallback(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
    }

    private void postEvent(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                    deliver(receiver, event, arg);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(receiver, arg);
                    } else {
                        method.invoke(receiver);
                    }
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException("event " + event + " handler failed", cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("event " + event + " handler not reachable", e);
                }
            }
        }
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
