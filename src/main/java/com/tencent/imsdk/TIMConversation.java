/*
 * A conversation handle tied to one user identifier, whose type and peer are set only from inside
 * the package. Sending stamps the message with this conversation and passes it, with the
 * identifier, to the shared context's message processor.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMContext;

/**
 * 会话，由 TIMManager.getConversation 获得
 */
public class TIMConversation {
    private final String identifier;
    /**
     * Starts as Invalid until package code sets it.
     */
    private TIMConversationType type = TIMConversationType.Invalid;
    private String peer = "";

    TIMConversation(String identifier) {
        this.identifier = identifier;
    }

    void setType(TIMConversationType type) {
        this.type = type;
    }

    void setPeer(String peer) {
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * 发送消息
     * @param msg 消息
     * @param callback 回调，成功时返回发出的消息
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        // A null message skips the stamping but still goes to the processor.
        if (msg != null) {
            msg.setConversation(this);
        }
        // The processor's first argument is the owning identifier, not the peer.
        IMContext.getInstance().getMsgProcessor().sendMessage(identifier, msg, callback);
    }

    /**
     * 发送在线消息：服务器不保存，对方不在线时收不到
     * @param msg 消息
     * @param callback 回调，成功时返回发出的消息
     */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        if (msg != null) {
            // A lifetime of 0 is the only change from a normal send, and the rest runs through
            // sendMessage.
            msg.setLifetime(0);
        }
        sendMessage(msg, callback);
    }
}
