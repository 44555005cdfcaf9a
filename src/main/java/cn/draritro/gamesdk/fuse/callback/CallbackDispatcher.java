/*
 * Delivers SDK results to the game on the main thread. Each notify method logs, then posts a
 * Runnable through K3MainThreadExecutor that calls the matching KKKGameCallBack method, or does
 * nothing if no game callback is set. The lazily created singleton also holds a pending channel
 * login, a privacy-agreement callback and two page callbacks. notifyInitSuccess ties them
 * together: once InitManager reports init finished, it reports init to the game, delivers the
 * agreement config, then runs the login queued by setLoginChannel and clears it. The agreement
 * config is a small JSON built from InitManager's init data.
 */
package cn.draritro.gamesdk.fuse.callback;

import android.text.TextUtils;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.inter.ICallback;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.fuse.LoginStateManager;
import cn.draritro.gamesdk.fuse.entity.init.PrivacyConfig;

import org.json.JSONObject;

public class CallbackDispatcher {
    private static CallbackDispatcher instance = null;
    /**
     * Target of the init, login, logout, relogin, charge, exit-view and extend-function
     * notifications; while null, those are still logged but reach nobody.
     */
    private KKKGameCallBack gameCallBack;
    /**
     * Channel login queued by setLoginChannel; notifyInitSuccess runs it once init has finished,
     * then resets it to null.
     */
    private IChannelLogin loginCallback;
    private ICallback realNameCallback, bindPhoneCallback;
    /**
     * Receives the JSON from executeAgreementConfigCallback. It is not cleared after use, so each
     * later call to that method, including the one inside notifyInitSuccess, delivers again.
     */
    private KKKCallback agreementCallback = null;

    private CallbackDispatcher() {

    }

