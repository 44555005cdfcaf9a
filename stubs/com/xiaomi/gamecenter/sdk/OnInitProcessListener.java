// Stand-in for the Xiaomi game SDK's OnInitProcessListener: the init result.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethod, int code);

    void onMiSplashEnd();
}
