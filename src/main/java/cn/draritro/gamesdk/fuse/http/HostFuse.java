package cn.draritro.gamesdk.fuse.http;

import android.content.Context;

import cn.draritro.component.tools.setting.K3Host;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

/**
 * The fuse server's URLs. Each environment's address is the game's setting (meta-data fuse_host_demo,
 * fuse_host_online, fuse_host_test); K3Host chooses the environment.
 */
public class HostFuse {
    /** The privacy page; set from the current environment's address each time a URL is built. */
    public static String BASIC_URL_YINSI = "";

    /** The current environment's name: demo, online or test. */
    public static String getEnvironment(Context context) {
        int host = K3Host.getHost(context);
        return host == K3Host.HOST_DEMO ? "demo" : host == K3Host.HOST_TEST ? "test" : "online";
    }

    public static String getBaseUrl(Context context) {
        String base = MetaDataUtil.getFuseHost(context, getEnvironment(context));
        if (base == null) {
            base = "";
        }
        if (!base.endsWith("/")) {
            base += "/";
        }
        BASIC_URL_YINSI = base + "page/privacy";
        return base;
    }

    public static String getUrl(Context context, String path) {
        return getBaseUrl(context) + path;
    }
}
