// Stand-in for the Kuaishou game SDK's OnLogoffResultListener: the logoff result.
package com.kwai.sdk;

public interface OnLogoffResultListener {
    void onSuccess();

    void onFail(int errorCode);
}
