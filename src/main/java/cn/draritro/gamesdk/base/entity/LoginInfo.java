package cn.draritro.gamesdk.base.entity;

import cn.draritro.gamesdk.base.inter.IResponse;

/**
 * One login: the channel's result, and the channel's own callback to answer once the fuse server has checked it.
 */
public class LoginInfo {
    public ChannelLoginResult channelResult;
    public IResponse channelResponse;
}
