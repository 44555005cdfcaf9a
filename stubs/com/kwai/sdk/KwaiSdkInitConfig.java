// Stand-in for the Kuaishou game SDK's KwaiSdkInitConfig: a builder holding the application, app info and init listener.
package com.kwai.sdk;

import android.app.Application;

import com.kwai.sdk.base.bean.KwaiAppInfo;
import com.kwai.sdk.combus.init.KwaiInitListener;

public class KwaiSdkInitConfig {
    private Application application;
    private KwaiAppInfo appInfo;
    private KwaiInitListener initListener;

    public KwaiSdkInitConfig setApplication(Application application) {
        this.application = application;
        return this;
    }

    public KwaiSdkInitConfig setAppInfo(KwaiAppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public KwaiSdkInitConfig setInitListener(KwaiInitListener initListener) {
        this.initListener = initListener;
        return this;
    }

    Application getApplication() {
        return application;
    }

    KwaiAppInfo getAppInfo() {
        return appInfo;
    }

    KwaiInitListener getInitListener() {
        return initListener;
    }
}
