/*
 * Static entry points that create, apply to join, quit and delete groups for a logged-in user.
 * Each operation runs a parameter check and a login check, builds a protobuf request, sends it
 * over SSO, and then parses the reply into a value or error for the caller's callback and a
 * quality report. Create and join can also register the group with the shared long-polling worker
 * using a key from the reply, while quit and delete unregister it before sending. Every successful
 * operation clears the group's cached message seq. init must run first, and only once, because it
 * starts the worker thread.
 */
package com.tencent.imsdk;

import android.text.TextUtils;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMElemProcessor;
import com.tencent.imsdk.core.IMErrInfo;
import com.tencent.imsdk.core.IMFunc;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.create_group;
import com.tencent.imsdk.protocol.destroy_group;
import com.tencent.imsdk.protocol.join_group;
import com.tencent.imsdk.protocol.quit_group;
import com.tencent.imsdk.utils.QualityReportHelper;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

public class IMGroupImpl {
    private static final String TAG = IMGroupImpl.class.getSimpleName();
    /**
     * One seq cache for the whole process, keyed by group id alone, so users who share a group id
     * share an entry; the long-polling worker writes to it through getGroupMsgSeqCache.
     */
    private static IMGroupMsgSeqCache groupMsgSeqCache = new IMGroupMsgSeqCache();
    /**
     * One worker thread serves every user and group; joins made before init stay queued until the
     * thread starts.
     */
    private static IMGroupLongpollingWorker longpollingWorker = new IMGroupLongpollingWorker();

    /**
     * Registers the group send handler, the message observer and two element builders, then starts
     * the worker. A second call throws IllegalThreadStateException from Thread.start, so call it
     * once.
     */
    public static void init() {
        IMContext.getInstance().getMsgProcessor().addSendMsgWorker(new IMSendGroupMsgHandler());
        IMContext.getInstance().getMsgProcessor().addObserver(new IMMsgObserverGroup());
        IMElemProcessor.getInstance().addElemBuilder(new IMElemBuilder0x14());
        IMElemProcessor.getInstance().addElemBuilder(new IMElemBuilder0x17());
        longpollingWorker.start();
    }

    /**
     * The group duplicate checker keeps up to cacheSize keys of own messages and is attached to the
     * duplicate cache of the user looked up by identifier.
     */
    public static void addMsgDupGroupChecker(String identifier, long cacheSize) {
        IMContext.getInstance().getUser(identifier).getMsgDupCache().addDupChecker(new IMMsgDupCheckerGroup(cacheSize));
    }

    public static IMGroupMsgSeqCache getGroupMsgSeqCache() {
        return groupMsgSeqCache;
    }

    public static IMGroupLongpollingWorker getLongpollingWorker() {
        return longpollingWorker;
    }

