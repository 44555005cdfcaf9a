/*
 * Runs the UC channel through KKKGameSdk. It covers relogin and login, a logout started in UC's
 * own view, a role level report whose numbers reach UC as longs, and the channel's own exit. After
 * each test, the SDK's onDestroy runs for that test's activity.
 */
package cn.draritro.gamesdk.channel;

import static org.junit.Assert.*;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UcChannelTest {
    /**
     * Set by each test so that destroy can reach its activity.
     */
    private TestGame game;

    @After
    public void destroy() {
        KKKGameSdk.getInstance().onDestroy(game.activity); // the channel's event receiver leaves UC
    }

    @Test
    public void switchAccountLoginAndChannelLogout() throws Exception {
        game = TestGame.start("uc");
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
        KKKGameSdk.getInstance().reLogin(game.activity);
        // A relogin before any login answers 0 with the logout text.
        assertEquals("reloginOnFinish 0 账号登出", game.await("reloginOnFinish"));
        KKKGameSdk.getInstance().login(game.activity);
        assertTrue(game.await("loginOnFinish").startsWith("loginOnFinish 0 {\"userId\":\""));
        // Logging out directly on UC's SDK must reach the game as logoutOnFinish.
        UCGameSdk.defaultSdk().logout(game.activity, null); // the player logs out in UC's own view
        assertEquals("logoutOnFinish 0 账号登出", game.await("logoutOnFinish"));
    }

    @Test
    public void roleReportAndOwnExit() {
        game = TestGame.start("uc");
        game.initAndLogin();
        SDKParams before = UCGameSdk.defaultSdk().getLastRoleData();
        KKKGameRoleData role = TestGame.role();
        KKKGameSdk.getInstance().roleLevelUpdate(game.activity, role);
        // The blank power is filled with "0" in the caller's role object.
        assertEquals("0", role.getPower());
        // Waits for a new role data object in UC, compared by reference with the one before the
        // report.
        TestGame.idleUntil(() -> UCGameSdk.defaultSdk().getLastRoleData() != before);
        SDKParams sent = UCGameSdk.defaultSdk().getLastRoleData();
        // roleLevel and roleCTime arrive as Long values, 10 and 1700000000.
        assertEquals(10L, sent.get("roleLevel"));
        assertEquals(1700000000L, sent.get("roleCTime"));
        assertTrue(KKKGameSdk.getInstance().hasExitView(game.activity));
        KKKGameSdk.getInstance().showExitView(game.activity);
        assertEquals("exitViewOnFinish 0 游戏退出", game.await("exitViewOnFinish"));
    }
}
