package cn.draritro.gamesdk.base.inter;

import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;

/**
 * Result of checking a channel login with the fuse server.
 */
public interface IChannelLogin {
    void onSuccess(CommonBackLoginInfo info);

    void onFailure(int code, String msg);
}
