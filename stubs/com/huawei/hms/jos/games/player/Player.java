// Stand-in for the Huawei games kit's Player: the signed-in game player.
package com.huawei.hms.jos.games.player;

public class Player {
    private final String playerId;
    private final String openId;
    private final String openIdSign;
    private final int level;
    private final String playerSign;
    private final String unionId;
    private final String accessToken;
    private final String signTs;
    private final String displayName;

    public Player(String playerId, String openId, String openIdSign, int level, String playerSign,
                  String unionId, String accessToken, String signTs, String displayName) {
        this.playerId = playerId;
        this.openId = openId;
        this.openIdSign = openIdSign;
        this.level = level;
        this.playerSign = playerSign;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.signTs = signTs;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenIdSign() {
        return openIdSign;
    }

    public int getLevel() {
        return level;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getDisplayName() {
        return displayName;
    }
}
