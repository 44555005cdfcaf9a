package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.gamesdk.base.entity.ChannelLoginResult;

/**
 * How a channel reports its results back to the SDK (code 0 is success).
 */
public interface IFuseResponse {
    void onInit(long code, String msg);

    void onLogin(long code, String msg, ChannelLoginResult result, IResponse response);

    void onLogout(long code, String msg);

    void onPayFinish(long code, String msg);

    void onExit(long code, String msg);

    void invokeFuseMethod(Activity activity, String method, Object arg, K3RequestCallback callback);
}
