package cn.draritro.gamesdk.base.entity;

/**
 * What the welcome activity learns from the SDK: the channel, and whether the game's splash image exists.
 */
public class SdkChannelSplash {
    public String channelName;
    public boolean hasSplashImage;

    public SdkChannelSplash(String channelName, boolean hasSplashImage) {
        this.channelName = channelName;
        this.hasSplashImage = hasSplashImage;
    }
}
