/*
 * Offers SDK UI and service entry points: account-error and exit dialogs, privacy and agreement
 * pages in AgreementDialog, a GM page fetched from the server, URL opening, a group-join intent,
 * and a string-keyed dispatcher that forwards to FuseHttpClient or ExtendHandler. Several methods
 * read InitManager.initBean.union and return with a log when any link is null. Results that go
 * back to the game pass through CallbackDispatcher, as with exit view, real name and agreement
 * config. The lazily created singleton keeps the last exit dialog and the time of the last
 * accepted agreement-tip request.
 */
package cn.draritro.gamesdk.fuse.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.thread.K3MainThreadExecutor;
import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;
import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.util.MetaDataUtil;
import cn.draritro.gamesdk.fuse.FuseWebActivity;
import cn.draritro.gamesdk.fuse.entity.init.InitData;
import cn.draritro.gamesdk.fuse.http.FuseHttpClient;
import cn.draritro.gamesdk.fuse.http.HostFuse;
import cn.draritro.gamesdk.fuse.media.YunPluginManager;
import cn.draritro.gamesdk.fuse.util.AgreementDialog;
import cn.draritro.gamesdk.fuse.util.TipsDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseHelper {
    private static FuseHelper instance = null;
    /**
     * Latest exit dialog, kept as a field so its own click listener can dismiss it; each
     * showExitDialog call replaces it.
     */
    private K3TipsConfirmDialog tipsDialog = null;

    private FuseHelper(){

    }

    public static FuseHelper getInstance() {
        if (instance == null) {
            instance = new FuseHelper();
        }
        return instance;
    }

    /**
     * 显示账号异常对话框，点击按钮后退出游戏。
     *
     * @param code     错误码。
     */
    public void showAccountErrorDialog(final Activity activity, int code) {
        if (activity == null) {
            return;
        }
        // The dialog cannot be cancelled, so only the button closes it; the button finishes the
        // activity and then ends the process with System.exit(0).
        final K3TipsDialog dialog = new K3TipsDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The code appears in brackets, e.g. code 1002 ends the text with [1002]。
        dialog.setContent("账号异常，请点击【退出游戏】按钮，重新登录[" + code + "]。");
        dialog.setButtonText("退出游戏");
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                System.exit(0);
            }
        });
        dialog.show();
    }

    public void openPrivacyPolicy(final Context context) {

        // The URL is built once and cached in FuseConfig.url; later calls reuse it even if the
        // meta-data values would differ.
        if (TextUtils.isEmpty(FuseConfig.getInstance().url)) {// 如果为空，就拼接出来
            StringBuffer sb = new StringBuffer();
            sb.append(HostFuse.BASIC_URL_YINSI);
            sb.append("?spare=").append(MetaDataUtil.getMaJiaFlag(context));
            sb.append("&vest_id=").append(MetaDataUtil.getVestId(context));
            sb.append("&channel=").append(MetaDataUtil.getChannelName(context));
            sb.append("&cate_id=").append(MetaDataUtil.getGroupID(context));
            FuseConfig.getInstance().url = sb.toString();
        }

        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                K3Logger.d("打开隐私政策，url=" + FuseConfig.getInstance().url);
                AgreementDialog dialog = new AgreementDialog(context);
                // Uses the same dialog type, page mode and style as openAgreementTip.
                dialog.setDialogType(1);
                dialog.setPageUrl(3, FuseConfig.getInstance().url);
                dialog.setStyle(1);
                dialog.show();
            }
        });
    }

    public void showExitDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // Clicking the dialog button only dismisses it and reports exit view with code 0; the
        // process itself is not ended here.
        tipsDialog = TipsDialogFactory.create(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }
                CallbackDispatcher.getInstance().notifyExitView(0, "退出游戏");
            }
        });
        tipsDialog.show();
    }

    public void openGmPage(final Context context, KKKGameRoleData data) {
        if (context == null || data == null) {
            return;
        }

        // The request gets the application context, while the toast and the web page use the
        // caller's context.
        FuseHttpClient.requestGmUrl(context.getApplicationContext(), data, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                if (resultInfo != null) {
                    // A non-zero code shows the server's msg; a null result or empty data does
                    // nothing.
                    if (resultInfo.code != 0) {// 请求失败
                        K3ToastUtils.showLong(context, resultInfo.msg);
                        return;
                    }

                    // 成功
                    if (!TextUtils.isEmpty(resultInfo.data)) {
                        try {
                            JSONObject json = new JSONObject(resultInfo.data);
                            // getString throws JSONException when gm_url is missing; it is caught
                            // and logged, and no page opens.
                            String gmUrl = json.getString("gm_url");
                            FuseWebActivity.start(context, gmUrl);
                        } catch (JSONException e) {
                            Log.e("commonsdk", "解析gm url异常");
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void invokeFuseMethod(Activity activity, String method, Object arg, K3RequestCallback callback) {
        K3Logger.d("invokeFuseMethod -> " + method);
        // A null method makes the switch throw NullPointerException. Each case checks the argument
        // type, and a wrong type is ignored without ever invoking the callback.
        switch (method) {
            case "orderNoticeWithResult":
                if (arg instanceof JSONObject) {
                    FuseHttpClient.orderNoticeWithResult(activity, (JSONObject) arg, callback);
                }
                break;
            case "requestFuseRealName":
                if (arg instanceof JSONObject) {
                    ExtendHandler.getInstance().execute(activity, (JSONObject) arg, callback);
                }
                break;
            case "checkOrderStatus":
                if (arg instanceof String) {
                    FuseHttpClient.checkOrderStatus(activity, (String) arg, callback);
                }
                break;
            case "queryYsdkBalance":
                if (arg instanceof JSONObject) {
                    FuseHttpClient.queryYsdkBalance(activity, (JSONObject) arg, callback);
                }
                break;
            case "orderNotice":
                if (arg instanceof JSONObject) {
                    JSONObject orderNoticeData = (JSONObject) arg;
                    // Absent keys become null through the optString and optJSONObject defaults.
                    FuseHttpClient.orderNotice(activity,
                            orderNoticeData.optString("channelName", null),
                            orderNoticeData.optString("channelNotifyUrl", null),
                            orderNoticeData.optJSONObject("channelParams"),
                            callback);
                }
                break;
            case "realNameCallback":
                // Ignores both arg and callback; only the real-name callback is notified.
                CallbackDispatcher.getInstance().notifyRealName("0");
                break;
            default:
                break;
        }
    }


    public void openUrl(Context context, String arg) {
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        try {
            JSONObject argJson = new JSONObject(arg);
            // A page opens only when url is present and non-empty; malformed JSON is caught and
            // only printed.
            if (argJson.has("url") && !TextUtils.isEmpty(argJson.getString("url"))) {
                FuseWebActivity.start(context, argJson.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinQQGroup(final Context context) {
        // True when any link of initBean → union → qqGroup is null, which ends the call with only
        // a log.
        boolean qqGroupError = InitManager.getInstance().initBean == null || InitManager.getInstance().initBean.union == null || InitManager.getInstance().initBean.union.qqGroup == null;
        if (qqGroupError) {
            K3Logger.d("callJoinQQGroup -> initBean.union.qq_group is null");
            return;
        }

        String qqSecret = InitManager.getInstance().initBean.union.qqGroup.secret;
        if (TextUtils.isEmpty(qqSecret)) {
            K3Logger.d(" ------ callJoinQQGroup , qq secret is empty------ ");
            return;
        }

        K3Logger.d(" ------ 一键申请添加QQ群 ------ qq secret :" + qqSecret);

        Intent intent = new Intent();
        // The secret is appended as-is to the end of a fixed, already encoded URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqSecret));

        try {
            // startActivity throws ActivityNotFoundException when nothing handles the scheme; it
            // is caught and shown as a toast.
            context.startActivity(intent);
        } catch (Exception e) {
            K3ToastUtils.showLong(context, "未安装手Q或安装的版本不支持");
        }
    }


    private long lastAgreementTipTime = 0;// 上一次 打开适龄提醒 的时间

    /**
     * The callback is stored before the attempt, so if init data is not ready yet, the config is
     * still delivered later when init succeeds.
     */
    public void getAgreementConfig(Object clientCallback) {
        if (clientCallback == null) {
            K3Logger.e("getAgreementConfig -> callback is null");
            return;
        }

        if (!(clientCallback instanceof KKKCallback)) {
            K3Logger.e("getAgreementConfig -> callback is not KKKCallback type");
            return;
        }
        CallbackDispatcher.getInstance().setAgreementCallback((KKKCallback) clientCallback);
        CallbackDispatcher.getInstance().executeAgreementConfigCallback();
    }

    /**
     * 打开 适龄提醒
     */
    public boolean openAgreementTip(final Activity activity, final String type) {
        if (activity == null) {
            return false;
        }

        // Requests within 3000 ms of the last accepted one are refused, e.g. an accept at t=10000
        // then a call at t=12500 gives 2500 < 3000 and returns false. The time is updated only on
        // acceptance, so refused calls do not extend the window.
        if (System.currentTimeMillis() - lastAgreementTipTime < 3000) {
            K3Logger.e("打开适龄提醒间隔太快");
            return false;
        }
        lastAgreementTipTime = System.currentTimeMillis();
        // 微云手机，拉起微云插件的适龄提醒
        if (MetaDataUtil.getYunClientEnable(activity)) {
            YunPluginManager.getInstance().invokeWeiClientOpenAgreementTip(activity);
            return true;
        }

        final InitData initBean = InitManager.getInstance().initBean;
        if (initBean == null) {
            K3Logger.d("openAgreementTip -> initBean = null");
            return false;
        }
        if (initBean.union == null) {
            K3Logger.d("openAgreementTip -> initBean.union = null");
            return false;
        }
        if (initBean.union.privacyConfig == null) {
            K3Logger.d("openAgreementTip -> initBean.union.privacy_cfg = null");
            return false;
        }

        // Returns true as soon as the dialog is posted, before it is shown.
        K3MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String params = "";
                // "1", "2" and "3" choose the document; any other type, including null, leaves
                // params empty and opens the bare url, e.g. "2" appends ?&fw_doc_type=xieyi.
                if (TextUtils.equals("1", type)) {
                    params = "?&fw_doc_type=age";// 适龄提醒
                } else if (TextUtils.equals("2", type)) {
                    params = "?&fw_doc_type=xieyi";// 用户使用协议
                } else if (TextUtils.equals("3", type)) {
                    params = "?&fw_doc_type=yinsi";// 隐私政策
                }

                AgreementDialog dialog = new AgreementDialog(activity);
                dialog.setDialogType(1);
                // initBean is the reference captured before posting, so a replaced
                // InitManager.initBean is not seen here.
                dialog.setPageUrl(3, initBean.union.privacyConfig.url + params);
                dialog.setStyle(1);
                dialog.show();
            }
        });

        return true;
    }
}
