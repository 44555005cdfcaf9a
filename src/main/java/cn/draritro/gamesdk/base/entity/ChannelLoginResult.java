package cn.draritro.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * A channel's login result: the channel's own data, sent to the fuse server for the login check.
 */
public class ChannelLoginResult {
    public JSONObject data;
    public String userId;
    public String userName;

    public ChannelLoginResult(JSONObject data) {
        this.data = data;
    }
}
