// Stand-in for the Huawei IAP PurchaseResultInfo: the cashier page's outcome, read from the result
// intent's extras (keys below).
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    /** int: 0 paid, 60000 cancelled by the user, other codes failures. */
    public static final String EXTRA_RETURN_CODE = "iap_return_code";
    /** String: message for the return code. */
    public static final String EXTRA_ERR_MSG = "iap_err_msg";
    /** String: purchase data JSON (only when paid). */
    public static final String EXTRA_IN_APP_PURCHASE_DATA = "iap_in_app_purchase_data";
    /** String: signature of the purchase data (only when paid). */
    public static final String EXTRA_IN_APP_DATA_SIGNATURE = "iap_in_app_data_signature";

    private final int returnCode;
    private final String errMsg;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public PurchaseResultInfo(int returnCode, String errMsg, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
