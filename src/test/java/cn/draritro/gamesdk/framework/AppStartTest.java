/*
 * Checks SDK start-up the way an app runs it. It covers channel start reading ANDROID_ID as the
 * oaid and logging the flow, skipping of a non-main process, self-check reports of bad role and
 * charge parameters, crash capture and upload, and push notification setup. Results are read from
 * the run log file, Robolectric logs under tag K3Log, the self-check problem list, files in the
 * app's crash directory and the local server's recorded requests.
 */
package cn.draritro.gamesdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.provider.Settings;

import cn.draritro.component.tools.log.K3LogIDUtils;
import cn.draritro.component.tools.log.K3RunLogManager;
import cn.draritro.component.tools.msa.K3MsaHandler;
import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.util.FuseSelfCheckUtil;

import fuse.server.FuseServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartInitsChannelReadsOaidAndLogsTheFlow() {
        // The init request must later carry this exact value as oaid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "oaid-7f3a9c");
        String before = K3LogIDUtils.getActionId();
        TestGame game = TestGame.start("kuaishou");
        // Starting a game makes a new action id, which tags this flow's lines in the run log.
        String flow = K3LogIDUtils.getActionId();
        assertNotEquals(before, flow);
        assertEquals(110, K3MsaHandler.get().getOaidVersion());
        // Polls the run log for the INIT line tagged with this flow's id; read returns "" while
        // the file is missing, so polling just continues.
        TestGame.idleUntil(() -> read(K3RunLogManager.getLogFile()).contains("[INIT][" + flow + "] oaid: "));
        // Kuaishou's init succeeds only when its app-level init ran with the app id.
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
        List<FuseServer.Request> inits = TestGame.SERVER.getRequests("init");
        // Newest init body carries the ANDROID_ID value as oaid.
        assertEquals("oaid-7f3a9c", inits.get(inits.size() - 1).body.optString("oaid"));
    }

    @Test
    public void otherProcessIsSkippedOnceAgreedMainProcessRunsSelfChecks() {
        // Agreement is stored before start, so start goes on to the self-checks in the main
        // process.
        app.getSharedPreferences("dialog_yinsi_is_agree", 0).edit().putBoolean("is_agree", true).commit();
        // An empty Mi app key makes the Mi self-check fail, which gives a log line to look for.
        TestGame.setMeta("mi_app_key", "");
        // Under a :push process name, start leaves the version empty and logs no self-check.
        ShadowApplication.setProcessName(app.getPackageName() + ":push");
        TestGame.start("mi");
        assertEquals("", SdkManager.getInstance().getVersion());
        assertFalse(logged("自查失败：小米渠道参数未配置全"));
        ShadowApplication.setProcessName(app.getPackageName());
        TestGame.start("mi");
        assertNotEquals("", SdkManager.getInstance().getVersion());
        assertTrue(logged("自查失败：小米渠道参数未配置全"));
    }

    @Test
    public void badChargeAndRoleParamsAreReported() {
        TestGame game = TestGame.start("mi");
        KKKGameRoleData role = TestGame.role();
        role.setRoleLevel("ten");
        KKKGameSdk.getInstance().roleLogin(game.activity, role);
        // A non-numeric level is added to the problem list.
        assertTrue(FuseSelfCheckUtil.getProblems().contains("角色参数 roleLevel 不是数字：ten"));
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(0));
        // Exact equality: after the zero-amount charge the earlier roleLevel problem is gone and
        // only the amount problem remains.
        assertEquals(List.of("充值参数 amount 必须大于0：0"), FuseSelfCheckUtil.getProblems());
    }

    @Test
    public void crashIsKeptPassedOnThenSentAndDeleted() throws Exception {
        // The default handler is global to the JVM, so it is restored in finally for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // A recording handler, which the SDK's handler must pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            KKKGameSdk.getInstance().initErrorHandler(app);
            // nanoTime makes the message unique, so no file or report from another run can match.
            RuntimeException crash = new RuntimeException("boom-" + System.nanoTime());
            // Calls the installed handler directly instead of throwing, so the test thread lives
            // on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), passedOn);
            File dir = new File(app.getFilesDir(), "crash");
            // The crash is kept as a file under files/crash holding its message.
            assertTrue(read(dir.listFiles()[0]).contains(crash.getMessage()));

            // Once an upload URL is configured, stored reports go there and their files are
            // deleted, which the poll waits for.
            KKKGameSdk.getInstance().configErrorHandler(app, TestGame.SERVER.getBaseUrl() + "crash");
            TestGame.idleUntil(() -> dir.listFiles().length == 0);
            List<FuseServer.Request> sent = TestGame.SERVER.getRequests("crash");
            assertTrue(sent.get(sent.size() - 1).body.optString("report").contains(crash.getMessage()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void pushCreatesChannelAndAsksForNotifications() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Deleted first, so the next assert proves initPushApp created it.
        manager.deleteNotificationChannel("k3_push");
        KKKGameSdk.getInstance().initPushApp(app);
        assertNotNull(manager.getNotificationChannel("k3_push"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KKKGameSdk.getInstance().initPush(activity);
        // Without the grant, initPush asks for POST_NOTIFICATIONS first.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Once granted, initPush on a new activity requests nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        KKKGameSdk.getInstance().initPush(granted);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    /**
     * True when any K3Log message contains the text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("K3Log").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * File content as UTF-8, or "" on any error, including a missing file or a null one.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
