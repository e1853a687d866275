/*
 * Listens for the link's state: connected, disconnected with a code and description, or a Wi-Fi
 * network that needs sign-in first.
 */
package com.tencent.qcloud.netwrapper.qal;

public interface QALConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String wifiName);
}
