/*
 * Group operations for one user. A manager holds only an identifier; each call turns it into the
 * user's identifier through IMContext and hands the work to IMGroupImpl with the caller's
 * callback.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMContext;

/**
 * 群组管理
 */
public class TIMGroupManager {
    private final String identifier;

    private TIMGroupManager(String identifier) {
        this.identifier = identifier;
    }

    /**
     * 当前默认登录用户的群组管理
     */
    public static TIMGroupManager getInstance() {
        return getInstanceById("");
    }

    public static TIMGroupManager getInstanceById(String identifier) {
        // Builds a new manager on each call, so no instance is cached or shared.
        return new TIMGroupManager(identifier);
    }

    /**
     * 创建群组，成功时返回群组 ID
     */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        IMGroupImpl.createGroup(userId(), param, cb);
    }

    /**
     * 申请加入群组
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        IMGroupImpl.applyJoinGroup(userId(), groupId, reason, cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        IMGroupImpl.quitGroup(userId(), groupId, cb);
    }

    /**
     * 解散群组，仅群主可以解散
     */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        IMGroupImpl.deleteGroup(userId(), groupId, cb);
    }

    private String userId() {
        // Resolved on every call rather than once in the constructor.
        return IMContext.getInstance().getUser(identifier).getIdentifier();
    }

    /**
     * 创建群组参数；groupId 为空时由服务器分配
     */
    public static class CreateGroupParam {
        public String groupType;
        public String groupName;
        /**
         * The constructor does not set this; assign the field directly to ask for a particular ID.
         */
        public String groupId;

        public CreateGroupParam(String groupType, String groupName) {
            this.groupType = groupType;
            this.groupName = groupName;
        }
    }
}
