/*
 * Forwards a channel's extended request to the server's realname call. FuseHttpClient adds its
 * common fields into the params object itself before sending, and the callback gets the answer on
 * the main thread.
 */
package cn.draritro.gamesdk.fuse.callback;

import android.app.Activity;

import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.gamesdk.fuse.http.FuseHttpClient;

import org.json.JSONObject;

/**
 * Runs a channel's extended fuse request: the fuse real-name check.
 */
public class ExtendHandler {
    private static ExtendHandler instance;

    public static synchronized ExtendHandler getInstance() {
        if (instance == null) {
            instance = new ExtendHandler();
        }
        return instance;
    }

    public void execute(Activity activity, JSONObject params, K3RequestCallback callback) {
        FuseHttpClient.requestRealName(activity, params, callback);
    }
}
