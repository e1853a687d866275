/*
 * The base class takes messages of subtype 0x17 and stores their body bytes under the GroupSystem
 * element type; parse later decodes them into a TIMGroupSystemElem.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.protocol.group_elem;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

/**
 * Group system notices: server messages of subtype 0x17, whose body content is a
 * group_elem.GroupReportElem.
 */
public class IMElemBuilder0x17 extends IMServerMsgElemBuilder {
    public IMElemBuilder0x17() {
        super(0x17, TIMElemType.GroupSystem);
    }

    @Override
    TIMElem parse(byte[] content) throws InvalidProtocolBufferMicroException {
        group_elem.GroupReportElem pbElem = new group_elem.GroupReportElem();
        // Malformed bytes throw here, and the base class then returns null instead of an element.
        pbElem.mergeFrom(content);
        TIMGroupSystemElem elem = new TIMGroupSystemElem();
        elem.setSubtype(pbElem.type.get());
        elem.setGroupId(pbElem.group.get());
        elem.setOpUser(pbElem.operator_user.get());
        elem.setUserData(pbElem.user_data.get().toByteArray());
        return elem;
    }
}
