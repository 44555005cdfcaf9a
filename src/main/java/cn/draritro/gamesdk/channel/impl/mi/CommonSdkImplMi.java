/*
 * Adapts the MiCommplatform game SDK to the ChannelBase contract. initApplication builds a
 * MiAppInfo from manifest metadata and starts the platform. init later reports success or failure
 * depending only on whether that MiAppInfo was built, so initApplication must run first. Login,
 * payment and exit are forwarded to MiCommplatform, and their asynchronous listeners turn platform
 * result codes into callbacks on the inherited fuseResponse: 0 means success and a negative value
 * means failure. Every callback null-checks fuseResponse, and most calls also store the inherited
 * activity field.
 */
package cn.draritro.gamesdk.channel.impl.mi;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.channel.ChannelBase;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSdkImplMi extends ChannelBase {
     /**
      * Built only by initApplication, and only when the metadata gives exactly two entries;
      * otherwise it stays null, init reports that as failure, and login reads the app id from it.
      */
     private MiAppInfo appInfo = null;

    @Override
    public void initApplication(Application application) {
        // Expected as {appId, appKey}; a null or differently sized array skips platform init
        // entirely and only logs.
        String[] app = MetaDataUtil.getAppIdAppKey(application);
        if (app != null && app.length == 2) {
            appInfo = new MiAppInfo();
            appInfo.setAppId(app[0]);
            appInfo.setAppKey(app[1]);
            K3Logger.e(K3LogMode.INIT, "mi initApplication. appid="
                    + appInfo.getAppId());
            // Both listener methods only log, so the outcome of this asynchronous platform init is
            // not forwarded to the fuse layer.
            MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {
                @Override
                public void finishInitProcess(List<String> loginMethod, int code) {
                    K3Logger.d(K3LogMode.INIT, "mi initApplication finishInitProcess");
                }

                @Override
                public void onMiSplashEnd() {
                    K3Logger.d(K3LogMode.INIT, "mi initApplication onMiSplashEnd");
                }
            });
        } else {
            K3Logger.e(K3LogMode.INIT, "mi initApplication. data is empty");
        }
    }

    @Override
    public String getSdkVersion() {
        return "3.2.8.1";
    }

    @Override
    public String getChannelName() {
        return "mi";
    }

    @Override
    public void init(Activity activity, KKKGameInitInfo gameInitInfo, IFuseResponse response) {
        K3Logger.d(K3LogMode.INIT, "mi init");
        super.init(activity, gameInitInfo, response);
        // The reported result depends only on whether initApplication built appInfo, not on the
        // platform's own init outcome.
        if (appInfo != null) {
            if (fuseResponse != null) fuseResponse.onInit(0L, "初始化成功");
        } else {
            if (fuseResponse != null) fuseResponse.onInit(-1, "初始化失败");
        }
        // Called whether or not appInfo exists, after the init result has already been reported.
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    @Override
    public void login(Activity activity, LoginInfo loginInfo) {
        this.activity = activity;
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "mi login");
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                K3Logger.d(K3LogMode.LOGIN_REGISTER, "mi finishLoginProcess code : " + code);
                // A null account is treated as a failure whatever the code is.
                if (miAccountInfo != null) {
                    // 0 为登录成功
                    if (code != 0) {
                        if (fuseResponse != null) fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
                    } else {
                        // Payload for the fuse layer: app id, session id, uid and a fixed api
                        // version of 2, wrapped in a ChannelLoginResult.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            K3Logger.d("uid : " + miAccountInfo.getUid());
                            jsonObject.put("appid", appInfo.getAppId());
                            jsonObject.put("session", miAccountInfo.getSessionId());
                            jsonObject.put("uid", miAccountInfo.getUid());
                            jsonObject.put("platform_api_version", 2);
                            ChannelLoginResult channelLoginResult = new ChannelLoginResult(jsonObject);
                            // uid is turned into a string by concatenation, e.g. uid 12345 gives
                            // userId "12345".
                            channelLoginResult.userId = miAccountInfo.getUid() + "";
                            channelLoginResult.userName = miAccountInfo.getNikename();
                            if (fuseResponse != null) fuseResponse.onLogin(0L, "渠道登录成功", channelLoginResult, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    K3Logger.d(K3LogMode.LOGIN_REGISTER, "mi login fail. miAccountInfo is null");
                    if (fuseResponse != null) fuseResponse.onLogin(-1L, "渠道登录失败", null, null);
                }
            }
        });
    }

    @Override
    public void pay(Activity activity, KKKGameChargeInfo info, JSONObject chargeResult) {
        this.activity = activity;
        K3Logger.d(K3LogMode.PAY, "mi charge");
        final MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(info.getOrderId());
        // cpUserInfo is left unset when the callback info is null or empty.
        if (!TextUtils.isEmpty(info.getCallBackInfo())) {
            miBuyInfo.setCpUserInfo(info.getCallBackInfo());
        }
        // The charge amount is scaled down by 100 before it is handed over, e.g. 600 becomes 6.
        miBuyInfo.setAmount(info.getAmount() / 100);
        try {
            MiCommplatform.getInstance().miUniPay(this.activity, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    K3Logger.d(K3LogMode.PAY, "mi charge -> finishPayProcess. code=" + code);
                    // Only code 0 reports success; both listed failure codes and every other code
                    // report -2, differing only in the message text.
                    switch (code) {
                        // 支付成功
                        case 0:
                            if (fuseResponse != null) fuseResponse.onPayFinish(0L, null);
                            break;
                        // 支付取消
                        case -18004:
                            K3Logger.d("取消购买");
                            if (fuseResponse != null) fuseResponse.onPayFinish(-2L, "取消购买");
                            break;
                        // 支付失败
                        case -18003:
                            K3Logger.d("购买失败");
                            if (fuseResponse != null) fuseResponse.onPayFinish(-2L, "购买失败");
                            break;
                        default:
                            if (fuseResponse != null) fuseResponse.onPayFinish(-2L, "购买失败");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            K3Logger.d(K3LogMode.PAY, "mi charge exception. " + e.getMessage());
        }
    }

    @Override
    public void roleLogin(Activity activity, KKKGameRoleData data) {
        submitRoleData(activity, data);
    }

    @Override
    public void roleCreate(Activity activity, KKKGameRoleData data) {
        submitRoleData(activity, data);
    }

    @Override
    public void roleUpdate(Activity activity, KKKGameRoleData data) {
        submitRoleData(activity, data);
    }

    /**
     * Shared by roleLogin, roleCreate and roleUpdate, so all three submit the same mapping; the
     * party fields fill the platform's zone slots, not the server fields.
     */
    private void submitRoleData(Activity activity, KKKGameRoleData data) {
        RoleData roleData = new RoleData();
        roleData.setLevel(data.getRoleLevel());// 用户角色等级
        roleData.setRoleId(data.getRoleId());// 角色ID
        roleData.setRoleName(data.getRoleName());// 角色名字
        roleData.setServerId(data.getServerId());// 服务器ID
        roleData.setServerName(data.getServerName());// 服务器名字
        roleData.setZoneId(data.getPartyId());// 帮派ID
        roleData.setZoneName(data.getPartyName());// 帮派名字
        MiCommplatform.getInstance().submitRoleData(activity, roleData);
    }

    @Override
    public boolean isExitSupported() {
        return true;
    }

    @Override
    public boolean exit(Activity activity) {
        // The result arrives asynchronously; only code 10001 produces an onExit callback, and any
        // other code is ignored without telling the fuse layer.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                switch (code) {
                    case 10001:
                        if (fuseResponse != null) fuseResponse.onExit(0L, "游戏退出");
                        break;
                }
            }
        });
        // Returns true straight away, before the listener has fired.
        return true;
    }

    @Override
    public void onDestroy(Activity activity) {
        this.activity = activity;
        MiCommplatform.getInstance().onMainActivityDestory();
    }

}
