// Stand-in for the Huawei games kit's BuoyClient: the floating game-centre button, shown or hidden.
package com.huawei.hms.jos.games.buoy;

public interface BuoyClient {
    void showFloatWindow();

    void hideFloatWindow();

    /** Whether the float window is shown (stand-in state, for tests). */
    boolean isFloatWindowVisible();
}
