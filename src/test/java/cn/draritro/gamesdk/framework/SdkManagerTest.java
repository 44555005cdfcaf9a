/*
 * Tests SdkManager through KKKGameSdk against the local server. Init fails when the Fuse host
 * refuses a call or is unreachable, and recovers after the switch to the demo host. A channel
 * login that arrives before Fuse init is held and replayed once on the next successful init.
 */
package cn.draritro.gamesdk.framework;

import static org.junit.Assert.assertEquals;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /** An address where nothing listens. */
    public static String closedUrl() throws Exception {
        // Port 0 binds a free port, and the socket closes on leaving try, so the address it
        // returns has nothing listening unless another process takes the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static void init(TestGame game) {
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
    }

    /**
     * Counts recorded callback strings that begin with the prefix.
     */
    private static long count(TestGame game, String prefix) {
        return game.calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    @Test
    public void initFailsWhenFuseRefusesOrIsUnreachableAndDemoHostServesAfterSwitch() throws Exception {
        TestGame game = TestGame.start("mi");
        // A path prefix the server does not serve: init answers -1 with the server's no-such-call
        // error.
        TestGame.setMeta("fuse_host_online", TestGame.SERVER.getBaseUrl() + "none/");
        init(game);
        assertEquals("initOnFinish -1 no such call: none/init", game.await("initOnFinish"));
        // With both the online and the test hosts closed, init answers with the network error.
        TestGame.setMeta("fuse_host_online", closedUrl());
        TestGame.setMeta("fuse_host_test", closedUrl());
        init(game);
        // Waits for the second callback, because index 1 is read next.
        TestGame.idleUntil(() -> game.calls.size() == 2);
        assertEquals("initOnFinish -1 网络异常，请稍后重试", game.calls.get(1));
        // After changeHostDemo, init succeeds and the package and deploy ids read back as asserted
        // below.
        KKKGameSdk.getInstance().changeHostDemo(game.activity);
        init(game);
        game.await("initOnFinish 0");
        assertEquals("p1001", KKKGameSdk.getInstance().getPackageId(game.activity));
        assertEquals(2001, KKKGameSdk.getInstance().getDeployId(game.activity));
    }

    @Test
    public void channelLoginBeforeFuseInitIsHeldAndReplayedOnce() throws Exception {
        TestGame game = TestGame.start("mi");
        TestGame.setMeta("fuse_host_online", closedUrl());
        init(game);
        game.await("initOnFinish -1");
        // A successful channel login reported straight to FuseResponse while Fuse init stands
        // failed; it must be held.
        new FuseResponse().onLogin(0, "渠道登录成功", new ChannelLoginResult(new JSONObject().put("uid", 7)), null);
        TestGame.setMeta("fuse_host_online", TestGame.SERVER.getBaseUrl());
        // Login requests so far; the replay must add exactly one.
        int logins = TestGame.SERVER.getRequests("login").size();
        init(game);
        // The held login is replayed once init succeeds; substring(16) drops "loginOnFinish 0 ".
        JSONObject login = new JSONObject(game.await("loginOnFinish 0").substring(16));
        init(game); // a second init success: nothing held any more
        TestGame.idleUntil(() -> count(game, "initOnFinish 0") == 2);
        init(game); // one worker thread, in order: its request follows any replayed login
        TestGame.idleUntil(() -> count(game, "initOnFinish 0") == 3);
        // Two more successful inits still leave one login request and one loginOnFinish.
        assertEquals(logins + 1, TestGame.SERVER.getRequests("login").size());
        assertEquals(1, count(game, "loginOnFinish"));
        // The bind-phone state follows the replayed login's isBindPhone, where 1 means true.
        assertEquals(login.getInt("isBindPhone") == 1, KKKGameSdk.getInstance().checkBindPhoneState());
    }
}
