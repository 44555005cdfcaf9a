/*
 * Receives the channel's results through IFuseResponse and turns them into CallbackDispatcher
 * notifications for the game. A successful channel login is stored in LoginStateManager and then
 * checked through the fuse login, started at once or, when fuse init has not finished, parked in
 * CallbackDispatcher. SdkManager.reLogin sets reLoginRequested, and onLogout reads it to tell a
 * logout the game asked for apart from one the channel started.
 */
package cn.draritro.gamesdk.framework;

import android.app.Activity;

import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.LoginInfo;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.base.inter.IFuseResponse;
import cn.draritro.gamesdk.base.inter.IResponse;
import cn.draritro.gamesdk.fuse.LoginStateManager;
import cn.draritro.gamesdk.fuse.callback.CallbackDispatcher;
import cn.draritro.gamesdk.fuse.callback.FuseHelper;
import cn.draritro.gamesdk.fuse.callback.InitManager;

import org.json.JSONObject;

/**
 * The SDK's answer to its channel: turns channel results into fuse work and game callbacks.
 */
public class FuseResponse implements IFuseResponse {
    /** Set when the game asked for reLogin, so the channel's next logout is its answer. */
    boolean reLoginRequested = false;

    @Override
    public void onInit(long code, String msg) {
        // Code 0 reports success; any other code is passed on as a finished init carrying the
        // message.
        if (code == 0) {
            CallbackDispatcher.getInstance().notifyInitSuccess(msg);
        } else {
            CallbackDispatcher.getInstance().notifyInitFinish(msg);
        }
    }

    @Override
    public void onLogin(long code, String msg, ChannelLoginResult result, final IResponse response) {
        // A null result counts as a failure even with code 0; the long code is narrowed to int for
        // the game.
        if (code != 0 || result == null) {
            CallbackDispatcher.getInstance().notifyLoginFailure((int) code);
            return;
        }
        LoginInfo info = new LoginInfo();
        info.channelResult = result;
        info.channelResponse = response;
        LoginStateManager.getInstance().setLoginInfo(info);
        IChannelLogin callback = new IChannelLogin() {
            @Override
            public void onSuccess(CommonBackLoginInfo login) {
                CallbackDispatcher.getInstance().notifyLogin(0, login.toJson());
                if (response != null) {
                    // The channel's own response receives the login as a JSONObject; toJsonObject
                    // turns unparsable text into an empty object instead of throwing.
                    response.onResponse(0, "登录成功", toJsonObject(login.toJson()));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                CallbackDispatcher.getInstance().notifyLoginFailure(code);
            }
        };
        // Before fuse init finishes, the callback is only handed to CallbackDispatcher and the
        // fuse login is not started here.
        if (InitManager.getInstance().isInitFinished()) {
            LoginStateManager.getInstance().loginWithChannel(info, callback);
        } else {
            CallbackDispatcher.getInstance().setLoginChannel(callback);
        }
    }

    private static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void onLogout(long code, String msg) {
        LoginStateManager.getInstance().logout();
        // With the base ChannelBase chain, reLogin reaches here through logout with code 0, so the
        // game gets notifyRelogin with code 0. The flag is cleared first so a later logout the
        // channel starts itself goes to notifyLogout.
        if (reLoginRequested) {
            reLoginRequested = false;
            CallbackDispatcher.getInstance().notifyRelogin((int) code, msg);
        } else {
            CallbackDispatcher.getInstance().notifyLogout(code, msg);
        }
    }

    @Override
    public void onPayFinish(long code, String msg) {
        CallbackDispatcher.getInstance().notifyCharge(code, msg);
    }

    @Override
    public void onExit(long code, String msg) {
        CallbackDispatcher.getInstance().notifyExitView(code, msg);
    }

    @Override
    public void invokeFuseMethod(Activity activity, String method, Object arg, K3RequestCallback callback) {
        FuseHelper.getInstance().invokeFuseMethod(activity, method, arg, callback);
    }
}
