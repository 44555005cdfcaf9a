// Stand-in for the Kuaishou game SDK's KwaiPayInfo: the order handed to pay.
package com.kwai.sdk.subbus.pay.model;

public class KwaiPayInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public String productId;
    public String productName;
    public int productNum;
    public String productDesc;
    public int price;
    public String currencyType;
    public String couponId;
    public String notifyUrl;
    public String userIp;
    public String extension;
    public String orderId;
    public String sign;
}
