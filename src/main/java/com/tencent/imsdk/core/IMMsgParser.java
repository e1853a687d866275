package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_remove;

import java.util.List;

/**
 * Turns received server messages of one conversation type into local messages.
 */
public abstract class IMMsgParser {
    public abstract List<Long> parseMsgTinyIds(msg_common.Msg msg);

    public abstract boolean buildLocalMsg(IMMsgProcessor.RecvMsgInfo recv, TIMCallBack callBack);

    public abstract void addMsg2Remove(msg_common.Msg msg, msg_remove.ReqBody removeBody);
}
