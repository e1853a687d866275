package com.tencent.imsdk;

import com.tencent.imsdk.core.IMElemBuilder;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

/**
 * Server messages of one subtype whose whole body content is one element of one type. They only
 * come from the server, so nothing is built for sending.
 */
abstract class IMServerMsgElemBuilder implements IMElemBuilder {
    private final int subType;
    private final TIMElemType elemType;

    IMServerMsgElemBuilder(int subType, TIMElemType elemType) {
        this.subType = subType;
        this.elemType = elemType;
    }

    /**
     * The element that the body content encodes.
     */
    abstract TIMElem parse(byte[] content) throws InvalidProtocolBufferMicroException;

    @Override
    public TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem) {
        if (localElem.type.get() != elemType.getValue()) {
            return null;
        }
        try {
            return parse(localElem.content.get().toByteArray());
        } catch (InvalidProtocolBufferMicroException e) {
            return null;
        }
    }

    @Override
    public msg_server.Elem buildSeverElemFromLocalElem(msg_local.Msg.Elem localElem) {
        return null;
    }

    @Override
    public msg_local.Msg.Elem buildLocalElemFromServerElem(int subType, msg_server.Elem elem, IMMsgProcessor.RecvMsgInfo recv) {
        if (subType != this.subType || recv == null) {
            return null;
        }
        msg_local.Msg.Elem localElem = new msg_local.Msg.Elem();
        localElem.type.set(elemType.getValue());
        localElem.content.set(recv.pbServerMsg.msg_msg_body.bytes_msg_content.get());
        return localElem;
    }
}
