/*
 * Checks that the shared entry methods on channel implementations land in each channel's own
 * handling, for the Mi, Kuaishou, UC and Huawei channels, and checks UC's sign builder. A dynamic
 * proxy stands in for IFuseResponse and logs each callback as its method name and first argument
 * into one list, so each test ends by comparing that list in call order. Role reports are checked
 * through the last role data held by each SDK singleton. The main looper is idled wherever a
 * channel answers through posted work.
 */
package cn.draritro.gamesdk.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.channel.impl.HuaweiChannel;
import cn.draritro.gamesdk.channel.impl.KuaishouChannel;
import cn.draritro.gamesdk.channel.impl.mi.CommonSdkImplMi;
import cn.draritro.gamesdk.channel.impl.uc.CommonSdkImplUc;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first name of each step reaches each channel's own override, whichever name it overrides. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBaseTest {
    /**
     * Filled by the proxy below in arrival order; both channels in a test share it, so an expected
     * list interleaves their callbacks.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * Whatever IFuseResponse method is called, the one handler turns it into a string such as
     * "onInit 0" in got.
     */
    private final IFuseResponse response = (IFuseResponse) Proxy.newProxyInstance(IFuseResponse.class.getClassLoader(),
            new Class<?>[]{IFuseResponse.class}, (proxy, method, args) -> {
                got.add(method.getName() + " " + args[0]);
                return null;
            });
    /**
     * A started Robolectric activity; JUnit builds a new test instance per method, so each test
     * gets its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Name of the role most recently handed to the Mi SDK singleton, read back after each role
     * report.
     */
    private static String sentToMi() {
        return MiCommplatform.getInstance().getLastRoleData().getRoleName();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, for channel steps that post their answer
        // instead of calling back inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstNamesReachMiAndKuaishouOverrides() throws Exception {
        CommonSdkImplMi mi = new CommonSdkImplMi();
        mi.setApplication(RuntimeEnvironment.getApplication()); // mi's initApplication: its app info
        mi.init2(activity, new KKKGameInitInfo(), response); // mi's init: 0 only with that app info
        assertTrue(mi.isExitConfirmRequired());
        assertTrue(mi.isBackPressHandled(activity)); // mi's exit
        // One role object is reused and only its name changes, so each assert tells which report
        // reached Mi last.
        KKKGameRoleData role = TestGame.role();
        role.setRoleName("entered");
        mi.submitRoleLogin(activity, role); // mi's roleLogin
        assertEquals("entered", sentToMi());
        role.setRoleName("created");
        mi.submitCreateRole(activity, role); // mi's roleCreate
        assertEquals("created", sentToMi());
        role.setRoleName("levelled");
        mi.onRoleUpdate(activity, role); // mi's roleUpdate
        assertEquals("levelled", sentToMi());
        KuaishouChannel ks = new KuaishouChannel();
        ks.setApplication(RuntimeEnvironment.getApplication()); // kuaishou's onApplicationCreate
        // Drains what setApplication posted before init2 runs.
        idle();
        ks.init2(activity, new KKKGameInitInfo(), response); // kuaishou's initChannel
        // prepareOrder copies the charge amount into extParams as "money": TestGame.charge(600)
        // comes back as 600.
        assertEquals(600, ks.prepareOrder(activity, TestGame.charge(600)).extParams.getInt("money"));
        ks.switchAccount(activity); // kuaishou's logoff
        idle();
        // Mi adds onInit and onExit, Kuaishou onInit and onLogout; none of the role reports add
        // anything to got.
        assertEquals(List.of("onInit 0", "onExit 0", "onInit 0", "onLogout 0"), got);
    }

    @Test
    public void firstNamesReachUcAndHuaweiOverrides() throws Exception {
        CommonSdkImplUc uc = new CommonSdkImplUc();
        uc.init2(activity, new KKKGameInitInfo(), response); // uc's init
        idle();
        uc.switchAccount(activity); // uc's logout
        idle();
        SDKParams before = UCGameSdk.defaultSdk().getLastRoleData();
        uc.submitRoleLogin(activity, TestGame.role()); // uc's roleLogin
        // Waits until UC's last role data is a different object, compared by reference to the one
        // captured before the report.
        TestGame.idleUntil(() -> UCGameSdk.defaultSdk().getLastRoleData() != before);
        assertTrue(uc.isBackPressHandled(activity)); // uc's exit
        idle();
        uc.onActivityDestroy(activity); // uc's onDestroy: its receiver leaves
        // After onActivityDestroy, this switch adds no second onLogout, as the list below shows.
        uc.switchAccount(activity);
        idle();
        assertEquals(List.of("onInit 0", "onLogout 0", "onExit 0"), got);
        // Huawei's prepareOrder puts 4 into extParams under platform_api_version.
        assertEquals(4, new HuaweiChannel().prepareOrder(activity, TestGame.charge(600)).extParams.getInt("platform_api_version"));
    }

    @Test
    public void ucBuildSignSortsSkipsAndLowerCasesMd5() throws Exception {
        // Unsorted keys, both sign fields and a null value together, so one expected digest shows
        // the sorting, the skipping and the dropping of nulls at once.
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("sign", "s");
        params.put("signType", "MD5");
        params.put("c", null);
        StringBuilder md5 = new StringBuilder();
        // Expected input: only a=1 and b=2, in key order, joined with no separator, then the key
        // appended, giving "a=1b=2key" hashed as UTF-8.
        for (byte b : MessageDigest.getInstance("MD5").digest("a=1b=2key".getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps leading zeros and lower case, so byte 0x0A becomes "0a".
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), CommonSdkImplUc.buildSign(params, "key"));
    }
}
