// Stand-in for the Kuaishou game SDK's KwaiSdkCallback: SDK-made events (privacy, forced logout, account switch).
package com.kwai.sdk.callback;

public interface KwaiSdkCallback {
    void onPrivacyAgree(boolean agreed);

    void forceLogout();

    void switchAccount();
}
