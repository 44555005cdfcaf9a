package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.inter.IFuseResponse;

import org.json.JSONObject;

/**
 * A channel: a store's own sign-in and billing SDK. The channels come from different versions and name
 * some steps differently; SdkManager calls the first name of each step, and each default body here hands
 * on to the next name, so every channel's own override is reached. The last name does the base work.
 */
public abstract class ChannelBase {
    protected Activity currentActivity;
    protected Activity activity;
    protected IFuseResponse fuseResponse;

    public abstract String getSdkVersion();

    public abstract String getChannelName();

    public abstract void login(Activity activity, LoginInfo loginInfo);

    public abstract void pay(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject orderResult);

    // at attachBaseContext
    public void loadAgConnectConfig(Application application, Context context) {
    }

    // at Application.onCreate
    public void setApplication(Application application) {
        onApplicationCreate(application);
    }

    public void onApplicationCreate(Application application) {
        initApplication(application);
    }

    public void initApplication(Application application) {
    }

    // init
    public void init2(Activity activity, KKKGameInitInfo initInfo, IFuseResponse response) {
        initChannel(activity, initInfo, response);
    }

    public void initChannel(Activity activity, KKKGameInitInfo initInfo, IFuseResponse response) {
        init(activity, initInfo, response);
    }

    public void init(Activity activity, KKKGameInitInfo initInfo, IFuseResponse response) {
        this.currentActivity = activity;
        this.activity = activity;
        this.fuseResponse = response;
    }

    // switch account
    public void switchAccount(Activity activity) {
        logoff(activity);
    }

    public void logoff(Activity activity) {
        logout(activity);
    }

    /** A channel without its own switch: the SDK's login ends here. */
    public void logout(Activity activity) {
        if (fuseResponse != null) {
            fuseResponse.onLogout(0L, "切换账号");
        }
    }

    // order extras; null when the channel has none
    public OrderExtParams prepareOrder(Activity activity, KKKGameChargeInfo chargeInfo) {
        return buildOrderExtParams(activity, chargeInfo);
    }

    public OrderExtParams buildOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo) {
        return null;
    }

    // has own exit
    public boolean isExitConfirmRequired() {
        return isExitSupported();
    }

    public boolean isExitSupported() {
        return false;
    }

    // runs own exit; false when the channel has none
    public boolean isBackPressHandled(Activity activity) {
        return exit(activity);
    }

    public boolean exit(Activity activity) {
        return false;
    }

    // role entered
    public void submitRoleLogin(Activity activity, KKKGameRoleData data) {
        onRoleEnter(activity, data);
    }

    public void onRoleEnter(Activity activity, KKKGameRoleData data) {
        roleLogin(activity, data);
    }

    public void roleLogin(Activity activity, KKKGameRoleData data) {
    }

    // role created
    public void submitCreateRole(Activity activity, KKKGameRoleData data) {
        onRoleCreate(activity, data);
    }

    public void onRoleCreate(Activity activity, KKKGameRoleData data) {
        roleCreate(activity, data);
    }

    public void roleCreate(Activity activity, KKKGameRoleData data) {
    }

    // role level
    public void onRoleUpdate(Activity activity, KKKGameRoleData data) {
        onRoleLevelUp(activity, data);
    }

    public void onRoleLevelUp(Activity activity, KKKGameRoleData data) {
        roleUpdate(activity, data);
    }

    public void roleUpdate(Activity activity, KKKGameRoleData data) {
    }

    // activity destroyed
    public void onActivityDestroy(Activity activity) {
        onDestroy(activity);
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, Integer[] grantResults) {
    }

    public void showBuoy(Activity activity) {
    }

    public void hideBuoy(Activity activity) {
    }

    public boolean isForumOpenable(Activity activity) {
        return false;
    }

    public void openForum(Activity activity) {
    }
}
