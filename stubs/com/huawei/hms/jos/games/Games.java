// Stand-in for the Huawei games kit entry point Games: hands out the buoy and players clients.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.buoy.BuoyClient;

public class Games {
    public static BuoyClient getBuoyClient(Activity activity) {
        return new Buoy();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    private static final class Buoy implements BuoyClient {
        private volatile boolean visible;

        @Override
        public void showFloatWindow() {
            visible = true;
        }

        @Override
        public void hideFloatWindow() {
            visible = false;
        }

        @Override
        public boolean isFloatWindowVisible() {
            return visible;
        }
    }
}
