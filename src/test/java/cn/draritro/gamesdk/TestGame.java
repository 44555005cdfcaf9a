/*
 * Drives the SDK in Robolectric tests the way a game would: start clears the SDK's singletons,
 * points the channel and every server host in the app's meta-data at SERVER, then runs the
 * Application hooks and builds an Activity. The game's callbacks are appended to calls, and await
 * and idleUntil pump the main looper until an expected line arrives, because server answers are
 * posted there from other threads. charge and role give fixed sample data.
 */
package cn.draritro.gamesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;

import fuse.server.FuseServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A game for the tests: fresh SDK state, the fuse stand-in as the server, a channel chosen by name, and the
 * game's callbacks recorded as "name code msg" lines.
 */
public final class TestGame implements KKKGameCallBack {
    /**
     * Created once when the class loads and shared by every test; a failure to create it becomes
     * IllegalStateException, which fails class initialisation.
     */
    public static final FuseServer SERVER = startServer();

    /**
     * A copy-on-write list lets find iterate while callbacks add lines.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public Application app;
    public Activity activity;

    private static FuseServer startServer() {
        try {
            return new FuseServer(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the game on the channel as its Application and Activity would: app hooks, then an activity. */
    public static TestGame start(String channel) {
        // Must run before any SDK call so that each getInstance builds a fresh object.
        resetSingletons();
        TestGame game = new TestGame();
        game.app = RuntimeEnvironment.getApplication();
        setMeta("fuse_channel", channel);
        for (String environment : new String[]{"online", "demo", "test"}) {
            // All three environments get the same address, so requests reach SERVER whichever
            // environment is selected.
            setMeta("fuse_host_" + environment, SERVER.getBaseUrl());
        }
        KKKGameSdk.getInstance().attachBaseContext(game.app, game.app);
        KKKGameSdk.getInstance().initApplication(game.app);
        game.activity = Robolectric.buildActivity(Activity.class).setup().get();
        return game;
    }

    public static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the installed package's own meta-data Bundle, so later meta-data reads in
        // the app see the value.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString(key, value);
    }

    /** Forgets every singleton the SDK keeps, so each test starts as a new process would. */
    public static void resetSingletons() {
        String[] classes = {"cn.draritro.gamesdk.KKKGameSdk", "cn.draritro.gamesdk.framework.SdkManager",
                "cn.draritro.gamesdk.fuse.callback.CallbackDispatcher", "cn.draritro.gamesdk.fuse.callback.InitManager",
                "cn.draritro.gamesdk.fuse.callback.FuseHelper", "cn.draritro.gamesdk.fuse.callback.FuseConfig",
                "cn.draritro.gamesdk.fuse.LoginStateManager", "cn.draritro.gamesdk.base.entity.CommonBackLoginInfo"};
        try {
            for (String name : classes) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    // Only static fields whose type is the class itself are cleared, which are the
                    // lazily created instance fields; other statics keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The before-inited flag is reset through KKKGameSdk's own setter, apart from the fields
        // cleared above.
        KKKGameSdk.setBeforeInited(false);
    }

    /** Runs the main looper until the condition holds (the fuse stand-in answers on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 1000 rounds with a 5 ms sleep each, so at least about 5 seconds pass before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            // idle runs the tasks already posted to the main looper, such as the callbacks
            // FuseHttpClient posts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the first callback line that starts with the prefix and returns it. */
    public String await(String prefix) {
        // find is called again for the return value; since lines are only ever added, the match
        // the wait saw is still the first one.
        idleUntil(() -> find(prefix) != null);
        return find(prefix);
    }

    public String find(String prefix) {
        // Returns the earliest matching line in arrival order; for example the prefix
        // "initOnFinish 0" matches "initOnFinish 0 msg" but not "initOnFinish -1 msg".
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                return call;
            }
        }
        return null;
    }

    /** init, then login, as the game calls them; returns the loginOnFinish line. */
    public String initAndLogin() {
        KKKGameSdk.getInstance().init(activity, new KKKGameInitInfo(), this);
        // Only a code 0 init is awaited; any other init result makes await time out and fail.
        await("initOnFinish 0");
        KKKGameSdk.getInstance().login(activity);
        // Waits for a login result with any code.
        return await("loginOnFinish");
    }

    public static KKKGameChargeInfo charge(int amount) {
        KKKGameChargeInfo info = new KKKGameChargeInfo();
        // nanoTime keeps each order id distinct within a run.
        info.setOrderId("cp" + System.nanoTime());
        info.setAmount(amount);
        info.setProductId("gem60");
        info.setProductIdCp("gem60");
        info.setProductName("60 gems");
        info.setDes("60 gems");
        info.setServerId("s1");
        info.setServerName("Server 1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel("10");
        return info;
    }

    public static KKKGameRoleData role() {
        KKKGameRoleData role = new KKKGameRoleData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        role.setRoleCTime("1700000000");
        role.setServerId("s1");
        role.setServerName("Server 1");
        role.setFirstLogin("1");
        return role;
    }

    @Override
    public void initOnFinish(int code, String msg) {
        calls.add("initOnFinish " + code + " " + msg);
    }

    @Override
    public void loginOnFinish(int code, String msg) {
        calls.add("loginOnFinish " + code + " " + msg);
    }

    @Override
    public void logoutOnFinish(int code, String msg) {
        calls.add("logoutOnFinish " + code + " " + msg);
    }

    @Override
    public void reloginOnFinish(int code, String msg) {
        calls.add("reloginOnFinish " + code + " " + msg);
    }

    @Override
    public void chargeOnFinish(int code, String msg) {
        calls.add("chargeOnFinish " + code + " " + msg);
    }

    @Override
    public void exitViewOnFinish(int code, String msg) {
        calls.add("exitViewOnFinish " + code + " " + msg);
    }

    @Override
    public void extendFunctionOnFinish(String functionName, String result) {
        calls.add("extendFunctionOnFinish " + functionName + " " + result);
    }
}
