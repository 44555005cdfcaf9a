// Stand-in for the Huawei IAP InAppPurchaseData: a purchase's data, parsed from its JSON
// ({productId, purchaseToken, developerPayload, purchaseState, subIsvalid}).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads four keys from the purchase JSON; absent keys give -1, null or false instead of throwing.
 */
public class InAppPurchaseData {
    private final int purchaseState;
    private final String purchaseToken;
    private final String developerPayload;
    private final boolean subValid;

    public InAppPurchaseData(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("purchase data is null");
        }
        JSONObject object = new JSONObject(json);
        purchaseState = object.optInt("purchaseState", -1);
        purchaseToken = object.optString("purchaseToken", null);
        developerPayload = object.optString("developerPayload", null);
        subValid = object.optBoolean("subIsvalid", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isSubValid() {
        return subValid;
    }
}
