package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.schedule.K3ScheduledWorker;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.ChannelBase;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.game.dev.gdp.android.sdk.api.bean.MomentInitParam;
import com.huawei.game.dev.gdp.android.sdk.api.bean.Response;
import com.huawei.game.dev.gdp.android.sdk.api.forum.OpenForumCallback;
import com.huawei.game.dev.gdp.android.sdk.api.forum.OpenForumManager;
import com.huawei.game.dev.gdp.android.sdk.api.init.PgsInitCallback;
import com.huawei.game.dev.gdp.android.sdk.api.init.PgsInitManager;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 华为
 */
public class HuaweiChannel extends ChannelBase {
    private HiAnalyticsInstance analytics;

    private static int adultState = -1; // 成年标识: -1未认证 0未成年  1已成年
    /**
     * The last charge passed to pay. It is reused when request 4000 restarts payment.
     */
    private KKKGameChargeInfo pendingCharge = null;
    private String cpId;
    private String appId;
    private static boolean isLandScape = false;

    private static Player gamePlayer = null;
    private static PlayersClient playersClient = null;
    /**
     * Empty means no GAMEBEGIN has succeeded since the last switchAccount.
     */
    private String transactionId = "";
    public K3ScheduledWorker scheduledWorker;

    // 和初始化相关
    BuoyClient buoyClient = null;
    AppUpdateClient updateClient = null;
    /**
     * Prevents login from starting a second init while one is running.
     */
    private boolean initInProgress = false;
    private boolean initDone = false;
    /**
     * Immediate init retries made for status -10 or 907135003 since init last ended.
     */
    private int initRetries = 0;

    // 补单处理中时拦截下单
    private static boolean orderPending = false;

    @Override
    public void loadAgConnectConfig(Application application, Context context) {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        // Settings from the bundled agconnect-services.json are laid over the config built from
        // the context.
        config.overlayWith(new LazyInputStream(context) {
            public InputStream get(Context context) {
                try {
                    return context.getAssets().open("agconnect-services.json");
                } catch (Exception e) {
                    K3Logger.e("agconnect-services.json open fail.");
                    e.printStackTrace();
                }
                // A missing or unreadable asset yields a null stream, and the failure is only
                // logged.
                return null;
            }
        });
    }

    @Override
    public void setApplication(Application application) {
        HuaweiMobileServicesUtil.setApplication(application);
    }

    @Override
    public String getSdkVersion() {
        return "6.8.0.300";
    }

    @Override
    public String getChannelName() {
        return "huawei";
    }

    @Override
    public void init2(Activity activity, KKKGameInitInfo initInfo, IFuseResponse response) {
        super.init2(activity, initInfo, response);
        K3Logger.d(K3LogMode.INIT, "huawei init");
        String[] huaWeiParams = MetaDataUtil.getHuaWeiParams(currentActivity);
        if (huaWeiParams == null) {
            K3Logger.e(K3LogMode.INIT, "huawei init fail. 初始化失败，参数为空");
            if (fuseResponse != null) {
                fuseResponse.onInit(-1L, "初始化失败，参数为空");
            }
            return;
        }

        // Fixed order of the meta-data parameters: appId, cpId, forum client id, forum client
        // secret. At least four entries are required.
        appId = huaWeiParams[0];
        cpId = huaWeiParams[1];
        forumClientId = huaWeiParams[2];
        forumClientSecret = huaWeiParams[3];

        // HMS init starts before buoyClient is assigned. The success listener checks buoyClient
        // for null before showing the float window.
        initHms(activity, false);

        if (initInfo.getConfig() != null) {
            // Ad attribution is attached only when a config object exists. extAd is null when the
            // market provides no trackId.
            initInfo.getConfig().extAd = queryAdChannelInfo(currentActivity);
        }
        isLandScape = initInfo.isLandScape();
        buoyClient = Games.getBuoyClient(activity);
        checkUpdate(activity);

        analytics = HiAnalytics.getInstance(activity);
        analytics.setAnalyticsEnabled(true);

    }

    private void initHms(Activity activity, boolean forceLogin) {
        initInProgress = true;
        JosAppsClient client = JosApps.getJosAppsClient(activity);
        ResourceLoaderUtil.setmContext(activity);
        AppParams params = new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME, new AntiAddictionCallback() {
            public void onExit() {
                if (fuseResponse != null) {
                    fuseResponse.onExit(0L, "华为未成年人防沉迷退出游戏");
                }
            }
        });
        Task<Void> task = client.init(params);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                K3Logger.d(K3LogMode.INIT, "huawei init success");
                if (buoyClient != null) {
                    buoyClient.showFloatWindow();
                }
                initInProgress = false;
                initDone = true;
                initRetries = 0;

                // The forum is initialised once per HMS init success, before onInit is reported.
                initForum(activity);

                if (fuseResponse != null) {
                    fuseResponse.onInit(0L, "华为HMS初始化成功");
                }

