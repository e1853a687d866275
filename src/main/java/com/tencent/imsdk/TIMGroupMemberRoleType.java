/*
 * Member roles as long values: 0 for NotMember and 1 for Admin.
 */
package com.tencent.imsdk;

public enum TIMGroupMemberRoleType {
    NotMember(0),
    Admin(1);

    private final long value;

    TIMGroupMemberRoleType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
