package com.tencent.imsdk;

import com.tencent.imsdk.protocol.msg_local;

/**
 * 消息元素基类
 */
public abstract class TIMElem {
    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }

    /**
     * The element in the message's local form, or null when it cannot be written.
     */
    abstract msg_local.Msg.Elem convertTo();
}
