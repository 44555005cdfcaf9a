/*
 * Fetches init data from the server and keeps the parsed InitData, the raw data text and a
 * finished flag for later readers. The caller's callback always gets a result: the server's own,
 * or a code -1 result when a code 0 answer cannot be parsed.
 */
package cn.draritro.gamesdk.fuse.callback;

import android.content.Context;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.gamesdk.fuse.entity.init.InitData;
import cn.draritro.gamesdk.fuse.http.FuseHttpClient;

import org.json.JSONObject;

/**
 * Fetches the fuse server's init data and keeps it.
 */
public class InitManager {
    private static InitManager instance;

    public InitData initBean;
    private boolean initFinished = false;
    private String initResult;

    public static synchronized InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    public String getInitResult() {
        return initResult;
    }

    /** Answers the callback with the server's result; on code 0 the init data is kept first. */
    public void init(Context context, final K3RequestCallback callback) {
        FuseHttpClient.init(context, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // A non-zero code leaves the stored state untouched and is passed on as it came.
                if (resultInfo.code == 0) {
                    try {
                        // Parsing throws when data is absent or not a JSON object; then none of
                        // the three fields change.
                        initBean = new InitData(new JSONObject(resultInfo.data));
                        initResult = resultInfo.data;
                        initFinished = true;
                    } catch (Exception e) {
                        K3Logger.e(K3LogMode.INIT, "fuse init data unreadable: " + e.getMessage());
                        resultInfo = new K3ResultInfo(-1, "初始化数据异常", null);
                    }
                }
                callback.onResponse(resultInfo);
            }
        });
    }
}
