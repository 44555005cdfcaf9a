package cn.draritro.gamesdk.fuse.media;

import android.app.Activity;

import com.yun.plugin.YunClientPlugin;

import cn.draritro.component.tools.log.K3Logger;

/**
 * The way to the cloud-phone client: on a cloud phone some pages are shown by the client,
 * reached through its plugin.
 */
public class YunPluginManager {

    private static YunPluginManager instance;

    private YunPluginManager() {
    }

    public static synchronized YunPluginManager getInstance() {
        if (instance == null) {
            instance = new YunPluginManager();
        }
        return instance;
    }

    /**
     * Hands the agreement tip (适龄提醒) to the cloud-phone client.
     */
    public void invokeWeiClientOpenAgreementTip(Activity activity) {
        K3Logger.d("invokeWeiClientOpenAgreementTip");
        YunClientPlugin.openAgreementTip(activity);
    }
}
