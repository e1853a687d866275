/*
 * The base class takes messages of subtype 0x14 and stores their body bytes in a local element
 * tagged GroupTips; parse later decodes those bytes and copies type, operator, users, group ID and
 * member count into a TIMGroupTipsElem.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.protocol.group_elem;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.util.ArrayList;

/**
 * Group tips: server messages of subtype 0x14, whose body content is a group_elem.GroupTipsElem.
 */
public class IMElemBuilder0x14 extends IMServerMsgElemBuilder {
    public IMElemBuilder0x14() {
        super(0x14, TIMElemType.GroupTips);
    }

    @Override
    TIMElem parse(byte[] content) throws InvalidProtocolBufferMicroException {
        group_elem.GroupTipsElem pbElem = new group_elem.GroupTipsElem();
        pbElem.mergeFrom(content);
        TIMGroupTipsElem elem = new TIMGroupTipsElem();
        elem.setTipsType(pbElem.type.get());
        elem.setOpUser(pbElem.op_user.get());
        elem.setUserList(new ArrayList<>(pbElem.user_list.get()));
        elem.setGroupId(pbElem.group_id.get());
        // The mask widens the 32-bit count as unsigned, so an int of -1 becomes 4294967295 rather
        // than a negative count.
        elem.setMemberNum(pbElem.member_num.get() & 0xFFFFFFFFL);
        return elem;
    }
}
