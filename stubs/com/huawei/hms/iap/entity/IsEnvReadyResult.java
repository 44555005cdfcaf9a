// Stand-in for the Huawei IAP IsEnvReadyResult: the answer that in-app payment can be used here.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
