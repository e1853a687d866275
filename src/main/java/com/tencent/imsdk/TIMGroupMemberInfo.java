/*
 * Describes a group member by user id and role. The user stays an empty string when null is
 * passed, and the role starts as NotMember.
 */
package com.tencent.imsdk;

/**
 * 群成员
 */
public class TIMGroupMemberInfo
{
    private String user = "";

    private TIMGroupMemberRoleType role = TIMGroupMemberRoleType.NotMember;

    public TIMGroupMemberInfo(String user)
    {
        if (user == null)
        {
            return;
        }
        this.user = user;
    }

    public TIMGroupMemberRoleType getRole()
    {
        return role;
    }

    /**
     * The public setter keeps only Admin; any other role, null included, is stored as NotMember.
     */
    public TIMGroupMemberInfo setRoleType(TIMGroupMemberRoleType role)
    {
        if (role == TIMGroupMemberRoleType.Admin)
        {
            this.role = role;
        }
        else
        {
            this.role = TIMGroupMemberRoleType.NotMember;
        }
        return this;
    }

    /**
     * Maps a numeric role to the enum constant with the same value and falls back to NotMember
     * when none matches.
     */
    protected TIMGroupMemberInfo setRole(long role)
    {
        TIMGroupMemberRoleType[] roleTypes = TIMGroupMemberRoleType.values();
        for (TIMGroupMemberRoleType roleType : roleTypes)
        {
            if (role == roleType.getValue())
            {
                this.role = roleType;
                return this;
            }
        }
        this.role = TIMGroupMemberRoleType.NotMember;
        return this;
    }

    public String getUser()
    {
        return user;
    }
}
