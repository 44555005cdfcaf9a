// Stand-in for the Huawei HMS HuaweiMobileServicesUtil: keeps the Application handed over at app start.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }
}
