/*
 * Reads the union section of the init answer into nested objects; every section is optional.
 */
package cn.draritro.gamesdk.fuse.entity.init;

import org.json.JSONObject;

/**
 * The fuse server's init data.
 */
public class InitData {
    public Union union;

    public static class Union {
        public PrivacyConfig privacyConfig;
        public QQGroup qqGroup;
    }

    public static class QQGroup {
        public String secret;
    }

    public InitData(JSONObject json) {
        // A missing union leaves union null, and a missing privacy_cfg or qq_group leaves that
        // member null, so readers must check each level; a qq_group without secret gives an empty
        // string.
        JSONObject unionJson = json.optJSONObject("union");
        if (unionJson != null) {
            union = new Union();
            JSONObject privacyJson = unionJson.optJSONObject("privacy_cfg");
            if (privacyJson != null) {
                union.privacyConfig = new PrivacyConfig(privacyJson);
            }
            JSONObject qqJson = unionJson.optJSONObject("qq_group");
            if (qqJson != null) {
                union.qqGroup = new QQGroup();
                union.qqGroup.secret = qqJson.optString("secret");
            }
        }
    }
}
