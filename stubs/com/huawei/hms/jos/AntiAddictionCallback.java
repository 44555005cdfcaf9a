// Stand-in for the Huawei JOS AntiAddictionCallback: told when anti-addiction rules end the game.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
