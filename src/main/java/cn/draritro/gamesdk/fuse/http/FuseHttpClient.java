/*
 * Sends every request to the server through post: the public methods build a JSON body, post adds
 * the common fields and resolves the URL through HostFuse, then a K3ThreadManager thread runs
 * request, which calls postJson and turns the answer into a K3ResultInfo. The result is handed to
 * K3MainThreadExecutor so callbacks run on the main thread. No state is kept here; the one shared
 * input is CommonBackLoginInfo, whose userId goes into each body.
 */
package cn.draritro.gamesdk.fuse.http;

import android.app.Activity;
import android.content.Context;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.msa.K3MsaHandler;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.thread.K3ThreadManager;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.entity.KKKGameUserInfo;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fuse server's calls. Each is a JSON POST on a background thread; the answer {code, msg, data} comes
 * back on the main thread as a K3ResultInfo (code -1 when the server could not be reached).
 */
public class FuseHttpClient {

    public static void init(Context context, K3RequestCallback callback) {
        // The init body carries only the common fields added by post.
        post(context, "init", new JSONObject(), callback);
    }

    public static void login(Context context, String channelName, JSONObject channelData, JSONObject extAd, K3RequestCallback callback) {
        JSONObject body = new JSONObject();
        // On Android, JSONObject.put with a null value removes the key, so null arguments are left
        // out of the body rather than sent as null.
        put(body, "channel_name", channelName);
        put(body, "channel_data", channelData);
        put(body, "ext_ad", extAd);
        post(context, "login", body, callback);
    }

    public static void checkUser(Context context, KKKGameUserInfo userInfo, K3RequestCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "check_user_id", userInfo.getUserId());
        put(body, "sign", userInfo.getSign());
        post(context, "user/check", body, callback);
    }

    public static void order(Context context, KKKGameChargeInfo info, JSONObject extParams, K3RequestCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "cp_order_id", info.getOrderId());
        put(body, "amount", info.getAmount());
        put(body, "product_id", info.getProductId());
        put(body, "product_name", info.getProductName());
        put(body, "server_id", info.getServerId());
        put(body, "role_id", info.getRoleId());
        put(body, "role_name", info.getRoleName());
        put(body, "callback_info", info.getCallBackInfo());
        put(body, "notify_url", info.getChannelNotifyUrl());
        put(body, "ext_params", extParams);
        post(context, "order", body, callback);
    }

    public static void orderNoticeWithResult(Activity activity, JSONObject purchase, K3RequestCallback callback) {
        // The purchase object is the body itself, so post writes the common fields into the
        // caller's object.
        post(activity, "order/notice", purchase, callback);
    }

    public static void orderNotice(Activity activity, String channelName, String channelNotifyUrl, JSONObject channelParams, K3RequestCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "channel_name", channelName);
        put(body, "channel_notify_url", channelNotifyUrl);
        put(body, "data", channelParams);
        post(activity, "order/notice", body, callback);
    }

    public static void checkOrderStatus(Activity activity, String orderId, K3RequestCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "order_id", orderId);
        post(activity, "order/status", body, callback);
    }

    public static void queryYsdkBalance(Activity activity, JSONObject params, K3RequestCallback callback) {
        // As with orderNoticeWithResult, the caller's params object gets the common fields added
        // to it.
        post(activity, "ysdk/balance", params, callback);
    }

    public static void requestGmUrl(Context context, KKKGameRoleData role, K3RequestCallback callback) {
        JSONObject body = new JSONObject();
        put(body, "role_id", role.getRoleId());
        put(body, "role_name", role.getRoleName());
        put(body, "server_id", role.getServerId());
        put(body, "server_name", role.getServerName());
        post(context, "gm/url", body, callback);
    }

    public static void requestRealName(Context context, JSONObject params, K3RequestCallback callback) {
        post(context, "realname", params, callback);
    }

    /**
     * Swallows JSONException, which Android's put throws for a null key or a NaN or infinite
     * number; the key is then missing from the body but the request still goes out.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Adds the common fields (the game's ids, channel, device id and user) and sends the request. */
    private static void post(Context context, String path, JSONObject body, final K3RequestCallback callback) {
        // Only the application context reaches the background thread, so no Activity is held while
        // the request runs.
        final Context appContext = context.getApplicationContext();
        put(body, "package_id", MetaDataUtil.getPackageId(appContext));
        put(body, "deploy_id", MetaDataUtil.getDeployId(appContext));
        put(body, "channel", MetaDataUtil.getChannelName(appContext));
        put(body, "oaid", K3MsaHandler.getOaid());
        // Read at send time, so requests made after loginWithChannel carry the new user id; a null
        // userId leaves the key out.
        put(body, "user_id", CommonBackLoginInfo.getInstance().userId);
        // getUrl rebuilds the base on each call and also refreshes HostFuse.BASIC_URL_YINSI as a
        // side effect.
        final String url = HostFuse.getUrl(appContext, path);
        // The body is serialised on the calling thread, so changes made to the object after post
        // returns do not reach the request.
        final String text = body.toString();
        K3ThreadManager.get().execute(new Runnable() {
            @Override
            public void run() {
                final K3ResultInfo result = request(url, text);
                K3Logger.d("fuse " + url + " -> " + result);
                // With a null callback the request is still sent and its result only logged.
                if (callback != null) {
                    K3MainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        });
    }

    private static K3ResultInfo request(String url, String body) {
        try {
            JSONObject json = new JSONObject(postJson(url, body));
            Object data = json.opt("data");
            // Example: {"code":0,"msg":"ok","data":{"id":1}} gives code 0, msg ok and data
            // {"id":1}; a missing code gives -1; data that is absent or JSON null gives null, and
            // string or array data is passed on as its text.
            return new K3ResultInfo(json.optInt("code", -1), json.optString("msg"), data == null || data == JSONObject.NULL ? null : data.toString());
        } catch (Exception e) {
            K3Logger.e("fuse request failed: " + url + " " + e);
            // Every failure ends here with code -1 and no data: a timeout, an HTTP error status,
            // an unreachable host or an answer that is not a JSON object.
            return new K3ResultInfo(-1, "网络异常，请稍后重试", null);
        }
    }

    /** POSTs a JSON body and returns the answer's text; an HTTP error status throws. */
    public static String postJson(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 seconds each for connecting and for waiting on data; a timeout throws and request
            // turns it into code -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                // Reads in 4 KB chunks until read returns -1 at end of stream.
                for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                    buffer.write(chunk, 0, n);
                }
            }
            // The answer is decoded as UTF-8 whatever charset the server names.
            return buffer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
