/*
 * Settings for a logged-in user, holding one status listener that stays null until its chainable
 * setter is called.
 */
package com.tencent.imsdk;

/**
 * 登录用户的配置
 */
public class TIMUserConfig {
    private TIMUserStatusListener userStatusListener;

    public TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }
}
