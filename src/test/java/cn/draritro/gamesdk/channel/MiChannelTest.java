/*
 * Runs the Mi channel through KKKGameSdk. It covers init and login, a repeated login being
 * dropped, a paid charge followed by a second charge refused while the first is pending, user
 * checks with a good and a bad sign, an unpaid charge, and a role report. It also covers the
 * channel's own exit, and a relogin right after init that answers at once.
 */
package cn.draritro.gamesdk.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.RoleData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiChannelTest {
    @Test
    public void initLoginAndPaidCharge() throws Exception {
        TestGame game = TestGame.start("mi");
        assertTrue(game.initAndLogin().startsWith("loginOnFinish 0 {\"userId\":\""));
        KKKGameSdk.getInstance().login(game.activity); // within 5 s: dropped
        // Drains the main looper, so a second login that was not dropped would have answered by
        // now.
        shadowOf(Looper.getMainLooper()).idle();
        MiCommplatform.setNextPayResult(true);
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        assertEquals("chargeOnFinish 0 {  \"statusCode\":  \"0\", \"desc\":\"充值流程完成\"}", game.await("chargeOnFinish"));
        // one worker thread, in order: a second login's answer would have come before the charge's
        assertEquals(1, game.calls.stream().filter(c -> c.startsWith("loginOnFinish")).count());

        // Orders counted before the refused charge; neither that charge nor the user checks may
        // add one.
        int orders = TestGame.SERVER.getRequests("order").size();
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        // The refusal toast is read without idling, so it is shown as charge returns.
        assertEquals("上个订单尚在处理中，请稍等再下单", ShadowToast.getTextOfLatestToast());
        // check user: the login's own user passes, a bad sign gets the account-error dialog
        JSONObject login = new JSONObject(game.find("loginOnFinish").substring(16));
        checkUser(game, login.getString("userId"), login.getString("sign"));
        checkUser(game, login.getString("userId"), "bad");
        // Only the bad sign shows a dialog: exactly one, a K3TipsDialog.
        TestGame.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof K3TipsDialog);
        assertEquals(orders, TestGame.SERVER.getRequests("order").size());
    }

    /**
     * Sends a user with the given id and sign to checkUserInfo; the test sees the outcome only as
     * dialogs.
     */
    private static void checkUser(TestGame game, String userId, String sign) {
        KKKGameUserInfo user = new KKKGameUserInfo();
        user.setUserId(userId);
        user.setSign(sign);
        KKKGameSdk.getInstance().checkUserInfo(game.activity, user);
    }

    @Test
    public void unpaidChargeRoleReportAndOwnExit() {
        TestGame game = TestGame.start("mi");
        game.initAndLogin();
        // No pay result was set, so the charge answers -2.
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        assertTrue(game.await("chargeOnFinish").startsWith("chargeOnFinish -2 "));
        KKKGameRoleData role = TestGame.role();
        // The string level "23" reaches Mi as its level, and the zone id goes out as "0".
        role.setRoleLevel("23");
        KKKGameSdk.getInstance().roleLogin(game.activity, role);
        // roleLogin fills the blank power, profession, party role and party fields in the caller's
        // own role object, which together read "0000".
        assertEquals("0000", role.getPower() + role.getProfessionId() + role.getPartyRoleId() + role.getPartyId());
        shadowOf(Looper.getMainLooper()).idle();
        RoleData sent = MiCommplatform.getInstance().getLastRoleData();
        assertEquals("23", sent.getLevel());
        assertEquals("0", sent.getZoneId());
        assertTrue(KKKGameSdk.getInstance().hasExitView(game.activity));
        KKKGameSdk.getInstance().showExitView(game.activity);
        // Mi's exit answers with 游戏退出, while the Kuaishou and Huawei exits answer with 退出游戏.
        assertEquals("exitViewOnFinish 0 游戏退出", game.await("exitViewOnFinish"));
    }

    @Test
    public void reLoginWithoutOwnSwitchEndsTheLogin() {
        TestGame game = TestGame.start("mi");
        KKKGameSdk.getInstance().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
        // With no login first, relogin answers 0 with the switch-account text.
        KKKGameSdk.getInstance().reLogin(game.activity);
        assertEquals("reloginOnFinish 0 切换账号", game.await("reloginOnFinish"));
    }
}
