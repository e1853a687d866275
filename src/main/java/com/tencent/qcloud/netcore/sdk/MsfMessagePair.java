package com.tencent.qcloud.netcore.sdk;

import com.tencent.qcloud.netcore.codec.FromServiceMsg;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;

/**
 * An answer with the request it answers; toServiceMsg is null for pushes and link events.
 */
public class MsfMessagePair {
    public ToServiceMsg toServiceMsg;
    public FromServiceMsg fromServiceMsg;

    public MsfMessagePair(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg) {
        this.toServiceMsg = toServiceMsg;
        this.fromServiceMsg = fromServiceMsg;
    }
}
