package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;

/**
 * Converts one kind of element between its TIM, local and server forms. Each method returns null
 * for elements of other kinds.
 */
public interface IMElemBuilder {
    TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem);

    msg_server.Elem buildSeverElemFromLocalElem(msg_local.Msg.Elem localElem);

    /**
     * Rich-text messages pass one server elem and no recv; other subtypes pass no elem and the
     * whole received message.
     */
    msg_local.Msg.Elem buildLocalElemFromServerElem(int subType, msg_server.Elem elem, IMMsgProcessor.RecvMsgInfo recv);
}
