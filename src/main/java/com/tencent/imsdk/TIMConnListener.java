/*
 * Disconnects report a numeric code with a text description, while connects report nothing.
 */
package com.tencent.imsdk;

/**
 * 与服务器的连接状态监听
 */
public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);
}
