package cn.draritro.gamesdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.TestGame;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiChannelTest {
    @Test
    public void initLoginAndPaidCharge() {
        TestGame game = TestGame.start("mi");
        assertTrue(game.initAndLogin().startsWith("loginOnFinish 0 {\"userId\":\""));
        MiCommplatform.setNextPayResult(true);
        KKKGameSdk.getInstance().charge(game.activity, TestGame.charge(600));
        assertEquals("chargeOnFinish 0 {  \"statusCode\":  \"0\", \"desc\":\"充值流程完成\"}", game.await("chargeOnFinish"));
    }
}
