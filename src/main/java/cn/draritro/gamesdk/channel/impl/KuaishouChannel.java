/*
 * Connects the KwaiSdk to the ChannelBase contract and reports every outcome through the inherited
 * fuseResponse. onApplicationCreate reads appId from manifest metadata and starts SDK init
 * asynchronously. The init listener records its outcome in initSuccess and initMessage.
 * initChannel then registers the account callback and permission delegate. notifyInitResult is
 * called from both the listener and initChannel, and it reports only once both fuseResponse and
 * initMessage are set. login, logoff and pay each store the caller's activity in currentActivity,
 * which the account callback and forwarded lifecycle calls reuse. The user id saved at login later
 * feeds the order parameters, and pay fills KwaiPayInfo from the charge info plus the server's
 * ext_channel_resp object.
 */
package cn.draritro.gamesdk.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.permission.K3PermissionsGrantActivity;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.ChannelBase;

import com.kwai.sdk.KwaiPayResultListener;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.OnExitListener;
import com.kwai.sdk.OnLoginResultListener;
import com.kwai.sdk.OnLogoffResultListener;
import com.kwai.sdk.PermissionRequestDelegate;
import com.kwai.sdk.base.bean.KwaiAppInfo;
import com.kwai.sdk.callback.KwaiSdkCallback;
import com.kwai.sdk.combus.init.KwaiInitListener;
import com.kwai.sdk.subbus.account.login.bean.AccountModel;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 快手SDK
 */
public class KuaishouChannel extends ChannelBase {
    // 初始化状态
    private boolean initSuccess = false;
    /**
     * Stays null until the SDK init listener fires. notifyInitResult treats a non-empty value as
     * the sign that init has finished.
     */
    private String initMessage = null;
    /**
     * Filled in onApplicationCreate. An empty or null value makes initChannel report failure at
     * once. It is also sent as app_id in the order parameters.
     */
    private String appId = null; // 快手应用Id
    /**
     * Set only when login succeeds. Before that it is null, and org.json's put with a null value
     * removes the key, so buildOrderExtParams then sends no game_id.
     */
    private String gameUserId = null; // 快手用户id（登录成功返回）

