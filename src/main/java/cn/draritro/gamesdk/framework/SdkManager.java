/*
 * Sits behind KKKGameSdk and passes each game call on to the channel named in the manifest
 * metadata and to the fuse layer. getChannel picks the channel on its first successful call and
 * keeps it. attachBaseContext, initApplication and init go through getChannel, while login,
 * charge, the lifecycle hooks and the other calls use the field directly and expect a channel to
 * exist already. Start-up runs beforeInit for the privacy agreement, then init, which loads fuse
 * init data through InitManager and, only on success, starts the channel with the shared
 * FuseResponse that answers the game.
 */
package cn.draritro.gamesdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.msa.K3MsaHandler;
import cn.draritro.component.tools.msa.K3MsaInitCallback;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.SplashDialog;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.entity.SdkChannelSplash;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.ChannelBase;
import cn.draritro.gamesdk.channel.impl.HuaweiChannel;
import cn.draritro.gamesdk.channel.impl.KuaishouChannel;
import cn.draritro.gamesdk.channel.impl.mi.CommonSdkImplMi;
import cn.draritro.gamesdk.channel.impl.uc.CommonSdkImplUc;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.LoginStateManager;
import cn.draritro.gamesdk.fuse.callback.CallbackDispatcher;
import cn.draritro.gamesdk.fuse.callback.FuseHelper;
import cn.draritro.gamesdk.fuse.callback.InitManager;
import cn.draritro.gamesdk.fuse.http.FuseHttpClient;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.util.AgreementDialog;

import org.json.JSONObject;

/**
 * Behind KKKGameSdk: creates the channel named in the game's settings, hands each call on to it and to the
 * fuse layer, and keeps the current activity and the last role.
 */
public class SdkManager {
    /**
     * Version of the fuse layer, reported separately from the channel SDK version that getVersion
     * returns.
     */
    private static final String FUSE_VERSION = "1.0.0";
    /**
     * Not volatile: getInstance is synchronized as a whole, so every read goes through the lock.
     */
    private static SdkManager instance;

    /**
     * Stays null until getChannel meets a known channel name.
     */
    private ChannelBase channel;
    /**
     * One shared instance, so the flag reLogin sets is the one the channel's later onLogout call
     * reads.
     */
    private final FuseResponse fuseResponse = new FuseResponse();
    /**
     * Refreshed by init, login, charge and several lifecycle hooks; onActivityResult passes it
     * because that call carries no activity.
     */
    private Activity currentActivity;
    /**
     * The role from the last role call; openGmPage passes it on and it is null before any role
     * call.
     */
    private KKKGameRoleData lastRoleData;

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /** The channel whose name the game configured, created once. */
    ChannelBase getChannel(Context context) {
        // Only a found channel is cached; with an unknown name each call reads the metadata again
        // and logs again.
        if (channel == null) {
            String name = MetaDataUtil.getChannelName(context);
            // Calling equals on the literal lets a null name fall through to the error branch
            // without throwing.
            if ("huawei".equals(name)) {
                channel = new HuaweiChannel();
            } else if ("kuaishou".equals(name)) {
                channel = new KuaishouChannel();
            } else if ("mi".equals(name)) {
                channel = new CommonSdkImplMi();
            } else if ("uc".equals(name)) {
                channel = new CommonSdkImplUc();
            } else {
                K3Logger.e(K3LogMode.INIT, "no channel named " + name);
            }
        }
        return channel;
    }

    public String getVersion() {
        // Empty until some call has created the channel.
        return channel == null ? "" : channel.getSdkVersion();
    }

    public String getFuseVersion() {
        return FUSE_VERSION;
    }

    public void attachBaseContext(Application application, Context base) {
        ChannelBase channel = getChannel(base);
        if (channel != null) {
            // When the Application forwards attachBaseContext here, this is normally the first
            // getChannel call, since Android runs it before Application.onCreate.
            channel.loadAgConnectConfig(application, base);
        }
    }

    public void initApplication(final Application application) {
        // The OAID lookup's outcome is only logged, on success or error.
        K3MsaHandler.get().initApplication(application);
        K3MsaHandler.get().init(application, new K3MsaInitCallback() {
            @Override
            public void success(String msg) {
                K3Logger.d(K3LogMode.INIT, "oaid: " + msg);
            }

            @Override
            public void error(int code, String msg) {
                K3Logger.d(K3LogMode.INIT, "oaid: " + code + " " + msg);
            }
        });
        ChannelBase channel = getChannel(application);
        if (channel != null) {
            // In the base class this runs through setApplication, onApplicationCreate and
            // initApplication, so whichever of them the channel overrides is reached.
            channel.setApplication(application);
        }
    }

