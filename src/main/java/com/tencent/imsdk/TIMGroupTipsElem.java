/*
 * Represents a group tips notice (who acted, which members were affected, the tips kind, the group
 * and its current member count) and converts it into a local message element. The setters for the
 * operator, the user list and the group id ignore empty input, so the constructor's defaults stay
 * in place: empty strings and an empty list. convertTo packs all fields into a GroupTipsElem whose
 * encoded bytes become the element content.
 */
package com.tencent.imsdk;

import android.text.TextUtils;

import com.tencent.imsdk.protocol.group_elem;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

import java.util.ArrayList;
import java.util.List;

/**
 *  群Tip消息，指示指定某些人群内某些操作
 */
public class TIMGroupTipsElem extends TIMElem {

    private String  opUser;         // 操作者
    private List<String> userList;  // 被操作人
    /**
     * Kept as a raw number; getTipsType maps it to the enum and falls back to Invalid when nothing
     * matches.
     */
    private long    tipsType;       // 群Tips类型 TIMGroupTipsType
    private String  groupId;        // 群组id
    private long    memberNum;      // 当前群组人数
    
    public TIMGroupTipsElem() {
        super();
        type = TIMElemType.GroupTips;
        
        opUser = "";
        userList = new ArrayList<String>();
        groupId = "";
        memberNum = 0;
    }
    
    public String getOpUser() {
        return opUser;
    }
    
    void setOpUser(String opUser) {
        if (TextUtils.isEmpty(opUser)) {
            return;
        }
        this.opUser =opUser;
    }
    
    public List<String> getUserList() {
        return userList;
    }
    
    /**
     * A null or empty list is ignored, so any earlier list is kept; a non-empty list is stored by
     * reference, not copied.
     */
    public void setUserList(List<String> userList) {
        if (userList == null || userList.isEmpty()) {
            return;
        }
        this.userList = userList;
    }
    
    public TIMGroupTipsType getTipsType() {
        for (TIMGroupTipsType type : TIMGroupTipsType.values()) {
            if (type.getType() == tipsType) {
                return type;
            }
        }
        
        return TIMGroupTipsType.Invalid;
    }
    
    void setTipsType(long tipsType) {
        this.tipsType = tipsType;
    }
    
    public String getGroupId() {
        return groupId;
    }
    
    void setGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        this.groupId = groupId;
    }

    public long getMemberNum() {
        return memberNum;
    }

    void setMemberNum(long memberNum) {
        this.memberNum = memberNum;
    }

    @Override
    msg_local.Msg.Elem convertTo() {
        msg_local.Msg.Elem elem = new msg_local.Msg.Elem();
        elem.type.set(TIMElemType.GroupTips.getValue());
        
        final group_elem.GroupTipsElem pbElem = new group_elem.GroupTipsElem();
        // The type goes through getTipsType, so an unknown stored number is written as Invalid's
        // type.
        pbElem.type.set(getTipsType().getType());
        pbElem.group_id.set(groupId);
        pbElem.op_user.set(opUser);
        // Appends every name in the current list; with no list ever set this adds nothing.
        pbElem.user_list.addAll(userList);
        // The cast keeps only the low 32 bits of the long count.
        pbElem.member_num.set((int)memberNum);
        elem.content.set(ByteStringMicro.copyFrom(pbElem.toByteArray()));

        return elem;
    }
}
