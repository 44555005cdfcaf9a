/*
 * Runs the Kuaishou channel through KKKGameSdk. It covers a paid charge and the extras its order
 * request carries, an account switch and a logout forced by the Kuaishou SDK, a failing channel
 * login, and a relogin refused right after login together with an unpaid charge and the channel's
 * own exit. Results are read from the strings the test game records and from the newest body the
 * local server got on each path.
 */
package cn.draritro.gamesdk.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;

import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.KwaiSdkInitConfig;

import fuse.server.FuseServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KuaishouChannelTest {
    /**
     * Body of the newest request the local server got on a path; get(-1) throws when there was
     * none.
     */
    private static JSONObject last(String path) {
        List<FuseServer.Request> requests = TestGame.SERVER.getRequests(path);
        return requests.get(requests.size() - 1).body;
    }

    @Test
    public void paidChargeCarriesOrderExtras() throws Exception {
        TestGame game = TestGame.start("kuaishou");
        assertTrue(game.initAndLogin().startsWith("loginOnFinish 0 {\"userId\":\""));
        // The next pay call succeeds, so the charge answers 0.
        KwaiSdk.setNextPayResult(true);
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        assertTrue(game.await("chargeOnFinish").startsWith("chargeOnFinish 0 "));
        // ext_params carry app_id ks-app-1, the game_id from the login's channel_data, and the
        // charge amount as money.
        JSONObject ext = last("order").getJSONObject("ext_params");
        assertEquals("ks-app-1", ext.getString("app_id"));
        assertEquals(last("login").getJSONObject("channel_data").getString("game_id"), ext.getString("game_id"));
        assertEquals(600, ext.getInt("money"));
    }

    @Test
    public void switchAccountAndForcedLogout() {
        TestGame game = TestGame.start("kuaishou");
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
        KKKGameSdk.getInstance().reLogin(game.activity);
        assertEquals("reloginOnFinish 0 注销账号", game.await("reloginOnFinish"));
        // Calls the callback the channel registered with KwaiSdk, as the SDK would when it forces
        // a logout.
        KwaiSdk.getCallback().forceLogout();
        assertEquals("logoutOnFinish 0 账号登出", game.await("logoutOnFinish"));
    }

    @Test
    public void failedChannelLoginAnswersTheGame() {
        TestGame game = TestGame.start("kuaishou");
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
        KwaiSdk.init(new KwaiSdkInitConfig()); // the SDK loses its app id, so its login answers onFail
        KKKGameSdk.getInstance().login(game.activity);
        assertTrue(game.await("loginOnFinish").startsWith("loginOnFinish -1 "));
    }

    @Test
    public void reLoginRefusedRightAfterLoginUnpaidChargeAndOwnExit() {
        TestGame game = TestGame.start("kuaishou");
        game.initAndLogin();
        KKKGameSdk.getInstance().reLogin(game.activity);
        shadowOf(Looper.getMainLooper()).idle(); // a switch would answer on the main looper alone
        // Even after the looper is drained, a relogin this soon after login gets no answer.
        assertNull(game.find("reloginOnFinish"));
        // No pay result was set, so the charge answers -2.
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        assertTrue(game.await("chargeOnFinish").startsWith("chargeOnFinish -2 "));
        // Kuaishou offers an exit view of its own, and showing it answers 0.
        assertTrue(KKKGameSdk.getInstance().hasExitView(game.activity));
        KKKGameSdk.getInstance().showExitView(game.activity);
        assertEquals("exitViewOnFinish 0 退出游戏", game.await("exitViewOnFinish"));
    }
}
