package cn.draritro.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * The game's init options.
 */
public class KKKGameInitInfo {
    private boolean landScape;
    private final Config config = new Config();

    public static class Config {
        /** The channel's ad attribution, sent with the login check. */
        public JSONObject extAd;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public Config getConfig() {
        return config;
    }
}
