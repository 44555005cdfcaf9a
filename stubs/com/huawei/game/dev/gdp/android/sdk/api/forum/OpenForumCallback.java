// Stand-in for the Huawei game forum SDK's OpenForumCallback: the answer of opening the forum page.
package com.huawei.game.dev.gdp.android.sdk.api.forum;

import com.huawei.game.dev.gdp.android.sdk.api.bean.Response;

public interface OpenForumCallback {
    void onSuccess(Response response);

    void onFailure(Response response);
}
