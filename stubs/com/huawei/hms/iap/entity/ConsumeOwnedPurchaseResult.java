// Stand-in for the Huawei IAP ConsumeOwnedPurchaseResult: the answer that a purchase was consumed.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
