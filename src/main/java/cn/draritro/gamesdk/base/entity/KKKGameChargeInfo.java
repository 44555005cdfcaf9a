/*
 * A plain mutable bean for one charge request: the game fills it through setters and the SDK reads
 * it through getters. toString lists every field for logs. No setter checks its input.
 * FuseSelfCheckUtil.invokeCheckChargeParam reports empty ids and a non-positive amount, but only
 * in own-debug builds.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * One charge as the game asks for it; amount is in fen.
 */
public class KKKGameChargeInfo {
    private String orderId;
    /**
     * Like every String field here, it stays null until it is set.
     */
    private String callBackInfo;
    /**
     * Stored as an int in fen, so 6.00 yuan is 600. It defaults to 0, which the self check reports
     * as not greater than zero.
     */
    private int amount;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String channelNotifyUrl;
    /**
     * productId and productIdCp are separate fields, and the self check tests only productId for
     * emptiness.
     */
    private String productId;
    private String productIdCp;
    private String productName;
    private String des;
    /**
     * Defaults to 0 when it is never set.
     */
    private int priceType;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getChannelNotifyUrl() {
        return channelNotifyUrl;
    }

    public void setChannelNotifyUrl(String channelNotifyUrl) {
        this.channelNotifyUrl = channelNotifyUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductIdCp() {
        return productIdCp;
    }

    public void setProductIdCp(String productIdCp) {
        this.productIdCp = productIdCp;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    @Override
    public String toString() {
        return "KKKGameChargeInfo{orderId=" + orderId + ", callBackInfo=" + callBackInfo + ", amount=" + amount + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", channelNotifyUrl=" + channelNotifyUrl + ", productId=" + productId + ", productIdCp=" + productIdCp + ", productName=" + productName + ", des=" + des + ", priceType=" + priceType + "}";
    }
}
