// Stand-in for the Huawei game forum SDK's PgsInitManager: forum init succeeds when the app id,
// client id and client secret are all non-empty, else fails. The answer is posted to the main looper.
package com.huawei.game.dev.gdp.android.sdk.api.init;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.game.dev.gdp.android.sdk.api.bean.MomentInitParam;
import com.huawei.game.dev.gdp.android.sdk.api.bean.Response;

public class PgsInitManager {
    private static final PgsInitManager INSTANCE = new PgsInitManager();

    private volatile boolean inited;

    private PgsInitManager() {
    }

    public static PgsInitManager getInstance() {
        return INSTANCE;
    }

    public void init(MomentInitParam param, final PgsInitCallback callback) {
        final boolean ok = param != null && !TextUtils.isEmpty(param.getAppId())
                && !TextUtils.isEmpty(param.getClientId()) && !TextUtils.isEmpty(param.getClientSecret());
        inited = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (ok) {
                callback.onSuccess(new Response(0, "success"));
            } else {
                callback.onFailure(new Response(-1, "appId, clientId and clientSecret are required"));
            }
        });
    }

    /** Whether the last init succeeded (the forum can be opened). */
    public boolean isInited() {
        return inited;
    }
}
