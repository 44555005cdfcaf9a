// Stand-in for the Huawei account kit's AccountAuthParamsHelper: builds AccountAuthParams from a base.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private final AccountAuthParams base;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        this.base = base;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(base.getKind());
    }
}
