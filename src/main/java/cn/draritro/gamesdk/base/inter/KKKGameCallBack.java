package cn.draritro.gamesdk.base.inter;

/**
 * Implemented by the game; the SDK reports every flow's result here (code 0 is success).
 */
public interface KKKGameCallBack {
    void initOnFinish(int code, String msg);

    void loginOnFinish(int code, String msg);

    void logoutOnFinish(int code, String msg);

    void reloginOnFinish(int code, String msg);

    void chargeOnFinish(int code, String msg);

    void exitViewOnFinish(int code, String msg);

    void extendFunctionOnFinish(String functionName, String result);
}
