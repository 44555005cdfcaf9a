/*
 * Holds one process-wide login record as a lazily created singleton. Other code writes its public
 * fields directly and reads them back as JSON through toJson. Every caller sees and changes the
 * same instance.
 */
package cn.draritro.gamesdk.base.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current login as the fuse server checked it; toJson() is what loginOnFinish hands the game.
 */
public class CommonBackLoginInfo {
    /**
     * Created on the first getInstance call; the synchronized getter makes concurrent first calls
     * share one instance.
     */
    private static CommonBackLoginInfo instance;

    public String userId = "";
    public String cpUserId = "";
    public String timestamp = "";
    public int statusCode;
    public String guid = "";
    /**
     * Unlike the strings above, cpExt and extChannelResp start as null. JSONObject.put with a null
     * value drops the key, so toJson leaves these two out until they are set.
     */
    public String cpExt;
    public String extChannelResp;
    public int isBindPhone;
    public String newSign = "";
    public int loginRealNameCfgMode;
    public int loginRealNameCfgShowCount;
    public String ext = "";
    public int isSkipRealname;
    public int age;

    public static synchronized CommonBackLoginInfo getInstance() {
        if (instance == null) {
            instance = new CommonBackLoginInfo();
        }
        return instance;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("cpUserId", cpUserId);
            json.put("timestamp", timestamp);
            json.put("statusCode", statusCode);
            json.put("guid", guid);
            json.put("cpExt", cpExt);
            json.put("extChannelResp", extChannelResp);
            json.put("isBindPhone", isBindPhone);
            // The value comes from newSign but goes out under the key "sign".
            json.put("sign", newSign);
            json.put("loginRealNameCfgMode", loginRealNameCfgMode);
            json.put("loginRealNameCfgShowCount", loginRealNameCfgShowCount);
            json.put("ext", ext);
            json.put("isSkipRealname", isSkipRealname);
            json.put("age", age);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
