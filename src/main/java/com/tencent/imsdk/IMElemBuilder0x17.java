package com.tencent.imsdk;

import com.tencent.imsdk.core.IMElemBuilder;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.protocol.group_elem;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

/**
 * Group system notices: server messages of subtype 0x17, whose body content is a
 * group_elem.GroupReportElem. They only come from the server, so nothing is built for sending.
 */
public class IMElemBuilder0x17 implements IMElemBuilder {
    @Override
    public TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem) {
        if (localElem.type.get() != TIMElemType.GroupSystem.getValue()) {
            return null;
        }
        group_elem.GroupReportElem pbElem = new group_elem.GroupReportElem();
        try {
            pbElem.mergeFrom(localElem.content.get().toByteArray());
        } catch (InvalidProtocolBufferMicroException e) {
            return null;
        }
        TIMGroupSystemElem elem = new TIMGroupSystemElem();
        elem.setSubtype(pbElem.type.get());
        elem.setGroupId(pbElem.group.get());
        elem.setOpUser(pbElem.operator_user.get());
        elem.setUserData(pbElem.user_data.get().toByteArray());
        return elem;
    }

    @Override
    public msg_server.Elem buildSeverElemFromLocalElem(msg_local.Msg.Elem localElem) {
        return null;
    }

    @Override
    public msg_local.Msg.Elem buildLocalElemFromServerElem(int subType, msg_server.Elem elem, IMMsgProcessor.RecvMsgInfo recv) {
        if (subType != 0x17 || recv == null) {
            return null;
        }
        msg_local.Msg.Elem localElem = new msg_local.Msg.Elem();
        localElem.type.set(TIMElemType.GroupSystem.getValue());
        localElem.content.set(recv.pbServerMsg.msg_msg_body.bytes_msg_content.get());
        return localElem;
    }
}
