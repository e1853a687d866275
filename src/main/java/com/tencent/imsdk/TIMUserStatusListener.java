package com.tencent.imsdk;

/**
 * 用户状态监听
 */
public interface TIMUserStatusListener {
    /**
     * 被踢下线，此时已经登出
     */
    void onForceOffline();

    /**
     * 用户票据过期
     */
    void onUserSigExpired();
}