    // 监听
    private final KwaiSdkCallback sdkCallback = new KwaiSdkCallback() {
        @Override
        public void onPrivacyAgree(boolean b) {
            K3Logger.d(K3LogMode.PAY, "kuaishou onPrivacyAgree");
        }

        // A logout started by the SDK reaches the game as onLogout with code 0, the same code
        // logoff uses. Only the message differs.
        @Override
        public void forceLogout() {
            K3Logger.d(K3LogMode.PAY, "kuaishou forceLogout");
            if (fuseResponse != null) {
                fuseResponse.onLogout(0, "账号登出");
            }
        }

        // Ignored until login, logoff or pay has stored an activity. The account is logged off on
        // that activity's UI thread, and onLogout is sent only if logoff succeeds. A failed logoff
        // reports nothing.
        @Override
        public void switchAccount() {
            if (currentActivity == null) {
                return;
            }
            K3Logger.d(K3LogMode.PAY, "kuaishou switchAccount");
            // 切换账号
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 先注销
                    KwaiSdk.logoff(new OnLogoffResultListener() {
                        @Override
                        public void onSuccess() {
                            K3Logger.d(K3LogMode.NONE, "kuaishou switchAccount -> logoff -> onSuccess");
                            if (fuseResponse != null) {
                                fuseResponse.onLogout(0, "切换账号");
                            }
                        }

                        @Override
                        public void onFail(int i) {
                        }
                    });
                }
            });
        }
    };

    /**
     * Must run before initChannel, because appId is set here. Init finishes later through the
     * listener rather than on return. Tourist login is disabled and the float view is enabled at
     * location 0.
     */
    @Override
    public void onApplicationCreate(Application application) {
        // 建立配置
        KwaiAppInfo appInfo = new KwaiAppInfo();
        appId = MetaDataUtil.getKuaiShouParams(application);
        appInfo.setAppId(appId);
        appInfo.setAppName(K3FileHelper.getAppName(application));
        appInfo.setAllowTourist(false); // 是否允许使用游客登录
        appInfo.setFloatSwitch(true); // 是否显示浮窗
        appInfo.setFloatViewLocation(0); // 浮窗位置
        // 初始化SDK设置
        KwaiSdkInitConfig sdkInitConfig = new KwaiSdkInitConfig();
        sdkInitConfig.setApplication(application)
                .setAppInfo(appInfo)
                .setInitListener(new KwaiInitListener() {
                    // 初始化回调
                    @Override
                    public void onSuccess(String s) {
                        // The flag is set before notifying so that notifyInitResult takes the
                        // success branch. It is also the flag login checks.
                        initSuccess = true;
                        initMessage = "kuaishou init -> onSuccess. channel=" + s;
                        notifyInitResult();
                    }

                    @Override
                    public void onError(String s) {
                        // initSuccess stays false, so failure is reported and any later login call
                        // returns without contacting the SDK.
                        initMessage = "kuaishou init -> onError. msg=" + s;
                        notifyInitResult();
                    }
                });
        // 初始化SDK
        KwaiSdk.init(sdkInitConfig);

        // 闪屏页配置
        KwaiSdk.setSplashActivityName("cn.draritro.gamesdk.WelcomeActivity");
    }

    @Override
    public String getSdkVersion() {
        return "1.2.0.60";
    }

    @Override
    public String getChannelName() {
        return "kuaishou";
    }

    @Override
    public void initChannel(Activity activity, KKKGameInitInfo initInfo, IFuseResponse response) {
        super.initChannel(activity, initInfo, response);
        K3Logger.d(K3LogMode.INIT, "kuaishou init");
        // When the metadata lookup gave no id, failure is reported right away. No callback or
        // permission delegate is registered in that case.
        if (TextUtils.isEmpty(appId)) {
            K3Logger.d(K3LogMode.INIT, "kuaishou init fail. appId is empty");
            if (fuseResponse != null) {
                fuseResponse.onInit(-1L, "初始化失败");
            }
            return;
        }

        // 同意隐私政策
        KwaiSdk.setPrivacyAgree();
        // Without this registration, forceLogout and switchAccount from the SDK would never reach
        // fuseResponse.
        KwaiSdk.setCallback(sdkCallback);
        // Nothing is actually requested here. The current grant state of each permission is
        // checked and handed straight back to the SDK as if a request had completed.
        KwaiSdk.setupPermissionDelegate(new PermissionRequestDelegate() {
            @Override
            public void requestPermission(int requestCode, String[] permissions) {
                if (permissions == null || permissions.length == 0) {
                    return;
                }
                //用户代理申请权限
                int[] grantResults = new int[permissions.length];
                // Each permission is checked on its own, so grantResults lines up index by index
                // with permissions. For example, two permissions where only the first is held give
                // [PERMISSION_GRANTED, PERMISSION_DENIED].
                for (int i = 0; i < permissions.length; i++) {
                    boolean isGranted = K3PermissionsGrantActivity.checkAllPermissionsGranted(currentActivity, new String[]{permissions[i]});
                    grantResults[i] = isGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    K3Logger.d("kuaishou 代理申请权限" + permissions[i] + " isGranted=" + isGranted);
                }
                KwaiSdk.onRequestPermissionsResult(currentActivity, requestCode, permissions, grantResults);
            }
        });

        // This covers an SDK init that completed before initChannel. If init has not finished,
        // initMessage is still null, nothing is sent here, and the listener reports later.
        notifyInitResult();
    }

    // 通知初始化结果
    private void notifyInitResult() {
        // Both conditions are needed: the response to notify, and a finished init as shown by the
        // message being set.
        if (fuseResponse != null && !TextUtils.isEmpty(initMessage)) {
            K3Logger.d(K3LogMode.INIT, initMessage);
            if (initSuccess) {
                fuseResponse.onInit(0L, "初始化成功");
            } else {
                fuseResponse.onInit(-1L, "初始化失败");
            }
        }
    }

    @Override
    public void login(Activity activity, LoginInfo loginInfo) {
        // Stored so that sdkCallback, onNewIntent and onConfigurationChanged have an activity to
        // use.
        currentActivity = activity;
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "kuaishou login");
        // Returns without any onLogin callback, so the caller gets no result while init has failed
        // or is still pending.
        if (!initSuccess) {
            K3Logger.d(K3LogMode.LOGIN_REGISTER, "kuaishou login -> 未初始化成功，不能登录");
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KwaiSdk.login(new OnLoginResultListener() {
                    @Override
                    public void onSuccess(AccountModel accountModel) {
                        // A success callback without an account model is reported as a login
                        // failure with code -1.
                        if (accountModel != null) {
                            // The float view is shown only after a login that yields an account.
                            KwaiSdk.showFloatView();
                            K3Logger.d(K3LogMode.LOGIN_REGISTER, "kuaishou login -> onSuccess");
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The user id is kept for the game_id of later orders. The token
                                // is only forwarded in the login result.
                                gameUserId = accountModel.getSdkUserId();
                                jsonObject.put("game_id", gameUserId);
                                jsonObject.put("game_token", accountModel.getSdkToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (fuseResponse != null) {
                                // The game_id and game_token JSON is passed to the caller wrapped
                                // in ChannelLoginResult.
                                fuseResponse.onLogin(0, "渠道登录成功", new ChannelLoginResult(jsonObject), null);
                            }
                        } else {
                            K3Logger.d(K3LogMode.LOGIN_REGISTER, "kuaishou login -> onSuccess. but accountModel is null");
                            if (fuseResponse != null) {
                                fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        K3Logger.e(K3LogMode.LOGIN_REGISTER, "kuaishou login -> onFail. errorCode=" + errorCode);
                        if (fuseResponse != null) {
                            fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void logoff(Activity activity) {
        K3Logger.d(K3LogMode.NONE, "kuaishou reLogin");
        currentActivity = activity;
        // Unlike login, the SDK call is scheduled through K3MainThreadExecutor rather than the
        // stored activity's runOnUiThread.
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                KwaiSdk.logoff(new OnLogoffResultListener() {
                    @Override
                    public void onSuccess() {
                        K3Logger.d(K3LogMode.NONE, "kuaishou logoff -> onSuccess");
                        if (fuseResponse != null) {
                            fuseResponse.onLogout(0, "注销账号");
                        }
                    }

                    @Override
                    public void onFail(int i) {
                        // A failed logoff is only logged, and no onLogout is sent.
                        K3Logger.d(K3LogMode.NONE, "kuaishou logoff -> onFail");
                    }
                });
            }
        });
    }

    /**
     * Builds the channel fields for the server-side order. Any exception, including a null
     * sdkChargeInfo, is caught, and the method returns null.
     */
    @Override
    public OrderExtParams buildOrderExtParams(Activity activity, KKKGameChargeInfo sdkChargeInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", appId);
            // The channel value comes from the SDK at call time rather than from stored state.
            jsonObject.put("channel_id", KwaiSdk.getChannel());
            jsonObject.put("game_id", gameUserId);
            jsonObject.put("role_id", sdkChargeInfo.getRoleId());
            jsonObject.put("role_name", sdkChargeInfo.getRoleName());
            jsonObject.put("role_level", sdkChargeInfo.getRoleLevel());
            jsonObject.put("server_id", sdkChargeInfo.getServerId());
            jsonObject.put("server_name", sdkChargeInfo.getServerName());
            jsonObject.put("product_id", sdkChargeInfo.getProductIdCp());
            jsonObject.put("product_name", sdkChargeInfo.getProductName());
            jsonObject.put("product_desc", sdkChargeInfo.getDes());
            jsonObject.put("money", sdkChargeInfo.getAmount());
            return new OrderExtParams(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void pay(Activity activity, KKKGameChargeInfo sdkChargeInfo, final JSONObject orderResponse) {
        K3Logger.d(K3LogMode.PAY, "kuaishou charge");
        currentActivity = activity;
        // Both the charge info and the server order response are required. Otherwise the method
        // returns without calling onPayFinish.
        if (sdkChargeInfo == null || orderResponse == null) {
            K3Logger.d(K3LogMode.PAY, "kuaishou charge. sdkChargeInfo or orderResponse is null");
            return;
        }

        String orderId = "";
        String notifyUrl = "";
        String currencyType = "";
        String extension = "";
        String userIp = "";
        String sign = "";
        // 透传参数
        try {
            // When ext_channel_resp is absent, all six fields stay empty strings and payment is
            // still attempted with them.
            if (orderResponse.has("ext_channel_resp")) {
                // If ext_channel_resp is not a JSON object, or a field read throws, the exception
                // is caught. Fields read before that point keep their values and the rest stay
                // empty.
                JSONObject extChannelRespJson = orderResponse.getJSONObject("ext_channel_resp");
                if (extChannelRespJson.has("order_id")) {
                    orderId = extChannelRespJson.getString("order_id");
                }
                if (extChannelRespJson.has("notify_url")) {
                    notifyUrl = extChannelRespJson.getString("notify_url");
                }
                if (extChannelRespJson.has("currency_type")) {
                    currencyType = extChannelRespJson.getString("currency_type");
                }
                if (extChannelRespJson.has("extension")) {
                    extension = extChannelRespJson.getString("extension");
                }
                if (extChannelRespJson.has("user_ip")) {
                    userIp = extChannelRespJson.getString("user_ip");
                }
                if (extChannelRespJson.has("sign")) {
                    sign = extChannelRespJson.getString("sign");
                }
            } else {
                K3Logger.d(K3LogMode.PAY, "kuaishou 下单返回ext_channel_resp字段为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            K3Logger.d(K3LogMode.PAY, "kuaishou 下单返回json结构异常");
        }

        // 支付信息
        final KwaiPayInfo payInfo = new KwaiPayInfo();
        payInfo.roleId = sdkChargeInfo.getRoleId();
        payInfo.roleName = sdkChargeInfo.getRoleName();
        payInfo.roleLevel = sdkChargeInfo.getRoleLevel();
        payInfo.serverId = sdkChargeInfo.getServerId();
        payInfo.serverName = sdkChargeInfo.getServerName();
        payInfo.productId = sdkChargeInfo.getProductIdCp();
        payInfo.productName = sdkChargeInfo.getProductName();
        // Always one unit, so price carries the whole charge amount.
        payInfo.productNum = 1;
        payInfo.productDesc = sdkChargeInfo.getDes();
        payInfo.price = sdkChargeInfo.getAmount();
        payInfo.currencyType = currencyType; // 从下单接口返回的 ext_channel_resp
        // An empty coupon id is always sent.
        payInfo.couponId = ""; // 优惠券ID
        payInfo.notifyUrl = notifyUrl; // 服务端下单返回的 ext_channel_resp 中的 notify_url（cp回调地址）
        payInfo.userIp = userIp; // 用户IP，取自服务端下单返回的 ext_channel_resp
        payInfo.extension = extension; // 透传字段，取自服务端下单返回的 ext_channel_resp
        payInfo.orderId = orderId; // 服务端下单返回的 ext_channel_resp 中的 order_id（cp订单号）
        payInfo.sign = sign; // 服务端下单返回的 ext_channel_resp 中的 sign（签名）

        // The full payment info is written to the pay log, including orderId and sign.
        K3Logger.d(K3LogMode.PAY,
                "kuaishou charge. roleId=" + payInfo.roleId + ", roleName=" + payInfo.roleName + ", roleLevel=" + payInfo.roleLevel
                + ", serverId=" + payInfo.serverId + ", serverName=" + payInfo.serverName + ", productId=" + payInfo.productId
                + ", productName=" + payInfo.productName + ", productNum=" + payInfo.productNum + ", productDesc=" + payInfo.productDesc
                + ", price=" + payInfo.price + ", currencyType=" + payInfo.currencyType + ", notifyUrl=" + payInfo.notifyUrl
                + ", userIp=" + payInfo.userIp + ", extension=" + payInfo.extension + ", orderId=" + payInfo.orderId + ", sign=" + payInfo.sign
                + ", couponId=" + payInfo.couponId);
        // 发起支付
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Failure is reported as onPayFinish(-2) and success as onPayFinish(0). No payload
                // is passed in either case.
                KwaiSdk.pay(payInfo, new KwaiPayResultListener() {
                    @Override
                    public void onPayFailed(DataFailed dataFailed) {
                        // If dataFailed is null, code stays null and the log line ends with the
                        // text null.
                        String code = null;
                        if (dataFailed != null) {
                            code = "errcode=" + dataFailed.errcode + " msg=" + dataFailed.msg;
                        }
                        K3Logger.d(K3LogMode.PAY, "kuaishou pay -> onPayFailed. " + code);
                        if (fuseResponse != null) {
                            fuseResponse.onPayFinish(-2L, null);
                        }
                    }

                    @Override
                    public void onPaySucceed(DataSucceed dataSucceed) {
                        K3Logger.d(K3LogMode.PAY, "kuaishou pay -> onPaySucceed");
                        if (fuseResponse != null) {
                            fuseResponse.onPayFinish(0L, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Tells the caller that exit goes through the SDK, handled by exit below.
     */
    @Override
    public boolean isExitSupported() {
        return true;
    }

    /**
     * Returns true at once, before the user chooses. Confirming in the SDK exit flow sends
     * onExit(0). Cancelling sends nothing.
     */
    @Override
    public boolean exit(Activity activity) {
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 调用退出游戏接口
                KwaiSdk.exitApp(new OnExitListener() {
                    @Override
                    public void onExit() {
                        if (fuseResponse != null) {
                            fuseResponse.onExit(0, "退出游戏");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        return true;
    }

    /**
     * Role enter, create and level-up events are not passed to the SDK.
     */
    @Override
    public void onRoleEnter(Activity activity, KKKGameRoleData roleData) {
    }

    @Override
    public void onRoleCreate(Activity activity, KKKGameRoleData roleData) {

    }

    @Override
    public void onRoleLevelUp(Activity activity, KKKGameRoleData roleData) {

    }

    // ***************************************** 渠道额外转发相关方法
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded unchanged so the SDK can finish flows it started.
        KwaiSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Uses the activity stored by login, logoff or pay. It is null if none of these has run
        // yet.
        KwaiSdk.onNewIntent(currentActivity, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // As with onNewIntent, this passes the stored activity, not one supplied by the caller.
        KwaiSdk.onConfigurationChanged(currentActivity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] grantResultsRef) {
        // Converts the boxed Integer array into the int array the SDK expects. A null array is
        // passed through as null.
        int[] grantResults = null;
        if (grantResultsRef != null) {
            grantResults = new int[grantResultsRef.length];
            for (int i = 0; i < grantResultsRef.length; i++) {
                // Unboxing a null element would throw a NullPointerException here.
                grantResults[i] = grantResultsRef[i];
            }
        }
        KwaiSdk.onRequestPermissionsResult(currentActivity, requestCode, permissions, grantResults);
    }
}
