/*
 * Holds the login state of one process and turns a channel's login result into an SDK login. setup
 * must run first: it stores the application context, channel name and ad attribution that
 * loginWithChannel sends through FuseHttpClient.login. A successful answer fills the shared
 * CommonBackLoginInfo singleton, whose userId FuseHttpClient then adds to each later request, and
 * marks the player logged in; the callback runs on the main thread.
 */
package cn.draritro.gamesdk.fuse;

import android.content.Context;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.fuse.http.FuseHttpClient;

import org.json.JSONObject;

/**
 * The login state: a channel's login is checked with the fuse server, whose answer fills CommonBackLoginInfo.
 */
public class LoginStateManager {
    private static LoginStateManager instance;

    private Context context;
    private String channelName;
    private JSONObject extAd;
    private LoginInfo loginInfo;
    private boolean loggedIn = false;

    public static synchronized LoginStateManager getInstance() {
        if (instance == null) {
            instance = new LoginStateManager();
        }
        return instance;
    }

    /** Where logins are checked: the application, the channel's name and its ad attribution. */
    public void setup(Context context, String channelName, JSONObject extAd) {
        // Keeping the application context avoids holding an Activity; a null context throws here.
        this.context = context.getApplicationContext();
        this.channelName = channelName;
        this.extAd = extAd;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Only the flag is cleared; loginInfo and CommonBackLoginInfo keep their values.
     */
    public void logout() {
        loggedIn = false;
    }

    public void loginWithChannel(LoginInfo info, final IChannelLogin callback) {
        // info and its channelResult must not be null; the channel data is sent as channel_data.
        FuseHttpClient.login(context, channelName, info.channelResult.data, extAd, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // Any non-zero server code is passed on with the server's own message, and the
                // login state is left as it was.
                if (resultInfo.code != 0) {
                    K3Logger.e(K3LogMode.LOGIN_REGISTER, "fuse login refused: " + resultInfo);
                    callback.onFailure(resultInfo.code, resultInfo.msg);
                    return;
                }
                try {
                    JSONObject data = new JSONObject(resultInfo.data);
                    CommonBackLoginInfo login = CommonBackLoginInfo.getInstance();
                    login.statusCode = 0;
                    // user_id is the one required field: getString throws when it is absent, which
                    // lands in the catch below. The other fields use opt getters, so missing ones
                    // become empty strings or 0.
                    login.userId = data.getString("user_id");
                    login.cpUserId = data.optString("cp_user_id");
                    login.timestamp = data.optString("timestamp");
                    login.guid = data.optString("guid");
                    login.newSign = data.optString("sign");
                    login.isBindPhone = data.optInt("is_bind_phone");
                    // These two default to null instead of an empty string when absent.
                    login.cpExt = data.optString("cp_ext", null);
                    login.extChannelResp = data.optString("ext_channel_resp", null);
                    login.loginRealNameCfgMode = data.optInt("real_name_mode");
                    login.loginRealNameCfgShowCount = data.optInt("real_name_show_count");
                    login.ext = data.optString("ext");
                    login.isSkipRealname = data.optInt("is_skip_realname");
                    login.age = data.optInt("age");
                    loggedIn = true;
                    callback.onSuccess(login);
                } catch (Exception e) {
                    K3Logger.e(K3LogMode.LOGIN_REGISTER, "fuse login answer unreadable: " + e.getMessage());
                    callback.onFailure(-1, "登录数据异常");
                }
            }
        });
    }
}