                // 由登录触发的初始化，成功后继续登录
                if (forceLogin) {
                    // Set only when login or fetchGamePlayer triggered the init. It restarts the
                    // full login flow now that initDone is true.
                    login(activity, null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                initInProgress = false;
                // Only ApiException failures report onInit(-1). Any other exception just clears
                // initInProgress and reports nothing.
                if (e instanceof ApiException) {
                    ApiException ex = (ApiException) e;
                    int statusCode = ex.getStatusCode();
                    if (statusCode == 7401) { // 用户拒绝同意联运隐私协议
                        K3Logger.e(K3LogMode.INIT, "huawei init fail. 用户拒绝同意联运隐私协议");
                    } else if (statusCode == 7400) { // 用户未同意华为联运隐私协议
                        K3Logger.e(K3LogMode.INIT, "huawei init fail. 用户未同意华为联运隐私协议");
                    } else if (statusCode == 7002) { // 网络问题
                        K3Logger.e(K3LogMode.INIT, "huawei init fail. 网络异常");
                        K3ToastUtils.showLong(currentActivity, "网络异常，请检查网络");
                    } else if ((statusCode == 907135003 || statusCode == -10) && initRetries < 3) {
                        // 重新初始化
                        K3Logger.e(K3LogMode.INIT, "huawei init fail. statusCode=" + statusCode);
                        // For these two codes init is retried at once, up to three times, without
                        // reporting onInit. The retry keeps forceLogin, so a login-triggered init
                        // still goes on to login.
                        initRetries++;
                        initHms(activity, forceLogin);
                        return;
                    } else {
                        K3Logger.e(K3LogMode.INIT, "huawei init fail. statusCode=" + statusCode);
                    }
                    initRetries = 0;
                    if (fuseResponse != null) {
                        fuseResponse.onInit(-1L, "华为HMS初始化失败");
                    }
                }
            }
        });
    }

    private void checkUpdate(final Activity activity) {
        updateClient = JosApps.getAppUpdateClient(activity);
        updateClient.checkAppUpdate(activity, new CheckUpdateCallBack() {

            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    int status = intent.getIntExtra("status", -1);
                    int rtnCode = intent.getIntExtra("failcause", -1);
                    String rtnMessage = intent.getStringExtra("failreason");
                    boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                    Serializable serializable = intent.getSerializableExtra("updatesdk_update_info");
                    K3Logger.d(K3LogMode.INIT, "huawei onUpdateInfo. status:" + status + " , code:" + rtnCode + " , reason:" + rtnMessage + ", isExit:" + isExit);
                    if (serializable instanceof ApkUpgradeInfo) {
                        ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) serializable;
                        // compulsoryUpdateCancel is passed through as the dialog's forced-update
                        // flag.
                        updateClient.showUpdateDialog(activity, upgradeInfo, isExit);
                        K3Logger.d(K3LogMode.INIT, "huawei updateContent:" + upgradeInfo);
                    }
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
            }

            @Override
            public void onMarketStoreError(int i) {
            }

            @Override
            public void onUpdateStoreError(int i) {
            }
        });

    }

    @Override
    public void switchAccount(Activity activity) {
        K3Logger.d("huawei reLogin");
        currentActivity = activity;
        // Only local session state is cleared. No HMS sign-out call is made here, and onLogout is
        // reported at once.
        transactionId = "";
        playersClient = null;
        gamePlayer = null;
        if (fuseResponse != null) {
            fuseResponse.onLogout(0L, "切换账号");
        }
    }

    @Override
    public void login(Activity activity, LoginInfo loginInfo) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "huawei login");
        if (!initDone) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "huawei login. 华为SDK初始化未成功，不能登录");
            // initInProgress stops a second init while one is running. Login returns without an
            // onLogin callback, and a forced init resumes the login in its success listener.
            if (!initInProgress) {
                initHms(activity, true);
            }
            return;
        }
        this.currentActivity = activity;
        silentSignIn(activity);
    }

    /**
     * 静默登录和真正登录
     */
    public void silentSignIn(final Activity activity) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "silentSignIn");
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
        AccountAuthService authService = AccountAuthManager.getService(currentActivity, authParams);
        // Silent sign-in is tried first. Only an ApiException failure falls back to the
        // interactive page.
        Task<AuthAccount> task = authService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "silentSignIn -> onSuccess. displayName=" + authAccount.getDisplayName());
                fetchGamePlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "silentSignIn -> onFailure. statusCode=" + apiException.getStatusCode());
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "silentSignIn -> signInIntent");
                    AccountAuthService signInService = AccountAuthManager.getService(activity, authParams);
                    Intent intent = signInService.getSignInIntent();
                    // The sign-in page returns under request code 1000, which onActivityResult
                    // passes to handleSignInResult.
                    activity.startActivityForResult(intent, 1000);
                }
            }
        });
    }

    /**
     * 处理登录页面返回的结果
     */
    private void handleSignInResult(final Activity activity, Intent data) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "signInIntentCallback");
        if (null == data) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "signInIntentCallback intent is null");
            K3ToastUtils.showLong(activity, "授权失败 , msg : signIn intent is null");
            if (fuseResponse != null) {
                fuseResponse.onLogin(-1L, "授权失败", null, null);
            }
            return;
        }
        // The sign-in page delivers its result as JSON under this extra key.
        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "signInIntentCallback result is empty");
            if (fuseResponse != null) {
                fuseResponse.onLogin(-1L, "渠道登录失败1", null, null);
            }
            return;
        }
        try {
            AccountAuthResult signInResult = new AccountAuthResult().fromJson(jsonSignInResult);
            // Status 0 is the only success. It continues the same player lookup used after silent
            // sign-in.
            if (0 == signInResult.getStatus().getStatusCode()) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "signInIntentCallback success.");
                // 调用接口获取游戏玩家
                fetchGamePlayer();
            } else {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "signInIntentCallback failed: " + signInResult.getStatus().getStatusCode());
                if (fuseResponse != null) {
                    fuseResponse.onLogin(-1L, "渠道登录失败2", null, null);
                }
            }
        } catch (Exception e) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "Failed to convert json from signInResult.");
            if (fuseResponse != null) {
                fuseResponse.onLogin(-1L, "渠道登录失败3", null, null);
            }
        }
    }

    /**
     * 获得游戏玩家
     */
    public void fetchGamePlayer() {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "getGamePlayer");
        playersClient = Games.getPlayersClient(currentActivity);
        Task<Player> task = playersClient.getGamePlayer(true);
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                HuaweiChannel.gamePlayer = player;
                submitGameBegin();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "getGamePlayer -> onFailure. statusCode:" + statusCode + " msg:" + e.getMessage());
                    // On 7400 or 7018, HMS is re-initialised with forceLogin true, which runs
                    // login again after init succeeds. No onLogin failure is sent for these codes.
                    if (7400 == statusCode || 7018 == statusCode) {
                        initHms(currentActivity, true);
                    } else {
                        if (fuseResponse != null) {
                            fuseResponse.onLogin(-1L, "渠道登录失败4", null, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 上传游戏开始事件
     */
    private void submitGameBegin() {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "submitGameBegin");
        // If this returns early, the login ends with no onLogin callback of either kind.
        if (gamePlayer == null || playersClient == null) {
            return;
        }
        String eventId = UUID.randomUUID().toString();
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "submitGameBegin. eventId : " + eventId);
        playersClient.submitPlayerEvent(gamePlayer.getPlayerId(), eventId, "GAMEBEGIN").addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The transactionId returned for GAMEBEGIN is reused as the event id for
                    // GAMEEND and as the key for getPlayerExtraInfo.
                    transactionId = jsonObject.getString("transactionId");
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "submitGameBegin -> onSuccess. transactionId : " + transactionId);
                    fetchPlayerExtraInfo();
                } catch (Exception e) {
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "submitGameBegin -> onSuccess. exception" + e.getMessage());
                    e.printStackTrace();
                    if (fuseResponse != null) {
                        fuseResponse.onLogin(-1L, "渠道登录失败5", null, null);
                    }
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        K3Logger.d(K3LogMode.LOGIN_REGISTER, "submitGameBegin -> onFailure. " + e.getMessage());
                        e.printStackTrace();
                        if ((e instanceof ApiException)) {
                            ApiException apiException = (ApiException) e;
                            // On 7022 the flow continues to the extra-info lookup even though
                            // GAMEBEGIN failed. transactionId keeps its previous value, which is
                            // empty after a switchAccount.
                            if (apiException.getStatusCode() == 7022) {
                                fetchPlayerExtraInfo();
                                return;
                            }
                            if (fuseResponse != null) {
                                fuseResponse.onLogin(-1L, "渠道登录失败6", null, null);
                            }
                        }
                    }
                });
    }

    /**
     * 上传游戏结束事件
     */
    private void submitGameEnd() {
        // GAMEEND is sent only after a GAMEBEGIN has produced a transactionId. switchAccount
        // clears the id, so no end event follows an account switch.
        if (gamePlayer == null || playersClient == null || TextUtils.isEmpty(transactionId)) {
            return;
        }
        playersClient.submitPlayerEvent(gamePlayer.getPlayerId(), transactionId, "GAMEEND").addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String traceId) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "submit end event success traceId : " + traceId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 使用transactionId获得游戏玩家附加信息
     */
    private void fetchPlayerExtraInfo() {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "handlePlayerExtraInfo");
        Task<PlayerExtraInfo> task = playersClient.getPlayerExtraInfo(transactionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                if (playerExtraInfo == null) {
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "getPlayerExtraInfo -> onSuccess. playerExtraInfo=null");
                    if (fuseResponse != null) {
                        fuseResponse.onLogin(-1L, "渠道登录失败7", null, null);
                    }
                } else {
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "getPlayerExtraInfo -> onSuccess. IsRealName: " + playerExtraInfo.getIsRealName() + ", IsAdult: " + playerExtraInfo.getIsAdult() + ", PlayerId: " + playerExtraInfo.getPlayerId() + ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                    // adultState changes only for real-name accounts. Otherwise it keeps its
                    // previous value, -1 at first, which also keeps the forum closed.
                    if (playerExtraInfo.getIsRealName()) {
                        if (playerExtraInfo.getIsAdult()) {
                            adultState = 1;
                        } else {
                            adultState = 0;
                        }
                    }
                    reportLoginSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "getPlayerExtraInfo -> onFailure. " + e.getMessage());
                e.printStackTrace();
                if (fuseResponse != null) {
                    fuseResponse.onLogin(-1L, "渠道登录失败8", null, null);
                }
            }
        });
    }

    /**
     * 上报登录成功
     */
    private void reportLoginSuccess() {
        try {
            JSONObject object = new JSONObject();
            object.put("appId", appId);
            object.put("cpId", cpId);
            // ts and signTs both carry getSignTs.
            object.put("ts", gamePlayer.getSignTs());
            object.put("playerId", gamePlayer.getPlayerId());
            object.put("openId", gamePlayer.getOpenId());
            object.put("openIdSign", gamePlayer.getOpenIdSign());
            object.put("playerLevel", String.valueOf(gamePlayer.getLevel()));
            object.put("playerSign", gamePlayer.getPlayerSign());
            object.put("unionId", gamePlayer.getUnionId());
            object.put("accessToken", gamePlayer.getAccessToken());
            object.put("signTs", gamePlayer.getSignTs());
            object.put("displayName", gamePlayer.getDisplayName());
            object.put("level", gamePlayer.getLevel());
            // hasAdult carries -1, 0 or 1 as defined at adultState.
            object.put("hasAdult", adultState);
            // The same platform_api_version value, 4, is sent in prepareOrder.
            object.put("platform_api_version", 4);
            ChannelLoginResult result = new ChannelLoginResult(object);
            result.userId = gamePlayer.getPlayerId();
            if (fuseResponse != null) {
                fuseResponse.onLogin(0L, "渠道登录成功", result, null);
            }
            // 登录成功时，检测是否存在掉单
            K3Logger.d(K3LogMode.PAY, "用户授权成功,检测掉单情况...");
            // Runs only after onLogin has reported success. Unconsumed items and valid
            // subscriptions found here go to the server without a pay callback.
            checkUnconsumedOrders(currentActivity, null);
            checkSubscription(currentActivity);

            if (analytics != null) {
                analytics.setUserId(gamePlayer.getOpenId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "commonLogin exception. " + e.getMessage());
            if (fuseResponse != null) {
                fuseResponse.onLogin(-1L, "渠道登录失败9", null, null);
            }
        }
    }

    @Override
    public OrderExtParams prepareOrder(Activity activity, KKKGameChargeInfo chargeInfo) {
        // 当互斥锁处于锁定状态时，拦截下订单操作
        if (orderPending) {
            // A blocked order carries no JSON body. The caller is expected to read isIntercept and
            // show interceptMsg.
            OrderExtParams orderExtParams = new OrderExtParams(null);
            orderExtParams.isIntercept = true;
            orderExtParams.interceptMsg = "上个订单尚在处理中，请稍等1分钟再下单";
            return orderExtParams;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform_api_version", 4);
            return new OrderExtParams(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void pay(final Activity activity, final KKKGameChargeInfo chargeInfo, JSONObject orderExtObject) {
        K3Logger.d(K3LogMode.PAY, "huawei charge. " + chargeInfo.toString());
        currentActivity = activity;
        // Saved so that request 4000 can restart payment with the same charge.
        pendingCharge = chargeInfo;
        // 判断帐号+手机设备支不支持hms支付
        Task<IsEnvReadyResult> isEnvReadyTask = Iap.getIapClient(activity).isEnvReady();
        isEnvReadyTask.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            public void onSuccess(IsEnvReadyResult result) {
                // A null result ends the flow without any onPayFinish callback.
                if (null != result) {
                    K3Logger.d(K3LogMode.PAY, "支持华为hms Iap支付服务");
                    obtainProductInfo(activity, chargeInfo);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                K3Logger.d(K3LogMode.PAY, "不支持华为hms Iap支付服务");
                if (fuseResponse != null) {
                    // Failure is reported before any resolution is started. For 60050, request
                    // 2000 later reports onPayFinish(-2) a second time.
                    fuseResponse.onPayFinish(-2L, "不支持华为hms Iap支付服务");
                }
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    K3Logger.d(K3LogMode.PAY, "不支持华为hms Iap支付服务. status=" + status);
                    switch (status.getStatusCode()) {
                        case 60050: {
                            // 用户未登录
                            if (status.hasResolution()) {
                                // 有解决办法的 , 调起登录的activity
                                try {
                                    // The sign-in page returns under request 2000. That result
                                    // only reports failure and does not resume the purchase.
                                    status.startResolutionForResult(activity, 2000);
                                } catch (IntentSender.SendIntentException exp) {
                                    K3Logger.d(K3LogMode.PAY, "SendIntentException : " + exp.getMessage());
                                }
                            }
                            break;
                        }
                        case 60054: {
                            //账号区不支持
                            K3ToastUtils.showLong(activity, "所在地区不支持该支付");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取商品信息
     */
    private void obtainProductInfo(final Activity activity, final KKKGameChargeInfo chargeInfo) {
        K3Logger.d(K3LogMode.PAY, "obtainProductInfo. ");
        // Returns without notifying fuseResponse.
        if (currentActivity == null || chargeInfo == null) {
            return;
        }
        List<String> productIdList = new ArrayList<String>();
        productIdList.add(chargeInfo.getProductId());
        ProductInfoReq req = new ProductInfoReq();
        // priceType: 0：消耗型商品, 1：非消耗型商品 , 2：订阅型商品
        if (chargeInfo.getPriceType() == 2) {
            req.setPriceType(2);
            K3Logger.d(K3LogMode.PAY, "obtainProductInfo. priceType=2");
        } else {
            // Every price type other than 2, including 1, is requested as 0, so the product is
            // treated as consumable.
            req.setPriceType(0);
        }
        req.setProductIds(productIdList);
        // 获取Iap客户端实例
        Task<ProductInfoResult> task = Iap.getIapClient(currentActivity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                if (result == null) {
                    K3Logger.d(K3LogMode.PAY, "获取商品信息失败. ");
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, "获取商品信息失败");
                    }
                    return;
                }
                // 获取商品列表
                List<ProductInfo> productInfoList = result.getProductInfoList();
                if (productInfoList == null || productInfoList.size() <= 0) {
                    K3Logger.d(K3LogMode.PAY, "获取商品信息失败. 开发者后台未配置该商品. productId=" + chargeInfo.getProductId());
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, "获取商品信息失败. 开发者后台未配置该商品. productId=" + chargeInfo.getProductId());
                    }
                    return;
                }
                // 获取商品信息成功
                createPurchaseIntent(activity, chargeInfo);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    K3Logger.d(K3LogMode.PAY, "获取商品信息失败，returnCode:" + returnCode);
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, "获取商品信息失败，returnCode:" + returnCode);
                    }
                } else {
                    K3Logger.d(K3LogMode.PAY, "获取商品信息失败. " + e.getMessage());
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, "获取商品信息失败");
                    }
                }
            }
        });
    }

    /**
     * 创建支付订单
     */

    private void createPurchaseIntent(final Activity activity, final KKKGameChargeInfo chargeInfo) {
        K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. ");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(chargeInfo.getProductId());
        // The callBackInfo comes back as developerPayload inside the purchase data. It is only
        // written to the logs here.
        req.setDeveloperPayload(chargeInfo.getCallBackInfo());
        if (chargeInfo.getPriceType() == 2) {
            req.setPriceType(2);
            K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. priceType=2");
        } else {
            req.setPriceType(0);
        }
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. result is null");
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, null);
                    }
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. result.getStatus() is null");
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, null);
                    }
                    return;
                }
                if (status.hasResolution()) {
                    try {
                        K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. 启动IAP返回的收银台页面");
                        if (chargeInfo.getPriceType() == 2) {
                            // The request code decides which handler reads the result: 3001 goes
                            // to handleSubscribeCallback and 3000 to handleChargeCallback.
                            status.startResolutionForResult(activity, 3001);
                        } else {
                            status.startResolutionForResult(activity, 3000);
                            // The fallback timer runs only for consumable purchases (request
                            // 3000). Subscriptions on 3001 rely only on the result intent and
                            // checkSubscription.
                            startFallbackTimer(activity);
                        }
                    } catch (IntentSender.SendIntentException exp) {
                        K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. exp=" + exp.getMessage());
                        if (fuseResponse != null) {
                            fuseResponse.onPayFinish(-2L, null);
                        }
                    }
                } else {
                    // No onPayFinish is sent on this path.
                    K3Logger.d(K3LogMode.PAY, "createPurchaseIntent. status.hasResolution()=false");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                K3Logger.d(K3LogMode.PAY, "支付失败 : " + e.getMessage());
                // Failures that are not IapApiException send no onPayFinish.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    switch (returnCode) {
                        // 60051 starts an order check and sends no onPayFinish. Delivery of the
                        // owned item then goes through the server notice.
                        case 60051: {
                            // 商品已拥有
                            checkUnconsumedOrders(activity, null);
                            break;
                        }
                        case 60055: {
                            try {
                                Status status = apiException.getStatus();
                                // The resolution page returns under request 4000, which calls pay
                                // again with pendingCharge.
                                status.startResolutionForResult(activity, 4000);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                if (fuseResponse != null) {
                                    fuseResponse.onPayFinish(-2L, null);
                                }
                            }
                            break;
                        }
                        default: {
                            if (fuseResponse != null) {
                                fuseResponse.onPayFinish(-2L, null);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 华为SDK超时回调补单
     */
    private CountDownTimer supplementTimer;

    /**
     * 启动SDK超时回调补单任务
     */
    private void startFallbackTimer(final Activity activity) {
        try {
            K3Logger.d("启动SDK无支付回调定时补单任务");
            // 15分钟内每隔一分钟触发 onTick，在第1、3、7分钟及第15分钟结束时执行补单任务
            if (supplementTimer != null) {
                // Only one fallback timer exists at a time. A new purchase restarts the 15-minute
                // window from zero.
                supplementTimer.cancel();
                supplementTimer = null;
                K3Logger.d("取消之前的SDK无支付回调定时补单任务");
            }
            // 900,000 ms total with a tick every 60,000 ms gives 15 minutes. Order checks run at
            // minutes 1, 3 and 7 in onTick and at minute 15 in onFinish.
            supplementTimer = new CountDownTimer(900000L, 60000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Converts the remaining time to whole minutes and adds 1. Ticks arrive
                    // slightly late, so the remainder sits just under a whole minute. For example,
                    // after 1 minute about 839,990 ms remain, giving 13 + 1 = 14. After 3 minutes
                    // about 719,990 ms remain, giving 11 + 1 = 12. After 7 minutes about 479,990
                    // ms remain, giving 7 + 1 = 8. The first tick at the start gives 15 + 1 = 16,
                    // which matches no case, so no check runs at time zero.
                    int minutes = (int) (millisUntilFinished / 60000L);
                    switch (minutes + 1) {
                        case 8: {
                            K3Logger.d("第 7 分钟，SDK无支付回调定时补单任务");
                            checkUnconsumedOrders(activity, null);
                            break;
                        }
                        case 12: {
                            K3Logger.d("第 3 分钟，SDK无支付回调定时补单任务");
                            checkUnconsumedOrders(activity, null);
                            break;
                        }
                        case 14: {
                            K3Logger.d("第 1 分钟，SDK无支付回调定时补单任务");
                            checkUnconsumedOrders(activity, null);
                            break;
                        }
                    }

                }

                @Override
                public void onFinish() {
                    K3Logger.d("第 15 分钟，SDK无支付回调定时补单任务");
                    checkUnconsumedOrders(activity, null);
                }
            };
            supplementTimer.start();
        } catch (Exception e) {
            K3Logger.d("启动SDK无支付回调定时补单任务异常");
            e.printStackTrace();
        }
    }

    /**
     * 华为SDK无支付回调补单定时器CountDownTimer cancel()
     */
    private void cancelFallbackTimer() {
        try {
            K3Logger.d("取消SDK无支付回调定时补单任务");
            if (supplementTimer != null) {
                supplementTimer.cancel();
                supplementTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isExitConfirmRequired() {
        return false;
    }

    @Override
    public boolean isBackPressHandled(Activity activity) {
        this.currentActivity = activity;
        return false;
    }

    @Override
    public void submitRoleLogin(final Activity activity, KKKGameRoleData roleInfo) {
        this.currentActivity = activity;
        if (analytics == null || roleInfo == null) {
            return;
        } else {
            // The role-login event is sent only when firstLogin is set, which makes the later
            // firstLogin check always true.
            if (TextUtils.isEmpty(roleInfo.getFirstLogin())) {
                return;
            }
            analytics.setUserProfile("cur_server", roleInfo.getServerName());
            analytics.setUserProfile("pre_server", roleInfo.getPreServerName());
            Bundle bundle = new Bundle();
            bundle.putString("$RoleName", roleInfo.getRoleName());
            bundle.putString("$Server", roleInfo.getServerName());
            if (!TextUtils.isEmpty(roleInfo.getGender())) {
                bundle.putString("$RoleGender", roleInfo.getGender());
            }
            if (!TextUtils.isEmpty(roleInfo.getFirstLogin())) {
                bundle.putString("$FirstSignIn", roleInfo.getFirstLogin());
            }
            if (!TextUtils.isEmpty(roleInfo.getProfession())) {
                bundle.putString("$RoleClass", roleInfo.getProfession());
            }
            if (!TextUtils.isEmpty(roleInfo.getPower())) {
                bundle.putString("$Combat", roleInfo.getPower());
            }
            long lv = 0L;
            try {
                // A missing or non-numeric level is reported as 0.
                lv = Long.parseLong(roleInfo.getRoleLevel());
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putLong("$LevelId", lv);
            analytics.onEvent("$SignInRole", bundle);
        }

    }

    @Override
    public void submitCreateRole(final Activity activity, KKKGameRoleData roleInfo) {
        this.currentActivity = activity;
        if (analytics == null || roleInfo == null) {
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("$RoleName", roleInfo.getRoleName());
            bundle.putString("$Server", roleInfo.getServerName());
            if (!TextUtils.isEmpty(roleInfo.getFirstCreate())) {
                bundle.putString("$FirstCreate", roleInfo.getFirstCreate());
            }
            if (!TextUtils.isEmpty(roleInfo.getGender())) {
                bundle.putString("$RoleGender", roleInfo.getGender());
            }
            if (!TextUtils.isEmpty(roleInfo.getProfession())) {
                bundle.putString("$RoleClass", roleInfo.getProfession());
            }
            analytics.onEvent("$CreateRole", bundle);
        }

    }

    @Override
    public void onRoleUpdate(final Activity activity, KKKGameRoleData roleInfo) {
        this.currentActivity = activity;
    }

    @Override
    public void showBuoy(Activity activity) {
        this.currentActivity = activity;
        if (buoyClient != null) {
            buoyClient.showFloatWindow();
        }
    }

    @Override
    public void hideBuoy(Activity activity) {
        this.currentActivity = activity;
        if (buoyClient != null) {
            buoyClient.hideFloatWindow();
        }
    }

    @Override
    public void onActivityDestroy(final Activity activity) {
        this.currentActivity = activity;
        // Retry timers are cancelled before GAMEEND is sent. The fallback timer is cancelled last.
        cancelTimers();
        submitGameEnd();
        if (updateClient != null) {
            updateClient.releaseCallBack();
        }
        if (scheduledWorker != null) {
            scheduledWorker.cancel();
            scheduledWorker = null;
        }
        cancelFallbackTimer();
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        this.currentActivity = activity;
        switch (requestCode) {
            case 1000: {// 渠道登录
                // data 为返回数据
                handleSignInResult(activity, data);
                break;
            }
            case 2000: {
                // 华为帐号未登录，无法发起支付
                if (fuseResponse != null) {
                    fuseResponse.onPayFinish(-2L, "没有登录无法发起Iap支付");
                }
                break;
            }
            case 3000: {
                // 一次inApp支付
                handleChargeCallback(activity, data);
                break;
            }
            case 3001: {
                // 订阅支付
                if (resultCode == Activity.RESULT_OK) {
                    handleSubscribeCallback(activity, data);
                } else {
                    K3Logger.d(K3LogMode.PAY, "订阅支付取消");
                    if (fuseResponse != null) {
                        fuseResponse.onPayFinish(-2L, "订阅支付取消");
                    }
                }
                break;
            }
            case 4000: {
                // 重新发起支付
                pay(activity, pendingCharge, null);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 补单失败后定时重试补单，补单成功时停止后续重试
     */

    private static List<CountDownTimer> timers = new ArrayList<CountDownTimer>();

    private void scheduleRetryPay(final Activity activity) {
        K3Logger.d(K3LogMode.PAY, "补单失败 , 开启定时器轮询");
        // orderPending is static and makes prepareOrder refuse new orders. It is cleared in
        // onFinish, or earlier when a check triggered by this timer gets a code other than -1.
        orderPending = true;
        // 35秒内轮询3次
        CountDownTimer timer = new CountDownTimer(35000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds remaining out of 35. 30 falls about 5 s in, 20 about 15 s in, and
                // onFinish runs at 35 s.
                int second = (int) (millisUntilFinished / 1000);
                switch (second) {
                    case 30: {
                        K3Logger.d(K3LogMode.PAY, "5s后重试");
                    }
                    case 20: {
                        K3Logger.d(K3LogMode.PAY, "10s后重试");
                        // Passes this timer so that a successful check can cancel the remaining
                        // polls and release the order lock.
                        checkUnconsumedOrders(activity, this);
                        break;
                    }
                }
            }

            @Override
            public void onFinish() {
                K3Logger.d(K3LogMode.PAY, "20s后重试");
                // The lock is released before the last check, so a new order is allowed even if
                // this final check also fails.
                orderPending = false;
                checkUnconsumedOrders(activity, this);
            }
        };
        timer.start();
        // Every retry timer goes into a static list shared by all instances. cancelTimers stops
        // them but does not remove them from the list.
        timers.add(timer);
    }

    /**
     * Cancelling here does not reset orderPending.
     */
    private static void cancelTimers() {
        if (timers != null && timers.size() > 0) {
            for (CountDownTimer timer : timers) {
                timer.cancel();
            }
        }
    }

    /**
     * 处理消耗型商品的支付回调
     */
    private void handleChargeCallback(final Activity activity, Intent data) {
        K3Logger.d("handleChargeCallback");
        if (data == null) {
            K3Logger.d("handleChargeCallback. data=null");
            return;
        }
        // With no fuseResponse the result intent is dropped unparsed. The purchase stays
        // unconsumed for the next check.
        if (fuseResponse == null) {
            K3Logger.d("handleChargeCallback. mFuseResponse=null");
            return;
        }
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        // The return code decides the branch. Purchase data is parsed only for code 0.
        int returnCode = purchaseResultInfo.getReturnCode();
        K3Logger.d("handleChargeCallback -> getReturnCode=" + returnCode);
        boolean error = true;
        switch (returnCode) {
            case 0: {
                error = false;
                // 支付成功
                cancelFallbackTimer();
                // 判断是否支付成功，即是否收到发货信息
                try {
                    // A purchaseState of 0 is the only state treated as paid. Any other state is
                    // reported as not paid.
                    final InAppPurchaseData purchaseData = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                    if (purchaseData.getPurchaseState() == 0) {
                        // 支付成功，通知服务端发货，等待发货结果，发货成功即可通知游戏结果。
                        // Send the InAppPurchaseData and InAppPurchaseDataSignature to the developer's server.
                        JSONObject object = new JSONObject();
                        object.put("data", purchaseResultInfo.getInAppPurchaseData());
                        object.put("signature", purchaseResultInfo.getInAppDataSignature());
                        fuseResponse.invokeFuseMethod(activity, "orderNoticeWithResult", object, new K3RequestCallback() {
                            @Override
                            public void onResponse(K3ResultInfo resultInfo) {
                                if (resultInfo.code == 0) {
                                    K3Logger.d(K3LogMode.PAY, "handleChargeCallback -> 发货成功");
                                    // Consumption happens only after the server confirms delivery.
                                    // Until then the purchase stays owned, and
                                    // checkUnconsumedOrders can find it again and resend it.
                                    deliverProduct(activity, purchaseData.getPurchaseToken());
                                    fuseResponse.onPayFinish(0L, null);
                                } else {
                                    K3Logger.d(K3LogMode.PAY, "发货失败 , " + purchaseData.getDeveloperPayload());
                                    // Server failure leaves the purchase unconsumed and starts the
                                    // 35-second retry polling, which also locks new orders.
                                    scheduleRetryPay(activity);
                                }
                            }
                        });
                    } else {
                        K3Logger.d(K3LogMode.PAY, "handleChargeCallback -> 用户未支付");
                        fuseResponse.onPayFinish(-2L, "用户未支付");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 解析数据异常
                    K3Logger.d(K3LogMode.PAY, "handleChargeCallback -> 数据解析异常. msg=" + e.getMessage());
                    fuseResponse.onPayFinish(-2L, "数据解析异常");
                }
                break;
            }
            case 60000: {
                // 用户取消支付
                K3Logger.d(K3LogMode.PAY, "User cancel payment");
                cancelFallbackTimer();
                fuseResponse.onPayFinish(-2L, "用户取消支付");
                break;
            }
            // Intentional fall-through. 60051, 1 and -1 all clear the error flag and reach
            // default, which runs an order check instead of reporting failure.
            case 60051: {
                // 商品已经拥有，检测发货
                error = false;
            }
            case 1:
            case -1: {
                // 检查补单
                error = false;
            }
            default:
                // Codes not listed here report failure. Only 0, 60000, 60051, 1 and -1 avoid this
                // path.
                if (error) {
                    fuseResponse.onPayFinish(-2L, null);
                } else {
                    K3Logger.d(K3LogMode.PAY, "存在未消耗的订单,检查补单...");
                    checkUnconsumedOrders(activity, null);
                }
                break;
        }
    }

    /**
     * 消耗商品
     */
    private static void deliverProduct(Activity activity, String purchaseToken) {
        K3Logger.d(K3LogMode.PAY, "deliverProduct");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // Consuming by purchase token releases the owned consumable so that it can be bought
        // again.
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                K3Logger.d(K3LogMode.PAY, "释放华为订单成功");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                K3Logger.d(K3LogMode.PAY, "释放华为订单失败");
                // A failed consume is only logged. The purchase stays owned and is sent to the
                // server again on the next check.
                e.printStackTrace();
            }
        });
    }

    /**
     * 检查补单
     */
    private void checkUnconsumedOrders(final Activity activity, final CountDownTimer timer) {
        K3Logger.d(K3LogMode.PAY, "checkConsumptionInfo");
        if (fuseResponse == null) {
            return;
        }
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // priceType 0 lists only consumables. Subscriptions are checked separately in
        // checkSubscription.
        req.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                //Obtain the order information.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        try {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            K3Logger.d(K3LogMode.PAY, "checkConsumptionInfo -> 补单信息：" + inAppPurchaseData);
                            final InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
                            if (data.getPurchaseState() == 0) {
                                JSONObject object = new JSONObject();
                                object.put("data", result.getInAppPurchaseDataList().get(i));
                                // The data list and the signature list are paired by index i, so
                                // both lists must have the same order and length. A shorter
                                // signature list throws here; the catch below logs the error and
                                // moves on to the next purchase.
                                object.put("signature", result.getInAppSignature().get(i));
                                fuseResponse.invokeFuseMethod(activity, "orderNoticeWithResult", object, new K3RequestCallback() {
                                    @Override
                                    public void onResponse(K3ResultInfo resultInfo) {
                                        // A code of -1 leaves the purchase unconsumed and any
                                        // retry timer running. Every other code counts as handled:
                                        // the timer is cancelled, the order lock is released and
                                        // the purchase is consumed. This is looser than
                                        // handleChargeCallback, which consumes only on code 0.
                                        if (resultInfo.code == -1) {
                                            return;
                                        }
                                        K3Logger.d(K3LogMode.PAY, "服务端已返回通知结果, " + data.getDeveloperPayload());
                                        if (timer != null) {
                                            // 成功时取消
                                            timer.cancel();
                                            // Unlocks only when a retry timer started this check.
                                            // Checks started at login or by the fallback timer
                                            // never touch orderPending.
                                            orderPending = false;
                                        }
                                        deliverProduct(activity, data.getPurchaseToken());
                                    }
                                });
                            } else {
                                K3Logger.d(K3LogMode.PAY, "订单支付状态 !=0  " + data.getDeveloperPayload());
                            }
                        } catch (Exception e) {
                            K3Logger.d(K3LogMode.PAY, "检查商品发货情况异常 , " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                K3Logger.d(K3LogMode.PAY, "检查商品发货情况失败 , " + e.getMessage());
            }
        });
    }

    private JSONObject queryAdChannelInfo(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = new String[]{context.getPackageName()};
            // The package name is passed as the only selection argument, with no selection string
            // or projection.
            cursor = contentResolver.query(uri, null, null, projection, null);
            if (cursor != null) {
                cursor.moveToFirst();
                String version = null;
                String trackId = null;
                // Column count decides the layout. More than 4 columns means version "2" with
                // trackId in column 4. More than 2 means version "1" with trackId in column 0.
                // Anything else leaves trackId null and returns null.
                if (cursor.getColumnCount() > 4) {
                    version = "2";
                    trackId = cursor.getString(4);
                } else if (cursor.getColumnCount() > 2) {
                    version = "1";
                    trackId = cursor.getString(0);
                }
                if (TextUtils.isEmpty(trackId)) {
                    K3Logger.d(K3LogMode.INIT, "未获取到华为投放广告信息");
                    return null;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("version", version);
                jsonObject.put("trackId", trackId);
                K3Logger.d(K3LogMode.INIT, "init ext_ad : " + jsonObject);
                return jsonObject;
            }
        } catch (Exception e) {
            K3Logger.d(K3LogMode.INIT, "获取华为投放广告信息异常");
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return and exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 处理订阅支付回调
     */
    private void handleSubscribeCallback(final Activity activity, Intent data) {
        K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback");
        if (data == null) {
            K3Logger.d("handleSubChargeCallback. data=null");
            return;
        }
        if (fuseResponse == null) {
            K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback. mFuseResponse=null");
            return;
        }
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        if (purchaseResultInfo == null) {
            K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback. PurchaseResultInfo is null");
            fuseResponse.onPayFinish(-2L, null);
            return;
        }
        int retCode = purchaseResultInfo.getReturnCode();
        String errMsg = purchaseResultInfo.getErrMsg();
        K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback. returnCode：" + retCode + "，errMsg：" + errMsg);
        switch (retCode) {
            case -1: {
                // 支付回调失败
                K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 订阅支付回调失败");
                fuseResponse.onPayFinish(-2L, "订阅支付回调失败");
                break;
            }
            case 60000: {
                // 取消支付
                K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 取消支付");
                fuseResponse.onPayFinish(-2L, "取消支付");
                break;
            }
            case 60051: {
                // 已经拥有该商品，检查是否补单
                K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 您已经拥有该商品");
                K3ToastUtils.showLong(currentActivity, "您已经拥有该商品");
                // 已经拥有该商品，检查订阅是否生效，如果生效，补单。
                checkSubscription(activity);
                break;
            }
            case 0: {
                // 支付成功，通知发货
                try {
                    // Both checks must pass: the subscription must be valid and purchaseState must
                    // be 0.
                    final InAppPurchaseData subData = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());
                    if (subData.isSubValid() && subData.getPurchaseState() == 0) {
                        // 订阅生效
                        K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 订阅支付回调成功，通知发货\ndata=" + purchaseResultInfo.getInAppPurchaseData());
                        // 支付成功，通知服务端发货，等待发货结果，发货成功即可通知游戏结果。
                        // Send the InAppPurchaseData and InAppPurchaseDataSignature to the developer's server.
                        JSONObject object = new JSONObject();
                        object.put("data", purchaseResultInfo.getInAppPurchaseData());
                        object.put("signature", purchaseResultInfo.getInAppDataSignature());
                        fuseResponse.invokeFuseMethod(activity, "orderNoticeWithResult", object, new K3RequestCallback() {
                            @Override
                            public void onResponse(K3ResultInfo resultInfo) {
                                // Subscriptions are never consumed. A server failure here sends no
                                // onPayFinish, and checkSubscription resends the purchase at the
                                // next login.
                                if (resultInfo == null || resultInfo.code != 0) {
                                    K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 发货失败, " + subData.getDeveloperPayload());
                                    // 暂不做处理
                                } else {
                                    K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 发货成功");
                                    fuseResponse.onPayFinish(0L, null);
                                }
                            }
                        });
                    } else {
                        K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> 订阅支付回调成功，但isSubValid=" + subData.isSubValid() + ", purchaseState=" + subData.getPurchaseState());
                        fuseResponse.onPayFinish(-2L, "订阅支付回调成功，但isSubValid=" + subData.isSubValid() + ", purchaseState=" + subData.getPurchaseState());
                    }
                } catch (Exception e) {
                    K3Logger.d("handleSubChargeCallback -> 订阅支付回调成功，但解析异常，" + e.getMessage());
                    e.printStackTrace();
                    fuseResponse.onPayFinish(-2L, "订阅支付回调成功，但解析异常");
                }
                break;
            }
            // Unlisted return codes are logged and reported as a failed payment.
            default: {
                K3Logger.d(K3LogMode.PAY, "handleSubChargeCallback -> returnCode：" + retCode + ", errMsg：" + errMsg);
                fuseResponse.onPayFinish(-2L, errMsg);
                break;
            }
        }
    }

    /**
     * 检查订阅商品
     */
    private void checkSubscription(final Activity activity) {
        K3Logger.d(K3LogMode.PAY, "checkSubInfo");
        if (fuseResponse == null) {
            return;
        }
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // priceType 2 lists subscriptions. Each valid one is sent to the server on every call, so
        // the server must tolerate repeats.
        req.setPriceType(2);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                //Obtain the order information.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // An empty list and a null list both end the check with only a log line.
                    if (result.getInAppPurchaseDataList().size() == 0) {
                        K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 无订阅商品");
                        return;
                    }
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        try {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 已订阅订单：" + inAppPurchaseData);
                            final InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
                            if (data.isSubValid() && data.getPurchaseState() == 0) {
                                JSONObject object = new JSONObject();
                                object.put("data", result.getInAppPurchaseDataList().get(i));
                                object.put("signature", result.getInAppSignature().get(i));
                                K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 请求发货，data：" + result.getInAppPurchaseDataList().get(i));
                                // The server result is only logged. Nothing is consumed or retried
                                // here.
                                fuseResponse.invokeFuseMethod(activity, "orderNoticeWithResult", object, new K3RequestCallback() {
                                    @Override
                                    public void onResponse(K3ResultInfo resultInfo) {
                                        K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 请求发货结果：" + resultInfo.toString());
                                    }
                                });
                            } else {
                                K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 订阅无效，" + data.getDeveloperPayload());
                            }
                        } catch (Exception e) {
                            K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 异常, " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } else {
                    K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 无订阅商品");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                K3Logger.d(K3LogMode.PAY, "checkSubInfo -> 检查订阅商品失败, " + e.getMessage());
            }
        });
    }

    // 社区相关
    private String forumClientId;
    private String forumClientSecret;
    private static boolean forumInited = false;

    private void initForum(Context context) {
        // Needs appId and the forum client id and secret set in init2. It is called only from the
        // HMS init success listener.
        MomentInitParam param = new MomentInitParam(context, appId, forumClientId, forumClientSecret, null);
        PgsInitManager.getInstance().init(param, new PgsInitCallback() {
            @Override
            public void onSuccess(Response response) {
                forumInited = true;
                K3Logger.d("huawei initForum -> onSuccess.");
            }

            @Override
            public void onFailure(Response response) {
                if (response != null) {
                    K3Logger.d("huawei initForum -> onFailure. rtnCode:" + response.getRtnCode() + " msg:" + response.getMsg());
                } else {
                    K3Logger.d("huawei initForum -> onFailure.");
                }
            }
        });
    }

    @Override
    public boolean isForumOpenable(Activity activity) {
        // The forum opens only after forum init succeeded and the player was reported as a
        // real-name adult.
        return forumInited && adultState == 1;
    }

    @Override
    public void openForum(final Activity activity) {
        // The forum page is opened on the main thread, whatever thread openForum is called from.
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 横屏传0，竖屏传1
                int orientation = isLandScape ? 0 : 1;
                OpenForumManager.getInstance().openForumPage(orientation, new OpenForumCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        K3Logger.d("huawei openForumPage onSuccess.");
                    }

                    @Override
                    public void onFailure(Response response) {
                        K3ToastUtils.showLong(currentActivity, "打开社区失败，请联系客服");
                        if (response != null) {
                            K3Logger.d("huawei openForumPage onFailure. rtnCode:" + response.getRtnCode() + " msg:" + response.getMsg());
                        } else {
                            K3Logger.d("huawei openForumPage onFailure.");
                        }
                    }
                });
            }
        });
    }
}
