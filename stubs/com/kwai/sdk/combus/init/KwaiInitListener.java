// Stand-in for the Kuaishou game SDK's KwaiInitListener: the init result.
package com.kwai.sdk.combus.init;

public interface KwaiInitListener {
    void onSuccess(String channel);

    void onError(String msg);
}