    public void initWelcomeActivity(Activity activity, IResponse<SdkChannelSplash> response) {
        if (response != null) {
            boolean hasSplashImage = new SplashDialog(activity).hasSplashImage(activity);
            // The channel name comes from the metadata and may be null when none is configured.
            response.onResponse(0, "success", new SdkChannelSplash(MetaDataUtil.getChannelName(activity), hasSplashImage));
        }
    }

    /** Shows the privacy agreement until the player has agreed once; answers either way. */
    public void beforeInit(Activity activity, final IResponse<String> response) {
        // Once the player has agreed, later calls answer at once without a dialog; response must
        // not be null here.
        if (AgreementDialog.isAgreed(activity)) {
            KKKGameSdk.setBeforeInited(true);
            response.onResponse(0, "已同意隐私协议", "1");
            return;
        }
        AgreementDialog dialog = new AgreementDialog(activity);
        dialog.setDialogType(2);
        dialog.setPageUrl(2, HostFuse.getUrl(activity, "page/privacy"));
        dialog.setStyle(1);
        dialog.setListener(new AgreementDialog.Listener() {
            @Override
            public void onAgree() {
                KKKGameSdk.setBeforeInited(true);
                response.onResponse(0, "已同意隐私协议", "1");
            }

            @Override
            public void onDisagree() {
                // Disagreeing leaves setBeforeInited unset, so the agreement dialog appears again
                // on the next call.
                response.onResponse(-1, "未同意隐私协议", "0");
            }
        });
        dialog.show();
    }

