package com.tencent.imsdk;

import com.tencent.imsdk.core.IMElemBuilder;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.protocol.group_elem;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.util.ArrayList;

/**
 * Group tips: server messages of subtype 0x14, whose body content is a group_elem.GroupTipsElem.
 * They only come from the server, so nothing is built for sending.
 */
public class IMElemBuilder0x14 implements IMElemBuilder {
    @Override
    public TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem) {
        if (localElem.type.get() != TIMElemType.GroupTips.getValue()) {
            return null;
        }
        group_elem.GroupTipsElem pbElem = new group_elem.GroupTipsElem();
        try {
            pbElem.mergeFrom(localElem.content.get().toByteArray());
        } catch (InvalidProtocolBufferMicroException e) {
            return null;
        }
        TIMGroupTipsElem elem = new TIMGroupTipsElem();
        elem.setTipsType(pbElem.type.get());
        elem.setOpUser(pbElem.op_user.get());
        elem.setUserList(new ArrayList<>(pbElem.user_list.get()));
        elem.setGroupId(pbElem.group_id.get());
        elem.setMemberNum(pbElem.member_num.get() & 0xFFFFFFFFL);
        return elem;
    }

    @Override
    public msg_server.Elem buildSeverElemFromLocalElem(msg_local.Msg.Elem localElem) {
        return null;
    }

    @Override
    public msg_local.Msg.Elem buildLocalElemFromServerElem(int subType, msg_server.Elem elem, IMMsgProcessor.RecvMsgInfo recv) {
        if (subType != 0x14 || recv == null) {
            return null;
        }
        msg_local.Msg.Elem localElem = new msg_local.Msg.Elem();
        localElem.type.set(TIMElemType.GroupTips.getValue());
        localElem.content.set(recv.pbServerMsg.msg_msg_body.bytes_msg_content.get());
        return localElem;
    }
}
