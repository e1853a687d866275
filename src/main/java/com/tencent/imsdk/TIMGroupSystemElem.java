/*
 * Holds a group system notice (group id, operator, opaque user data and a numeric subtype) and
 * turns it into a local message element. The package-private setters fill it in. getSubtype maps
 * the stored number onto TIMGroupSystemElemType. convertTo puts an encoded GroupReportElem into
 * the element's content bytes.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.protocol.group_elem;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

public class TIMGroupSystemElem extends TIMElem {

    private String groupId = "";
    private String opUser = "";
    private byte[] userData = null;
    /**
     * Raw subtype number, zero until setSubtype is called.
     */
    private long subtype;

    public TIMGroupSystemElem() {
        type = TIMElemType.GroupSystem;
    }

    /**
     * Linear search over the enum constants; a stored number that matches none of them reads back
     * as INVALID.
     */
    public TIMGroupSystemElemType getSubtype() {
        for (TIMGroupSystemElemType st : TIMGroupSystemElemType.values()) {
            if (subtype == st.getValue()) {
                return st;
            }
        }

        return TIMGroupSystemElemType.INVALID;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public byte[] getUserData() {
        return userData;
    }

    void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    void setOpUser(String opUser) {
        this.opUser = opUser;
    }

    void setUserData(byte[] data) {
        userData = data;
    }

    public void setSubtype(long subtype) {
        this.subtype = subtype;
    }

    @Override
    msg_local.Msg.Elem convertTo() {
        msg_local.Msg.Elem elem = new msg_local.Msg.Elem();
        elem.type.set(TIMElemType.GroupSystem.getValue());

        final group_elem.GroupReportElem pbElem = new group_elem.GroupReportElem();
        // The subtype goes through getSubtype, so a number with no matching constant is written as
        // INVALID's value, not as stored.
        pbElem.type.set((int)getSubtype().getValue());
        pbElem.group.set(groupId);
        pbElem.operator_user.set(opUser);
        pbElem.user_data.set(ByteStringMicro.copyFrom(userData));
        // The report is encoded to bytes and stored as the outer element's content, while the
        // outer type marks it as a group system element.
        elem.content.set(ByteStringMicro.copyFrom(pbElem.toByteArray()));
        return elem;
    }
}
