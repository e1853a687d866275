/*
 * Single-method callback that is handed a TIMOfflinePushNotification.
 */
package com.tencent.imsdk;

/**
 * 离线推送监听，未登录时收到的消息以通知的形式给出
 */
public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
