// Stand-in for the Huawei game forum SDK's MomentInitParam: the forum's app id, client id and client
// secret. The fifth argument is an optional extra (one constructor, so null is unambiguous).
package com.huawei.game.dev.gdp.android.sdk.api.bean;

import android.content.Context;

public class MomentInitParam {
    private final Context context;
    private final String appId;
    private final String clientId;
    private final String clientSecret;
    private final Object extra;

    public MomentInitParam(Context context, String appId, String clientId, String clientSecret, Object extra) {
        this.context = context;
        this.appId = appId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extra = extra;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
