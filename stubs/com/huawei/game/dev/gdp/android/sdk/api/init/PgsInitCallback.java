// Stand-in for the Huawei game forum SDK's PgsInitCallback: the answer of forum init.
package com.huawei.game.dev.gdp.android.sdk.api.init;

import com.huawei.game.dev.gdp.android.sdk.api.bean.Response;

public interface PgsInitCallback {
    void onSuccess(Response response);

    void onFailure(Response response);
}
