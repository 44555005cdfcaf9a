package cn.draritro.gamesdk.base.entity;

/**
 * The user that the game asks the SDK to check: the userId and sign from loginOnFinish.
 */
public class KKKGameUserInfo {
    private String userId;
    private String sign;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
