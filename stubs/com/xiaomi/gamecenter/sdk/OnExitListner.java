// Stand-in for the Xiaomi game SDK's OnExitListner: the exit dialog result (10001 = exit).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
