package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.codec.CodecWrapper;
import com.tencent.qcloud.netcore.codec.SimpleUinSet;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.socket.LongLinkSocketEngine;

/**
 * Owns the socket engine and the per-link state sent in every request head.
 */
public class LongLinkMsgManager {
    /**
     * The IM app id, written as msfAppId in every request head.
     */
    public static int sdkAppid;

    private final LongLinkSocketEngine socketEngine;
    private volatile byte[] msgCookie;
    private volatile int lastAppid;

    LongLinkMsgManager(NetCore netCore) {
        socketEngine = new LongLinkSocketEngine(netCore);
    }

    /**
     * A new link has not seen any full head yet, so every uin starts with the full head again.
     */
    public static void resetUserSimpleHead() {
        SimpleUinSet.clear();
    }

    public void onRecvSsoResp(byte[] data) {
        CodecWrapper.onRecvData(data);
    }

    public LongLinkSocketEngine getSocketEngine() {
        return socketEngine;
    }

    public byte[] getMsgCookie() {
        return msgCookie;
    }

    public void setMsgCookie(byte[] cookie) {
        msgCookie = cookie;
    }

    public int getLastAppid() {
        return lastAppid;
    }

    int sendSsoMsg(ToServiceMsg msg) {
        if (msg.getAppId() != 0) {
            lastAppid = msg.getAppId();
        }
        return socketEngine.sendSsoMsg(msg);
    }
}
