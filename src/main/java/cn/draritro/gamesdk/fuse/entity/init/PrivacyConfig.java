package cn.draritro.gamesdk.fuse.entity.init;

import org.json.JSONObject;

/**
 * The privacy agreement settings of the init data: its page, the age level, and whether it starts ticked.
 */
public class PrivacyConfig {
    public String url;
    public int ageLevel;
    public int selected;

    public PrivacyConfig(JSONObject json) {
        url = json.optString("url");
        ageLevel = json.optInt("age_level");
        selected = json.optInt("selected");
    }
}