    /**
     * Creates a group and hands the group id to cb. If groupId is empty it is left out of the
     * request, and the id used afterwards is read back from the reply.
     */
    public static void createGroup(final String identifier, final TIMGroupManager.CreateGroupParam param, final TIMValueCallBack<String> cb) {
        // The same helper is shared by every exit path: each failure calls init with the code and
        // message before report, while success calls report alone.
        final QualityReportHelper helper = new QualityReportHelper(10);
        // A null param or an empty type or name ends the call here, and so does any non-zero
        // result from preCheck; groupId is optional.
        if (0 != IMFunc.preCheck(null == param || TextUtils.isEmpty(param.groupType)
                || TextUtils.isEmpty(param.groupName), cb, helper)) {
            return;
        }
        if (!IMFunc.isLoginCheck(identifier, cb, helper)) {
            return;
        }

        QLog.i(TAG, "CreateGroup|1-Begin|Succ|"
                + "groupType:" + param.groupType + "|"
                + "groupName: " + param.groupName + "|"
                + "groupId: " + param.groupId);

        create_group.ReqBody reqBody = new create_group.ReqBody();
        // Sub-command 1 matches the msg_subcmd_0x1 sub-body filled in below.
        reqBody.uint32_sub_cmd.set(1);
        create_group.ReqBody.SubCmd0x1CreateGroupReqBody createGroupReqBody = new create_group.ReqBody.SubCmd0x1CreateGroupReqBody();
        createGroupReqBody.bytes_group_type.set(ByteStringMicro.copyFromUtf8(param.groupType));
        createGroupReqBody.bytes_group_name.set(ByteStringMicro.copyFromUtf8(param.groupName));
        if (!TextUtils.isEmpty(param.groupId)) {
            createGroupReqBody.bytes_group_id.set(ByteStringMicro.copyFromUtf8(param.groupId));
        }

        // The sub-body is flagged present so that it is part of the serialized request.
        reqBody.msg_subcmd_0x1_req_body.setHasFlag(true);
        reqBody.msg_subcmd_0x1_req_body.set(createGroupReqBody);

        QLog.i(TAG, "CreateGroup|2-Send|"
                + "groupType:" + param.groupType + "|"
                + "groupName: " + param.groupName + "|"
                + "groupId: " + param.groupId);
        // The method returns once the request is handed off; the result reaches cb only through
        // these callbacks.
        NetworkHelper.sendSSOMsg(identifier, IMGroupConstants.SSO_CMD_CREATE_GROUP, reqBody.toByteArray(),
                new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onError(int errorCode, String errorDescr) {
                        // Transport-level failures pass their code and text to cb unchanged.
                        IMErrInfo errInfo = new IMErrInfo(errorCode, errorDescr);
                        QLog.e(TAG, "CreateGroup|3-Callback|Failed, code: " + errInfo.getCode()
                                + "|descr: " + errInfo.getMsg());
                        IMContext.getInstance().notifyError(errInfo, cb);
                        helper.init(errInfo.getCode(), errInfo.getMsg());
                        helper.report();
                    }

                    @Override
                    public void onSuccess(byte[] rspBuff) {
                        final create_group.RspBody rspBody = new create_group.RspBody();
                        try {
                            // A reply that cannot be parsed is reported with the local code 6001.
                            rspBody.mergeFrom(rspBuff);
                        } catch (InvalidProtocolBufferMicroException e) {
                            IMErrInfo err = new IMErrInfo(6001, "create group failed, build rsp failed");
                            QLog.e(TAG, "CreateGroup|3-Callback|Failed, code: " + err.getCode() + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        // A non-zero code inside a parsed reply is a server-side failure, even
                        // though the transport call succeeded.
                        if (0 != rspBody.msg_cmd_error_code.uint32_code.get()) {
                            IMErrInfo err = new IMErrInfo(rspBody.msg_cmd_error_code.uint32_code.get(),
                                    rspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
                            // With code 10025 and a non-empty key, polling starts even though cb
                            // still gets the error. Unlike the success path, this branch skips the
                            // has() check and does not clear the seq cache.
                            if (err.getCode() == 10025
                                    && !rspBody.msg_subcmd_0x1_rsp_body.bytes_long_polling_key.get().isEmpty()) {
                                //返回了长轮询key, 仍加入该群的长轮询
                                String groupId = rspBody.msg_subcmd_0x1_rsp_body.bytes_group_id.get().toStringUtf8();
                                byte[] longpollingKey = rspBody.msg_subcmd_0x1_rsp_body.bytes_long_polling_key.get().toByteArray();
                                QLog.i(TAG, "join long polling group, groupid: " + groupId);
                                longpollingWorker.joinGroup(identifier, groupId, longpollingKey);
                            }
                            QLog.e(TAG, "CreateGroup|3-Callback|Failed, code: " + err.getCode()
                                    + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        QLog.i(TAG, "create group succ");
                        // The id is read before the sub-body's presence is checked, so an absent
                        // sub-body gives the field's default; long polling is then skipped, but
                        // the id is still used for the cache clear and for cb.
                        String groupId = rspBody.msg_subcmd_0x1_rsp_body.bytes_group_id.get().toStringUtf8();
                        if (rspBody.msg_subcmd_0x1_rsp_body.has()
                                && !rspBody.msg_subcmd_0x1_rsp_body.bytes_long_polling_key.get().isEmpty()) {
                            byte[] longpollingKey = rspBody.msg_subcmd_0x1_rsp_body.bytes_long_polling_key.get().toByteArray();
                            QLog.i(TAG, "join long polling group, groupid: " + groupId);
                            longpollingWorker.joinGroup(identifier, groupId, longpollingKey);
                        }

                        // Runs after any polling join, so only seqs stored by the new polling
                        // entry survive; the cache update from the first poll reply happens later
                        // on the worker side.
                        groupMsgSeqCache.deleteSeq(groupId);// 清除本地缓存的消息序列号

                        QLog.i(TAG, "CreateGroup|3-Callback|Succ|groupId: " + groupId);
                        // On success the group id is the callback's value.
                        IMContext.getInstance().notifySuccess(groupId, cb);
                        helper.report();
                    }
                });
    }

    /**
     * Sends a join application with an optional message; cb gets no value on success.
     */
    public static void applyJoinGroup(String identifier, final String groupId,
                                      String applyMsg, final TIMCallBack cb) {
        final QualityReportHelper helper = new QualityReportHelper(9);
        if (0 != IMFunc.preCheck(TextUtils.isEmpty(groupId), cb, helper)) {
            return;
        }
        if (!IMFunc.isLoginCheck(identifier, cb, helper)) {
            return;
        }

        QLog.i(TAG, "JoinGroup|1-Begin|Succ|"
                + "group id=" + groupId);

        // A null applyMsg is sent as an empty message.
        String realApplyMsg = null;
        if (null == applyMsg) {
            realApplyMsg = "";
        } else {
            realApplyMsg = applyMsg;
        }

        join_group.ReqBody reqBody = new join_group.ReqBody();
        // Sub-command 1 pairs with msg_subcmd_0x1_req_body, which is flagged present before it is
        // set.
        reqBody.uint32_sub_cmd.set(1);
        reqBody.msg_subcmd_0x1_req_body.setHasFlag(true);
        join_group.ReqBody.SubCmd0x1ApplyJoinGroupMemberReqBody realReqBody = new join_group.ReqBody.SubCmd0x1ApplyJoinGroupMemberReqBody();
        realReqBody.bytes_group_id.set(ByteStringMicro.copyFromUtf8(groupId));
        realReqBody.bytes_apply_msg.set(ByteStringMicro.copyFromUtf8(realApplyMsg));
        reqBody.msg_subcmd_0x1_req_body.set(realReqBody);

        QLog.i(TAG, "JoinGroup|2-Send|GroupId: " + groupId);
        NetworkHelper.sendSSOMsg(identifier, IMGroupConstants.SSO_CMD_JOIN_GROUP, reqBody.toByteArray(),
                new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onError(int errorCode, String errorDescr) {
                        IMErrInfo errInfo = new IMErrInfo(errorCode, errorDescr);
                        QLog.e(TAG, "JoinGroup|3-Callback|Failed, code: " + errInfo.getCode()
                                + "|descr: " + errInfo.getMsg());
                        IMContext.getInstance().notifyError(errInfo, cb);
                        helper.init(errInfo.getCode(), errInfo.getMsg());
                        helper.report();
                    }

                    @Override
                    public void onSuccess(byte[] rspBuff) {
                        final join_group.RspBody rspBody = new join_group.RspBody();
                        try {
                            rspBody.mergeFrom(rspBuff);
                        } catch (InvalidProtocolBufferMicroException e) {
                            IMErrInfo err = new IMErrInfo(6001, "apply join group failed, build rsp failed");
                            QLog.e(TAG, "JoinGroup|3-Callback|Failed, code: " + err.getCode() + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        if (0 != rspBody.msg_cmd_error_code.uint32_code.get()) {
                            IMErrInfo err = new IMErrInfo(rspBody.msg_cmd_error_code.uint32_code.get(),
                                    rspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
                            QLog.e(TAG, "JoinGroup|3-Callback|Failed, code: " + err.getCode()
                                    + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        QLog.i(TAG, "applyJoin group succ");

                        // Polling starts only when the apply status is 0 and a key came back. Any
                        // other status still counts as success for cb.
                        if (rspBody.msg_subcmd_0x1_rsp_body.has() &&
                                rspBody.msg_subcmd_0x1_rsp_body.uint32_apply_join_status.get() == 0) {
                            join_group.RspBody.SubCmd0x1ApplyJoinGroupMemberRspBody realRspBody =
                                    rspBody.msg_subcmd_0x1_rsp_body.get();
                            if (!realRspBody.bytes_long_polling_key.get().isEmpty()) {
                                byte[] longpollingKey = realRspBody.bytes_long_polling_key.get().toByteArray();
                                QLog.i(TAG, "join long polling group, groupid: " + groupId);
                                longpollingWorker.joinGroup(identifier, groupId, longpollingKey);
                            }
                        }

                        // The seq is cleared whatever the apply status was.
                        groupMsgSeqCache.deleteSeq(groupId);

                        QLog.i(TAG, "JoinGroup|3-Callback|Succ|groupId: " + groupId);
                        IMContext.getInstance().notifySuccess(null, cb);
                        helper.report();
                    }
                });
    }

    /**
     * Leaves a group. Polling is stopped before the request is sent, so it stays stopped even if
     * the server call then fails.
     */
    public static void quitGroup(String identifier, final String groupId, final TIMCallBack cb) {
        final QualityReportHelper helper = new QualityReportHelper(99);
        if (0 != IMFunc.preCheck(TextUtils.isEmpty(groupId), cb, helper)) {
            return;
        }
        if (!IMFunc.isLoginCheck(identifier, cb, helper)) {
            return;
        }

        QLog.i(TAG, "QuitGroup|1-Begin|Succ|groupid: " + groupId);

        // An entry already in flight or queued is not cancelled; the worker drops its reply
        // because the entry is no longer in the membership map.
        longpollingWorker.quitGroup(identifier, groupId);

        quit_group.ReqBody reqBody = new quit_group.ReqBody();
        // Unlike create and join, the request holds only the group id and has no sub-command.
        reqBody.bytes_group_id.set(ByteStringMicro.copyFromUtf8(groupId));

        QLog.i(TAG, "QuitGroup|2-Send|GroupId: " + groupId);
        NetworkHelper.sendSSOMsg(identifier, IMGroupConstants.SSO_CMD_QUIT_GROUP, reqBody.toByteArray(),
                new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onError(int errorCode, String errorDescr) {
                        IMErrInfo errInfo = new IMErrInfo(errorCode, errorDescr);
                        QLog.e(TAG, "QuitGroup|3-Callback|Failed, code: " + errInfo.getCode()
                                + "|descr: " + errInfo.getMsg());
                        IMContext.getInstance().notifyError(errInfo, cb);
                        helper.init(errInfo.getCode(), errInfo.getMsg());
                        helper.report();
                    }

                    @Override
                    public void onSuccess(byte[] rspBuff) {
                        final quit_group.RspBody rspBody = new quit_group.RspBody();
                        try {
                            rspBody.mergeFrom(rspBuff);
                        } catch (InvalidProtocolBufferMicroException e) {
                            IMErrInfo err = new IMErrInfo(6001, "quit group failed, build rsp failed");
                            QLog.e(TAG, "QuitGroup|3-Callback|Failed, code: " + err.getCode() + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        if (0 != rspBody.msg_cmd_error_code.uint32_code.get()) {
                            IMErrInfo err = new IMErrInfo(rspBody.msg_cmd_error_code.uint32_code.get(),
                                    rspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
                            QLog.e(TAG, "QuitGroup|3-Callback|Failed, code: " + err.getCode()
                                    + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        // The seq cache is cleared only after the server confirms the quit.
                        groupMsgSeqCache.deleteSeq(groupId);

                        QLog.i(TAG, "DeleteGroup|3-Callback|Succ|groupId: " + groupId);
                        IMContext.getInstance().notifySuccess(null, cb);
                        helper.report();
                    }
                });
    }

    /**
     * Destroys a group with the same flow as quitGroup, using the destroy command. Local polling
     * stops before the server answers.
     */
    public static void deleteGroup(String identifier, final String groupId, final TIMCallBack cb) {
        final QualityReportHelper helper = new QualityReportHelper(99);
        if (0 != IMFunc.preCheck(TextUtils.isEmpty(groupId), cb, helper)) {
            return;
        }
        if (!IMFunc.isLoginCheck(identifier, cb, helper)) {
            return;
        }

        QLog.i(TAG, "DeleteGroup|1-Begin|Groupid: " + groupId);

        // Polling is removed first, as in quitGroup, and does not resume if the destroy request
        // fails.
        longpollingWorker.quitGroup(identifier, groupId);

        destroy_group.ReqBody reqBody = new destroy_group.ReqBody();
        reqBody.bytes_group_id.set(ByteStringMicro.copyFromUtf8(groupId));

        QLog.i(TAG, "DeleteGroup|2-Send|GroupId: " + groupId);
        NetworkHelper.sendSSOMsg(identifier, IMGroupConstants.SSO_CMD_DESTROY_GROUP, reqBody.toByteArray(),
                new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onError(int errorCode, String errorDescr) {
                        IMErrInfo errInfo = new IMErrInfo(errorCode, errorDescr);
                        QLog.e(TAG, "DeleteGroup|3-Callback|Failed, code: " + errInfo.getCode()
                                + "|descr: " + errInfo.getMsg());
                        IMContext.getInstance().notifyError(errInfo, cb);
                        helper.init(errInfo.getCode(), errInfo.getMsg());
                        helper.report();
                    }

                    @Override
                    public void onSuccess(byte[] rspBuff) {
                        final destroy_group.RspBody rspBody = new destroy_group.RspBody();
                        try {
                            rspBody.mergeFrom(rspBuff);
                        } catch (InvalidProtocolBufferMicroException e) {
                            IMErrInfo err = new IMErrInfo(6001, "delete group failed, build rsp failed");
                            QLog.e(TAG, "DeleteGroup|3-Callback|Failed, code: " + err.getCode() + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        if (0 != rspBody.msg_cmd_error_code.uint32_code.get()) {
                            IMErrInfo err = new IMErrInfo(rspBody.msg_cmd_error_code.uint32_code.get(),
                                    rspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
                            QLog.e(TAG, "DeleteGroup|3-Callback|Failed, code: " + err.getCode()
                                    + "|descr: " + err.getMsg());
                            IMContext.getInstance().notifyError(err, cb);
                            helper.init(err.getCode(), err.getMsg());
                            helper.report();
                            return;
                        }

                        // As in quit, the cached seq is cleared only on a confirmed destroy.
                        groupMsgSeqCache.deleteSeq(groupId);

                        QLog.i(TAG, "DeleteGroup|3-Callback|Succ|groupId: " + groupId);
                        IMContext.getInstance().notifySuccess(null, cb);
                        helper.report();
                    }
                });
    }
}
