// Stand-in for the Xiaomi game SDK's OnPayProcessListener: the pay result (0 paid, -18004 cancelled, -18003 failed).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
