// Stand-in for the Kuaishou game SDK's OnExitListener: the exit page result.
package com.kwai.sdk;

public interface OnExitListener {
    void onExit();

    void onCancel();
}