    /** Fuse init data first, then the channel's init; the channel's answer reaches the game. */
    public void init(final Activity activity, final KKKGameInitInfo initInfo, KKKGameCallBack callBack) {
        currentActivity = activity;
        // The game callback is registered first so that the missing-channel answer below already
        // reaches the game.
        CallbackDispatcher.getInstance().setGameCallBack(callBack);
        final ChannelBase channel = getChannel(activity);
        if (channel == null) {
            CallbackDispatcher.getInstance().notifyInitFinish("未配置渠道");
            return;
        }
        // initInfo and its config must not be null; setup runs before InitManager starts loading.
        LoginStateManager.getInstance().setup(activity, channel.getChannelName(), initInfo.getConfig().extAd);
        InitManager.getInstance().init(activity, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // A non-zero code ends init here and the channel's init is never started.
                if (resultInfo.code != 0) {
                    CallbackDispatcher.getInstance().notifyInitFinish(resultInfo.msg);
                    return;
                }
                // The base chain init2, initChannel, init stores the activity and fuseResponse,
                // through which the channel later reports init, login, logout and pay results.
                channel.init2(activity, initInfo, fuseResponse);
            }
        });
    }

    public void login(Activity activity) {
        currentActivity = activity;
        // The channel is handed whatever login info LoginStateManager holds, which
        // FuseResponse.onLogin filled after an earlier login.
        channel.login(activity, LoginStateManager.getInstance().getLoginInfo());
    }

    public void reLogin(Activity activity) {
        currentActivity = activity;
        // The flag is set before switchAccount because the base chain ends in logout, which calls
        // onLogout right away; a channel that logs out later still finds it set.
        fuseResponse.reLoginRequested = true;
        channel.switchAccount(activity);
    }

    public void checkUserInfo(final Activity activity, KKKGameUserInfo userInfo) {
        FuseHttpClient.checkUser(activity, userInfo, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "checkUserInfo -> " + resultInfo);
                // Only a failed check is shown to the player; a success is only logged.
                if (resultInfo.code != 0) {
                    FuseHelper.getInstance().showAccountErrorDialog(activity, resultInfo.code);
                }
            }
        });
    }

    /** Order extras from the channel, the fuse order, then the channel's pay. */
    public void charge(final Activity activity, final KKKGameChargeInfo chargeInfo) {
        currentActivity = activity;
        OrderExtParams extParams = channel.prepareOrder(activity, chargeInfo);
        // An intercepted order shows the channel's message as a toast and returns: no order is
        // created and no charge callback is sent.
        if (extParams != null && extParams.isIntercept) {
            K3Logger.d(K3LogMode.PAY, "order intercepted: " + extParams.interceptMsg);
            K3ToastUtils.showLong(activity, extParams.interceptMsg);
            return;
        }
        // Without extras from the channel, null is passed as the order's extra parameters.
        FuseHttpClient.order(activity, chargeInfo, extParams == null ? null : extParams.extParams, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                if (resultInfo.code != 0) {
                    // A failed order and unparsable order data both reach the game as code -2,
                    // told apart only by the message.
                    CallbackDispatcher.getInstance().notifyCharge(-2, resultInfo.msg);
                    return;
                }
                try {
                    // The order data must be a JSON object; null or malformed data lands in the
                    // catch below.
                    channel.pay(activity, chargeInfo, new JSONObject(resultInfo.data));
                } catch (Exception e) {
                    CallbackDispatcher.getInstance().notifyCharge(-2, "下单数据异常");
                }
            }
        });
    }

    public boolean hasExitView(Activity activity) {
        // The base chain isExitConfirmRequired, isExitSupported answers false unless a channel
        // overrides one of them.
        return channel.isExitConfirmRequired();
    }

    public void showExitView(Activity activity) {
        // The base exit returns false, so the fuse exit dialog is shown unless the channel runs
        // its own exit and returns true.
        if (!channel.isBackPressHandled(activity)) {
            FuseHelper.getInstance().showExitDialog(activity);
        }
    }

    public void roleLogin(Activity activity, KKKGameRoleData data) {
        // Kept before the channel call so openGmPage can later pass on the latest role.
        lastRoleData = data;
        channel.submitRoleLogin(activity, data);
    }

    public void roleCreate(Activity activity, KKKGameRoleData data) {
        lastRoleData = data;
        channel.submitCreateRole(activity, data);
    }

    public void roleLevelUpdate(Activity activity, KKKGameRoleData data) {
        lastRoleData = data;
        channel.onRoleUpdate(activity, data);
    }

    public void showPersonView(Activity activity) {
        channel.showBuoy(activity);
    }

    public void onStart(Activity activity) {
        currentActivity = activity;
    }

    public void onRestart(Activity activity) {
        currentActivity = activity;
    }

    public void onPause(Activity activity) {
        // The channel's buoy is hidden on pause and shown again in onResume, so it follows the
        // activity's visibility.
        channel.hideBuoy(activity);
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
        channel.showBuoy(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onDestroy(Activity activity) {
        channel.onActivityDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // currentActivity is null if no earlier call has set it.
        channel.onActivityResult(currentActivity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        channel.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        channel.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] grantResults) {
        channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public String getPackageId(Context context) {
        return MetaDataUtil.getPackageId(context);
    }

    public int getDeployId(Context context) {
        return MetaDataUtil.getDeployId(context);
    }

    public void openGmPage(Context context) {
        FuseHelper.getInstance().openGmPage(context, lastRoleData);
    }

    public void openPrivacy(Context context) {
        HostFuse.getBaseUrl(context); // sets BASIC_URL_YINSI for the current environment
        FuseHelper.getInstance().openPrivacyPolicy(context);
    }

    public void openRealNamePage(Context context, int type) {
        // The user id comes from the current login; for example type 1 gives
        // page/realname?type=1&user_id= followed by that id.
        FuseWebActivity.start(context, HostFuse.getUrl(context, "page/realname?type=" + type
                + "&user_id=" + CommonBackLoginInfo.getInstance().userId));
    }

    public boolean checkBindPhoneState() {
        // Only the value 1 counts as a bound phone; any other value gives false.
        return CommonBackLoginInfo.getInstance().isBindPhone == 1;
    }

    /**
     * Named extended functions. Those with a result return it and also send it through
     * extendFunctionOnFinish; getAgreementConfig answers through the KKKCallback given as iResponse.
     */
    public Object extendFunctionExecute(Activity activity, String funcName, String params, Object iResponse) {
        // result stays null for functions with nothing to return; only openAgreementTip and
        // isForumOpenable break out of the switch to notify the game.
        Object result = null;
        switch (funcName) {
            case "getAgreementConfig":
                FuseHelper.getInstance().getAgreementConfig(iResponse);
                return null;
            case "openAgreementTip":
                result = FuseHelper.getInstance().openAgreementTip(activity, params);
                break;
            case "openUrl":
                FuseHelper.getInstance().openUrl(activity, params);
                return null;
            case "joinQQGroup":
                FuseHelper.getInstance().joinQQGroup(activity);
                return null;
            case "isForumOpenable":
                result = channel.isForumOpenable(activity);
                break;
            case "openForum":
                channel.openForum(activity);
                return null;
            default:
                K3Logger.e("extendFunctionExecute: no function named " + funcName);
                return null;
        }
        // String.valueOf turns the result into text: isForumOpenable returning true sends "true",
        // and a null result sends "null".
        CallbackDispatcher.getInstance().notifyExtendFunction(funcName, String.valueOf(result));
        return result;
    }
}
