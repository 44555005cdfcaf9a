// Stand-in for the Huawei account kit's AccountAuthResult: the sign-in page's JSON result
// ({"status":{"statusCode":..,"statusMessage":..},"account":{..}}). A result with status 0 marks the
// device signed in.
package com.huawei.hms.support.account.result;

import com.huawei.hms.support.account.DeviceAccount;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuthResult {
    private Status status;

    public AccountAuthResult fromJson(String json) throws JSONException {
        JSONObject statusJson = new JSONObject(json).getJSONObject("status");
        status = new Status(statusJson.getInt("statusCode"), statusJson.optString("statusMessage", null), null);
        if (status.getStatusCode() == 0) {
            DeviceAccount.setSignedIn(true);
        }
        return this;
    }

    public Status getStatus() {
        return status;
    }
}
