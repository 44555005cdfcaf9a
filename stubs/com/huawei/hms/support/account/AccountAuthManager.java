// Stand-in for the Huawei account kit's AccountAuthManager. Its service signs in silently only once
// an account has signed in on this device (else ApiException 2002); the sign-in page intent carries,
// under "HUAWEIID_SIGNIN_RESULT", the JSON result of a page where the user signed in (status 0).
// The account is computed from the app's package name.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_SIGN_IN_RESULT = "HUAWEIID_SIGNIN_RESULT";

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new Service(activity);
    }

    private static final class Service implements AccountAuthService {
        private final Activity activity;

        Service(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Task<AuthAccount> silentSignIn() {
            if (!DeviceAccount.isSignedIn()) {
                return TaskCompletionSource.forException(new ApiException(new Status(2002, "not signed in", null)));
            }
            return TaskCompletionSource.forResult(new AuthAccount(DeviceAccount.displayName(activity)));
        }

        @Override
        public Intent getSignInIntent() {
            Intent intent = new Intent(ACTION_SIGN_IN);
            try {
                JSONObject status = new JSONObject();
                status.put("statusCode", 0);
                status.put("statusMessage", "signed in");
                JSONObject account = new JSONObject();
                account.put("displayName", DeviceAccount.displayName(activity));
                account.put("openId", DeviceAccount.openId(activity));
                account.put("unionId", DeviceAccount.unionId(activity));
                JSONObject result = new JSONObject();
                result.put("status", status);
                result.put("account", account);
                intent.putExtra(EXTRA_SIGN_IN_RESULT, result.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return intent;
        }
    }
}
