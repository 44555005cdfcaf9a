package cn.draritro.gamesdk.fuse.callback;

/**
 * Values the fuse layer builds once and reuses: url is the privacy page with the game's parameters.
 */
public class FuseConfig {
    private static FuseConfig instance;

    public String url;

    public static synchronized FuseConfig getInstance() {
        if (instance == null) {
            instance = new FuseConfig();
        }
        return instance;
    }
}