    public static CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher();
        }
        return instance;
    }

    public void setGameCallBack(KKKGameCallBack gameCallBack) {
        this.gameCallBack = gameCallBack;
    }

    public KKKGameCallBack getGameCallBack() {
        return this.gameCallBack;
    }

    /**
     * 初始化失败回调
     */
    public void notifyInitFinish(final String message) {
        // Failure always reaches the game as code -1, with the message passed through unchanged.
        K3Logger.e(K3LogMode.INIT, "回调游戏 -> initOnFinish. " + message);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    // gameCallBack is read when the Runnable runs, not when it is posted, so a
                    // callback set in between is the one used.
                    gameCallBack.initOnFinish(-1, message);
                }
            }
        });
    }

    /**
     * 初始化成功回调
     */
    public void notifyInitSuccess(final String message) {
        K3Logger.d(K3LogMode.INIT, "initSuccessCallback. " + message);
        // Both branches differ only in the text sent to the game: when logged in, InitManager's
        // stored init result replaces the message argument. If init is not finished, neither
        // branch posts anything and any queued login stays pending.
        if (LoginStateManager.getInstance().isLoggedIn()) {
            if (InitManager.getInstance().isInitFinished()) {
                K3Logger.d(K3LogMode.INIT, "回调游戏 -> initOnFinish. " + InitManager.getInstance().getInitResult());
                K3MainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (gameCallBack != null) {
                            gameCallBack.initOnFinish(0, InitManager.getInstance().getInitResult());
                        }

                        // Runs inside the same Runnable, after initOnFinish and before the queued
                        // login, so the game sees the init result first.
                        executeAgreementConfigCallback();

                        if (loginCallback != null) {
                            // Uses the login info already held by LoginStateManager; nulling the
                            // field afterwards stops a second init-success call from logging in
                            // again.
                            LoginStateManager.getInstance().loginWithChannel(LoginStateManager.getInstance().getLoginInfo(), loginCallback);
                            loginCallback = null;
                        }
                    }
                });
            }
        } else {
            if (InitManager.getInstance().isInitFinished()) {
                K3Logger.d(K3LogMode.INIT, "回调游戏 -> initOnFinish. " + message);
                K3MainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (gameCallBack != null) {
                            gameCallBack.initOnFinish(0, message);
                        }

                        executeAgreementConfigCallback();

                        if (loginCallback != null) {
                            LoginStateManager.getInstance().loginWithChannel(LoginStateManager.getInstance().getLoginInfo(), loginCallback);
                            loginCallback = null;
                        }
                    }
                });
            }
        }

    }

    /**
     * 登录失败回调
     */
    public void notifyLoginFailure(int statusCode) {
        // Reuses the shared CommonBackLoginInfo and blanks every user field, so data left from an
        // earlier successful login is not sent with the failure; only statusCode and a fresh
        // timestamp carry meaning.
        final CommonBackLoginInfo info = CommonBackLoginInfo.getInstance();
        info.userId = "";
        info.cpUserId = "";
        // Milliseconds since the epoch, as a decimal string.
        info.timestamp = "" + System.currentTimeMillis();
        info.statusCode = statusCode;
        info.guid = "";
        info.cpExt = null;
        info.extChannelResp = null;
        info.isBindPhone = 0;
        info.newSign = "";

        info.loginRealNameCfgMode = 0;
        info.loginRealNameCfgShowCount = 0;
        info.ext = "";
        info.isSkipRealname = 0;
        info.age = 0;

        K3Logger.e(K3LogMode.LOGIN_REGISTER, "回调游戏 -> loginOnFinish. 登录失败：" + info.toJson());
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    // toJson is evaluated again when the Runnable runs, from the shared object
                    // rather than a snapshot.
                    gameCallBack.loginOnFinish(info.statusCode, info.toJson());
                }
            }
        });
    }

    /**
     * 登录结果回调
     */
    public void notifyLogin(final long code, final String result) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "回调游戏 -> loginOnFinish. code：" + code + " result：" + result);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    // The long code is narrowed by cast; values outside the int range wrap around.
                    gameCallBack.loginOnFinish((int) code, result);
                }
            }
        });
    }

    public void notifyLogout(final long code, final String result) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "回调游戏 -> logoutOnFinish. code：" + code + " result：" + result);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    gameCallBack.logoutOnFinish((int) code, result);
                }
            }
        });
    }

    public void notifyRelogin(final int code, final String result) {
        K3Logger.d(K3LogMode.LOGIN_REGISTER, "回调游戏 -> reloginOnFinish. code：" + code + " result：" + result);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    gameCallBack.reloginOnFinish(code, result);
                }
            }
        });
    }

    /**
     * 支付回调
     */
    public void notifyCharge(final long code, final String message) {
        // A null message gets default text chosen by code, where 0 means complete. E.g. code 0 with
        // null gives { "statusCode": "0", "desc":"充值流程完成"}. statusCode is a JSON string, not a
        // number.
        String desc = null;
        if (code == 0) {
            desc = message == null ? "充值流程完成" : message;
        } else {
            desc = message == null ? "充值流程未完成" : message;
        }
        // Built by string concatenation; e.g. code -2 with message "cancel" gives statusCode "-2"
        // and desc cancel.
        final String result = "{  \"statusCode\":  \"" + code + "\", \"desc\":\"" + desc + "\"}";
        K3Logger.d(K3LogMode.PAY, "回调游戏 -> chargeOnFinish. " + result);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    gameCallBack.chargeOnFinish((int) code, result);
                }
            }
        });
    }


    /**
     * 退出界面回调
     */
    public void notifyExitView(final long code, final String result) {
        // Logged without a log mode, unlike the init, login and pay notifications.
        K3Logger.d("回调游戏 -> exitViewOnFinish. code：" + code + " result：" + result);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    gameCallBack.exitViewOnFinish((int) code, result);
                }
            }
        });
    }

    /**
     * 扩展功能回调；
     */
    public void notifyExtendFunction(final String functionName, final String functionResult) {
        K3Logger.d("回调游戏 -> extendFunctionCallback. functionName：" + functionName + " functionResult：" + functionResult);
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (gameCallBack != null) {
                    gameCallBack.extendFunctionOnFinish(functionName, functionResult);
                }
            }
        });
    }

    public void setAgreementCallback(KKKCallback agreementConfigCallback) {
        this.agreementCallback = agreementConfigCallback;
    }

    /**
     * Returns without calling the client when the callback or any link initBean → union →
     * privacyConfig is null. It runs both from getAgreementConfig and after init succeeds, so a
     * client that asks before init data exists is answered later.
     */
    public void executeAgreementConfigCallback() {
        K3Logger.d("executeGetAgreementConfigCallback");
        if (agreementCallback == null) {
            K3Logger.d("executeGetAgreementConfigCallback -> agreementConfigCallback=null");
            return;
        }

        if (InitManager.getInstance().initBean == null) {
            K3Logger.d("executeGetAgreementConfigCallback -> initBean = null");
            return;
        }

        if (InitManager.getInstance().initBean.union == null) {
            K3Logger.d("executeGetAgreementConfigCallback -> initBean.union = null");
            return;
        }

        PrivacyConfig privacyConfig = InitManager.getInstance().initBean.union.privacyConfig;
        if (privacyConfig == null) {
            K3Logger.d("executeGetAgreementConfigCallback -> initBean.union.privacy_cfg = null");
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject();

            // An empty url hides the agreement and forces the other values to zero, e.g.
            // {"visible":0,"ageLevel":0,"selected":0}; otherwise visible is 1 and ageLevel and
            // selected come from the config.
            if (TextUtils.isEmpty(privacyConfig.url)) {
                json.put("visible", 0);
                json.put("ageLevel", 0);
                json.put("selected", 0);
            } else {
                json.put("visible", 1);
                json.put("ageLevel", privacyConfig.ageLevel);
                json.put("selected", privacyConfig.selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // json is null only if its constructor threw; if a later put throws, the partly filled
        // object is still sent as success.
        final String data = json != null ? json.toString() : null;
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // onFailure with code -1 is reached only through the null case above.
                if (data != null) {
                    K3Logger.d("回调游戏 -> getAgreementConfigCallback. data=" + data);
                    agreementCallback.onSuccess(data);
                } else {
                    K3Logger.d("回调游戏 -> getAgreementConfigCallback. 获取协议配置失败");
                    agreementCallback.onFailure("获取协议配置失败", -1);
                }
            }
        });
    }

    /**
     * 实名认证 回调；
     */
    public void notifyRealName(final String data) {
        // Delivers to realNameCallback, not to the game callback, and is skipped while it is null;
        // FuseHelper.invokeFuseMethod calls it with "0".
        K3Logger.d("回调游戏 -> openRealNamePage callback [注：过时接口]");
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (realNameCallback != null) {
                    realNameCallback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 绑定手机 回调；
     */
    public void notifyBindPhone(final String data) {
        K3Logger.d("回调游戏 -> openBindPhonePage callback [注：过时接口]");
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (bindPhoneCallback != null) {
                    bindPhoneCallback.onSuccess(data);
                }
            }
        });
    }

    /**
     * The login waits until notifyInitSuccess sees init finished; setting it again before then
     * replaces the earlier one.
     */
    public void setLoginChannel(IChannelLogin callback) {
        this.loginCallback = callback;
    }
}
