// Stand-in for the Huawei account kit's AccountAuthParams: the parameters of a sign-in request.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams("game");

    private final String kind;

    AccountAuthParams(String kind) {
        this.kind = kind;
    }

    String getKind() {
        return kind;
    }
}
