// Stand-in for the Huawei game forum SDK's OpenForumManager: opening the forum page succeeds once
// forum init has succeeded, else fails. The answer is posted to the main looper.
package com.huawei.game.dev.gdp.android.sdk.api.forum;

import android.os.Handler;
import android.os.Looper;

import com.huawei.game.dev.gdp.android.sdk.api.bean.Response;
import com.huawei.game.dev.gdp.android.sdk.api.init.PgsInitManager;

public class OpenForumManager {
    private static final OpenForumManager INSTANCE = new OpenForumManager();

    private OpenForumManager() {
    }

    public static OpenForumManager getInstance() {
        return INSTANCE;
    }

    /** orientation: 0 landscape, 1 portrait. */
    public void openForumPage(final int orientation, final OpenForumCallback callback) {
        final boolean inited = PgsInitManager.getInstance().isInited();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (inited) {
                callback.onSuccess(new Response(0, "forum page opened, orientation " + orientation));
            } else {
                callback.onFailure(new Response(-1, "forum not initialised"));
            }
        });
    }
}
