/*
 * Robolectric tests that drive the SDK object from KKKGameSdk.getInstance() against a TestGame
 * started for channel "mi", and check which web page, dialog, activity, toast or callback each
 * entry point produces. The helpers share one flow. extend and init call the SDK with the game's
 * activity. idle and started run the main looper so posted work happens before assertions. find,
 * click and agreementUrl inspect the view tree of the dialog last shown. SDK callbacks append
 * strings to answers, and each test compares the whole list, so the count and order of callbacks
 * are checked as well as their content.
 */
package cn.draritro.gamesdk.fuse;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static cn.draritro.gamesdk.TestGame.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.draritro.component.tools.permission.K3PermissionsGrantActivity;
import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SplashDialog;
import cn.draritro.gamesdk.TestGame;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.util.AgreementDialog;

import com.yun.plugin.YunClientPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Each callback adds exactly one string, so a missing, extra or reordered callback changes the
     * compared list.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Formats both arrays with Arrays.toString; for example, held {CAMERA} and notHeld {} give
     * "[android.permission.CAMERA][]".
     */
    private final PermissionCallBack permissionCb = (held, notHeld) -> answers.add(Arrays.toString(held) + Arrays.toString(notHeld));
    private TestGame game;

    @Before
    public void setUp() {
        // Every test gets a new game for channel "mi", which is why the splash and privacy tests
        // expect "mi" as the channel.
        game = TestGame.start("mi");
    }

    private static KKKGameSdk sdk() {
        return KKKGameSdk.getInstance();
    }

    /**
     * Returns the SDK's direct result (openAgreementTip gives true or false), separate from any
     * later extendFunctionOnFinish call that the game records.
     */
    private Object extend(String name, String params) {
        return sdk().extendFunctionExecute(game.activity, name, params);
    }

    /**
     * Blocks until the game has recorded "initOnFinish 0". Tests whose behaviour depends on init
     * data call this before the step under test.
     */
    private void init() {
        sdk().init(game.activity, new KKKGameInitInfo(), game);
        game.await("initOnFinish 0");
    }

    /**
     * Runs every task queued on the main looper, so that posted dialogs, starts and callbacks
     * exist before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles until an activity start is pending, then getNextStartedActivity removes it. A second
     * call therefore waits for the next start rather than returning the same intent.
     */
    private Intent started() {
        TestGame.idleUntil(() -> shadowOf(game.app).peekNextStartedActivity() != null);
        return shadowOf(game.app).getNextStartedActivity();
    }

    private String startedUrl() {
        Intent intent = started();
        // Every page opened by URL is expected to arrive as a FuseWebActivity start with the URL
        // in EXTRA_URL.
        assertEquals(FuseWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(FuseWebActivity.EXTRA_URL);
    }

    /**
     * Depth-first, pre-order search that returns the first match, or null if nothing matches. A
     * null text matches any view of the type. A non-null text casts the view to TextView, so it is
     * only passed for types such as Button.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        // If no button has that text, find gives null and the call fails the test with a
        // NullPointerException.
        find(dialog.getWindow().getDecorView(), Button.class, text).performClick();
    }

    /** The page the latest dialog's WebView loaded; it must be an AgreementDialog. */
    private static String agreementUrl() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        // Takes the first WebView in the dialog's decor view and returns the URL Robolectric
        // recorded as its last load.
        return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
    }

    @Test
    public void splashStepAnswersChannelAndImage() {
        // Records what, channel name and splash-image flag. A single answer "0 mi true" means the
        // callback fires once, synchronously, with the channel from setUp.
        sdk().initWelcomeActivity(game.activity, (what, msg, data) -> answers.add(what + " " + data.channelName + " " + data.hasSplashImage));
        assertEquals("[0 mi true]", answers.toString());
    }

    @Test
    public void agreementBeforeInitAskedUntilAgreed() {
        IResponse<String> response = (what, msg, data) -> answers.add(what + " " + data);
        sdk().beforeInit(game.activity, response);
        // Declining answers "-1 0" and does not mark the SDK as before-inited.
        click(ShadowDialog.getLatestDialog(), "不同意");
        assertFalse(KKKGameSdk.isBeforeInited());
        // Because declining was not remembered, the second call shows the privacy dialog again.
        sdk().beforeInit(game.activity, response);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(SERVER.getBaseUrl() + "page/privacy", agreementUrl());
        // Agreeing stores is_agree in the "dialog_yinsi_is_agree" preferences and answers "0 1".
        click(dialog, "同意");
        assertTrue(game.app.getSharedPreferences("dialog_yinsi_is_agree", 0).getBoolean("is_agree", false));
        assertTrue(KKKGameSdk.isBeforeInited());
        // Once agreed, a third call shows no new dialog (the latest dialog is still the same one)
        // but still answers "0 1".
        sdk().beforeInit(game.activity, response);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("[-1 0, 0 1, 0 1]", answers.toString());
    }

    @Test
    public void gmPageOpensForLastRole() {
        // After the role login settles, the GM page URL carries that role's ids, role_id r1 and
        // server_id s1.
        sdk().roleLogin(game.activity, TestGame.role());
        idle();
        sdk().openGmPage(game.activity);
        assertEquals(SERVER.getBaseUrl() + "page/gm?role_id=r1&server_id=s1", startedUrl());
    }

    @Test
    public void privacyPageShowsConfiguredUrl() {
        // Clears the cached static privacy URL so that openPrivacy builds it from configuration.
        // The result gains the spare, vest_id, channel and cate_id query parameters.
        HostFuse.BASIC_URL_YINSI = ""; // as in a new process
        sdk().openPrivacy(game.activity);
        idle();
        assertEquals(SERVER.getBaseUrl() + "page/privacy?spare=0&vest_id=11&channel=mi&cate_id=12", agreementUrl());
    }

    @Test
    public void realNamePageForType() {
        game.initAndLogin();
        // Drops the activity starts made during login, so startedUrl sees only the real-name page.
        shadowOf(game.app).clearNextStartedActivities();
        sdk().openRealNamePage(game.activity, 2);
        // Pulls the word characters after "userId":" out of the recorded loginOnFinish JSON; the
        // page URL must carry that id.
        String userId = game.find("loginOnFinish").replaceAll(".*\"userId\":\"(\\w+)\".*", "$1");
        assertEquals(SERVER.getBaseUrl() + "page/realname?type=2&user_id=" + userId, startedUrl());
    }

    @Test
    public void permissionsHeldAtOnceOthersAskedAfterTips() {
        // With CAMERA already granted, the callback answers at once with "[CAMERA][]" and no tips
        // dialog appears.
        shadowOf(game.app).grantPermissions(CAMERA);
        sdk().checkPermission(game.activity, new String[]{CAMERA}, permissionCb, "tips");
        assertNull(ShadowDialog.getLatestDialog());
        // If any permission is missing, a K3TipsDialog with the given text comes first, and the
        // grant activity starts only after "知道了" is clicked.
        sdk().checkPermission(game.activity, new String[]{CAMERA, RECORD_AUDIO, READ_CONTACTS}, permissionCb, "需要录音");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof K3TipsDialog);
        click(tips, "知道了");
        Intent intent = started();
        assertEquals(K3PermissionsGrantActivity.class.getName(), intent.getComponent().getClassName());
        K3PermissionsGrantActivity grant = Robolectric.buildActivity(K3PermissionsGrantActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(grant).getLastRequestedPermission();
        // Only the permissions not yet held are requested, in their given order.
        assertEquals(Arrays.asList(RECORD_AUDIO, READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // Result codes 0 (granted) and -1 (denied) make held CAMERA plus RECORD_AUDIO and not-held
        // READ_CONTACTS, and the grant activity finishes.
        grant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertTrue(grant.isFinishing());
        // without tips straight to the request; an interrupted request denies all
        sdk().checkPermission(game.activity, new String[]{READ_CONTACTS}, permissionCb);
        grant = Robolectric.buildActivity(K3PermissionsGrantActivity.class, started()).setup().get();
        // Empty result arrays, as from an interrupted request, count every requested permission as
        // not held: "[][READ_CONTACTS]".
        grant.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertSame(tips, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("[" + CAMERA + "][]", "[" + CAMERA + ", " + RECORD_AUDIO + "][" + READ_CONTACTS + "]",
                "[][" + READ_CONTACTS + "]"), answers);
    }

    @Test
    public void rationaleAndSettingsPage() {
        // Only CAMERA is set to need a rationale, so the compat check gives true for it and false
        // for RECORD_AUDIO.
        shadowOf(game.app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(sdk().shouldShowRequestPermissionRationaleCompat(game.activity, CAMERA));
        assertFalse(sdk().shouldShowRequestPermissionRationaleCompat(game.activity, RECORD_AUDIO));
        sdk().goToSettingPage(game.activity);
        Intent intent = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent targets this app's package through a "package:" URI.
        assertEquals("package:cn.draritro.example", intent.getDataString());
    }

    @Test
    public void agreementConfigWaitsForCallbackAndInitData() {
        KKKCallback callback = new KKKCallback() {
            public void onSuccess(String data) {
                answers.add(data);
            }

            public void onFailure(String msg, int code) {
                answers.add(code + msg);
            }
        };
        // Before init, the callback stays silent even after idling. The pending request is
        // answered once init data arrives.
        sdk().extendFunctionExecute(game.activity, "getAgreementConfig", null, callback);
        idle();
        assertTrue(answers.isEmpty());
        init();
        TestGame.idleUntil(() -> !answers.isEmpty());
        // After init, a new request is answered on the next idle. Both answers carry the same
        // config JSON.
        sdk().extendFunctionExecute(game.activity, "getAgreementConfig", null, callback);
        idle();
        String config = "{\"visible\":1,\"ageLevel\":16,\"selected\":0}";
        assertEquals(Arrays.asList(config, config), answers);
    }

    @Test
    public void agreementTipOncePer3sForumResultAndCloudPhone() {
        init();
        // The first tip returns true and shows the agreement dialog for fw_doc_type=age. An
        // immediate repeat returns false.
        assertEquals(true, extend("openAgreementTip", "1"));
        idle();
        assertEquals(SERVER.getBaseUrl() + "page/agreement?&fw_doc_type=age", agreementUrl());
        assertEquals(false, extend("openAgreementTip", "1"));
        // isForumOpenable returns false directly and also reports through extendFunctionOnFinish,
        // which the test waits for.
        assertEquals(false, extend("isForumOpenable", null));
        TestGame.idleUntil(() -> game.find("extendFunctionOnFinish isForumOpenable") != null);
        // Keeps only the extend callbacks, so the check sees exactly these three in call order.
        game.calls.removeIf(call -> !call.startsWith("extend"));
        assertEquals(Arrays.asList("extendFunctionOnFinish openAgreementTip true",
                "extendFunctionOnFinish openAgreementTip false", "extendFunctionOnFinish isForumOpenable false"), game.calls);
        // on a cloud phone its client shows the tip, init data or not
        game = TestGame.start("mi");
        TestGame.setMeta("fuse_yun_client", "true");
        int count = YunClientPlugin.openAgreementTipCount;
        assertEquals(true, extend("openAgreementTip", "1"));
        assertEquals(count + 1, YunClientPlugin.openAgreementTipCount);
        assertSame(game.activity, YunClientPlugin.lastActivity);
    }

    @Test
    public void openUrlOnlyForAGivenUrl() {
        // Covers null, empty, blank, malformed JSON, a missing url key and an empty url. None of
        // them may start an activity.
        for (String ignored : new String[]{null, "", " ", "{url", "{}", "{\"url\":\"\"}"}) {
            extend("openUrl", ignored);
        }
        idle();
        assertNull(shadowOf(game.app).peekNextStartedActivity());
        extend("openUrl", "{\"url\":\"" + SERVER.getBaseUrl() + "page/news\"}");
        assertEquals(SERVER.getBaseUrl() + "page/news", startedUrl());
    }

    @Test
    public void joinQQGroupWithoutQQShowsToast() {
        // With checkActivities on, Robolectric throws for intents no activity resolves, so the QQ
        // group intent fails as it would without QQ installed.
        shadowOf(game.app).checkActivities(true);
        extend("joinQQGroup", null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Before init no toast appears. After init the same call shows the "not installed" toast.
        init();
        extend("joinQQGroup", null);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashPageShownAndHidden() {
        // showSplashPage shows a SplashDialog, and hideSplashPage dismisses it without showing any
        // toast.
        sdk().showSplashPage(game.activity);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        sdk().hideSplashPage();
        assertFalse(splash.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
