// Stand-in for the Huawei games kit's PlayersClient. getGamePlayer fails with ApiException 7018 until
// an account has signed in on this device, then answers a player computed from the package name;
// submitPlayerEvent answers {"transactionId": ..} (a new UUID for GAMEBEGIN); getPlayerExtraInfo
// answers a real-name adult with the seconds played since that GAMEBEGIN.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.DeviceAccount;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayersClient {
    /** transactionId -> time (ms) of its GAMEBEGIN. */
    private static final Map<String, Long> BEGIN_TIMES = new ConcurrentHashMap<>();

    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        if (!DeviceAccount.isSignedIn()) {
            return TaskCompletionSource.forException(new ApiException(new Status(7018, "no account signed in", null)));
        }
        String playerId = DeviceAccount.playerId(activity);
        String openId = DeviceAccount.openId(activity);
        String unionId = DeviceAccount.unionId(activity);
        String signTs = String.valueOf(System.currentTimeMillis());
        int level = 1 + Integer.parseInt(DeviceAccount.hash(activity, "level").substring(0, 2), 16) % 60;
        String openIdSign = DeviceAccount.sha256Hex("openIdSign:" + openId + ":" + signTs);
        String playerSign = DeviceAccount.sha256Hex("playerSign:" + playerId + ":" + level + ":" + signTs);
        String accessToken = DeviceAccount.sha256Hex("accessToken:" + activity.getPackageName() + ":" + signTs);
        return TaskCompletionSource.forResult(new Player(playerId, openId, openIdSign, level, playerSign,
                unionId, accessToken, signTs, DeviceAccount.displayName(activity)));
    }

    public Task<String> submitPlayerEvent(String playerId, String eventId, String eventType) {
        String transactionId = "GAMEBEGIN".equals(eventType) ? UUID.randomUUID().toString() : eventId;
        if ("GAMEBEGIN".equals(eventType)) {
            BEGIN_TIMES.put(transactionId, System.currentTimeMillis());
        } else if (transactionId != null) {
            BEGIN_TIMES.remove(transactionId);
        }
        try {
            JSONObject result = new JSONObject();
            result.put("transactionId", transactionId);
            return TaskCompletionSource.forResult(result.toString());
        } catch (JSONException e) {
            return TaskCompletionSource.forException(e);
        }
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        Long begin = transactionId == null ? null : BEGIN_TIMES.get(transactionId);
        long duration = begin == null ? 0L : (System.currentTimeMillis() - begin) / 1000L;
        return TaskCompletionSource.forResult(new PlayerExtraInfo(true, true, DeviceAccount.playerId(activity), duration));
    }
}
