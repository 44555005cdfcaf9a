/*
 * Drives the Huawei channel through the KKKGameSdk facade against the HMS classes and a local
 * server. It covers login through a sign-in page, bounded init retries, charges whose results come
 * back via onActivityResult, a failed delivery notice that blocks new orders for a while, the
 * floating buoy, role analytics and the exit dialog. Pages the channel opens are picked off the
 * activity shadow by request code and fed back through onActivityResult, as a host game would.
 * Before each test, reset clears owned purchases and marks the device signed in, so any test
 * needing something else changes that first.
 */
package cn.draritro.gamesdk.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.channel.impl.HuaweiChannel;
import cn.draritro.gamesdk.framework.SdkManager;
import cn.draritro.gamesdk.framework.SdkManagerTest;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.support.account.DeviceAccount;

import fuse.server.FuseServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuaweiChannelTest {
    @Before
    public void reset() {
        // Clears purchases an earlier test may have left in Iap's static state.
        Iap.clearOwnedPurchases();
        // Signed in is the default; signInPageResultCompletesLogin turns it off to force the
        // sign-in page.
        DeviceAccount.setSignedIn(true);
    }

    /**
     * Starts a huawei game and requires init plus login to answer 0 with a userId JSON before the
     * test goes on.
     */
    private static TestGame loggedIn() {
        TestGame game = TestGame.start("huawei");
        assertTrue(game.initAndLogin().startsWith("loginOnFinish 0 {\"userId\":\""));
        return game;
    }

    /** The page the channel started for a result, checked for its request code. */
    private static Intent started(TestGame game, int requestCode) {
        // Polls until the channel has started a page, then pops it, so the next call sees the page
        // after it.
        TestGame.idleUntil(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's exact
     * class, so the field must be declared there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInPageResultCompletesLogin() {
        // Signed out, login goes through the page started with request code 1000.
        DeviceAccount.setSignedIn(false);
        TestGame game = TestGame.start("huawei");
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
        KKKGameSdk.getInstance().login(game.activity);
        // Hands that page's intent back with RESULT_OK, as the game's activity would forward it.
        KKKGameSdk.getInstance().onActivityResult(1000, Activity.RESULT_OK, started(game, 1000));
        assertTrue(game.await("loginOnFinish").startsWith("loginOnFinish 0 {\"userId\":\""));
    }

    @Test
    public void initRetriesAreBoundedAndKeepALoginGoing() {
        TestGame game = TestGame.start("huawei");
        // Four failures with code -10 use up the first try and all three retries, so init answers
        // -1.
        JosAppsClient.failNextInits(-10, 4); // the first try and three retries
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        assertEquals("initOnFinish -1 华为HMS初始化失败", game.await("initOnFinish"));
        // One failure only: the single retry succeeds and login goes on.
        JosAppsClient.failNextInits(907135003, 1);
        KKKGameSdk.getInstance().login(game.activity); // init again, retried once, then login
        assertTrue(game.await("loginOnFinish").startsWith("loginOnFinish 0 {\"userId\":\""));
    }

    @Test
    public void chargeResultsComeBackThroughActivityResult() throws Exception {
        TestGame game = loggedIn();
        // Makes the next purchase report as paid.
        Iap.setNextPurchasePaid(true);
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        // 3000 is the code the charge page was started with; its paid result answers
        // chargeOnFinish 0 and sends an order notice to the server.
        KKKGameSdk.getInstance().onActivityResult(3000, Activity.RESULT_OK, started(game, 3000));
        assertTrue(game.await("chargeOnFinish").startsWith("chargeOnFinish 0 "));
        List<FuseServer.Request> notices = TestGame.SERVER.getRequests("order/notice");
        JSONObject notice = notices.get(notices.size() - 1).body;
        // The newest notice carries the purchase data with purchaseState 0 and a non-empty
        // signature.
        assertTrue(notice.getString("data").contains("\"purchaseState\":0"));
        assertFalse(notice.getString("signature").isEmpty());

        // Cleared so the following asserts see only the answers to these results.
        game.calls.clear();
        // A cancelled result carrying return code 60000 gives the -2 user-cancel answer, and only
        // that one callback.
        Intent cancelled = new Intent().putExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, 60000);
        KKKGameSdk.getInstance().onActivityResult(3000, Activity.RESULT_CANCELED, cancelled);
        idle();
        assertTrue(game.calls.get(0).matches("chargeOnFinish -2 .*用户取消支付.*"));
        assertEquals(1, game.calls.size());
        game.calls.clear();
        // With no intent, 3001 and 2000 each give their own -2 answer in the order sent: first
        // subscription cancelled, then not logged in.
        KKKGameSdk.getInstance().onActivityResult(3001, Activity.RESULT_CANCELED, null);
        KKKGameSdk.getInstance().onActivityResult(2000, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(game.calls.get(0).matches("chargeOnFinish -2 .*订阅支付取消.*"));
        assertTrue(game.calls.get(1).matches("chargeOnFinish -2 .*没有登录无法发起Iap支付.*"));
    }

    @Test
    public void failedDeliveryNoticeLocksOrdersUntilRetriesEnd() throws Exception {
        TestGame game = loggedIn();
        Iap.setNextPurchasePaid(true);
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        Intent paid = started(game, 3000);
        // Points the Fuse host at a closed port before the result arrives, so this paid purchase's
        // delivery notice fails.
        TestGame.setMeta("fuse_host_online", SdkManagerTest.closedUrl());
        KKKGameSdk.getInstance().onActivityResult(3000, Activity.RESULT_OK, paid);
        // a new game: one worker thread, in order, so the failed notice is answered before this login
        game = loggedIn();
        // Orders counted so far; the blocked charge must add none.
        int orders = TestGame.SERVER.getRequests("order").size();
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        idle();
        // After the failed notice, a new charge shows the wait toast and stops before any order
        // request.
        assertEquals("上个订单尚在处理中，请稍等1分钟再下单", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, TestGame.SERVER.getRequests("order").size());
        // Advances the main looper clock by 36 s; after that, prepareOrder on a new HuaweiChannel
        // no longer intercepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertFalse(new HuaweiChannel().prepareOrder(game.activity, TestGame.charge(600)).isIntercept);
    }

    @Test
    public void buoyRolesAndExitDialog() throws Exception {
        TestGame game = loggedIn();
        // SdkManager's private channel field holds the HuaweiChannel, whose private buoyClient is
        // the floating window under test.
        BuoyClient buoy = (BuoyClient) field(field(SdkManager.getInstance(), "channel"), "buoyClient");
        // Before showPersonView, pausing leaves the buoy hidden.
        KKKGameSdk.getInstance().onPause(game.activity);
        assertFalse(buoy.isFloatWindowVisible());
        KKKGameSdk.getInstance().showPersonView(game.activity);
        idle();
        assertTrue(buoy.isFloatWindowVisible());
        // Once shown, a pause followed by a resume leaves it visible.
        KKKGameSdk.getInstance().onPause(game.activity);
        KKKGameSdk.getInstance().onResume(game.activity);
        assertTrue(buoy.isFloatWindowVisible());

        KKKGameSdk.getInstance().roleLogin(game.activity, TestGame.role());
        idle();
        // Role login shows up as the newest analytics event, $SignInRole, with $Combat "0".
        List<HiAnalyticsInstance.Event> events = HiAnalytics.getInstance(game.app).getRecentEvents();
        HiAnalyticsInstance.Event event = events.get(events.size() - 1);
        assertEquals("$SignInRole", event.name);
        assertEquals("0", event.params.getString("$Combat"));

        // hasExitView is false, yet showExitView still shows a dialog whose confirm answers
        // exitViewOnFinish 0.
        assertFalse(KKKGameSdk.getInstance().hasExitView(game.activity));
        KKKGameSdk.getInstance().showExitView(game.activity);
        idle();
        ArrayList<View> views = new ArrayList<>();
        // Collects every view whose text contains the exit label.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, "退出游戏", View.FIND_VIEWS_WITH_TEXT);
        views.get(views.size() - 1).performClick(); // the confirm button, after the text that names it
        assertEquals("exitViewOnFinish 0 退出游戏", game.await("exitViewOnFinish"));
    }
}
