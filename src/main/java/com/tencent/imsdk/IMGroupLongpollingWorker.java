/*
 * A single thread runs long polling for every (identifier, group) pair that has a key. joinGroup
 * records an entry in a concurrent map and queues it. run takes entries from the blocking queue
 * and sends a poll for each one. Each reply either rotates the key, seq and hold time, re-queues
 * the entry and passes group messages to the message processor, or handles an error. Before an
 * entry is re-queued or its reply is used, the code checks that the map still holds that exact
 * entry object, so quitting or rejoining a pair retires older entries without cancelling them.
 */
package com.tencent.imsdk;

import android.text.TextUtils;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.long_polling;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class IMGroupLongpollingWorker extends Thread {
    private static final String TAG = IMGroupLongpollingWorker.class.getSimpleName();

    /**
     * Hold time sent in the first poll; each reply then supplies the next value.
     */
    private static final int DEFAULT_HOLDTIME = 5;

    /**
     * longpollingGroups holds membership and the one entry that polls for it. An entry is queued or
     * re-queued only while it is the one kept for its (identifier, groupId) pair.
     */
    private LinkedBlockingQueue<LongpollingInfo> longpollingInfos = new LinkedBlockingQueue<>();
    /**
     * Values are compared by reference, not by equals, so a new LongpollingInfo for the same pair
     * replaces the old one.
     */
    private ConcurrentHashMap<GroupInfo, LongpollingInfo> longpollingGroups = new ConcurrentHashMap<>();

    /**
     * Package-private; IMGroupImpl holds the only instance it creates.
     */
    IMGroupLongpollingWorker() {
        super("LongpollingWorker");
    }

    /**
     * Adds the pair and queues a first poll with seq 0 and the default hold time of 5. A pair that
     * is already polling switches to this key, and its earlier entry stops at its next response. An
     * empty identifier or groupId, or a null key, does nothing.
     */
    public void joinGroup(final String identifier, final String groupId, final byte[] key) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(groupId) || null == key) {
            return;
        }
        QLog.i(TAG, "Longpolling|Join， identifier: " + identifier + "|groupid: " + groupId);
        // A fresh entry is made on every join, so any older entry for the same pair fails the
        // identity check from now on.
        LongpollingInfo info = new LongpollingInfo(identifier, groupId, key);
        longpollingGroups.put(new GroupInfo(identifier, groupId), info);
        putLongpollingRequest(info);
    }

    public void quitGroup(final String identifier, final String groupId) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(groupId)) {
            return;
        }
        QLog.i(TAG, "Longpolling|Quit， identifier: " + identifier + "|groupid: " + groupId);
        // Only the map entry is removed. An entry already in the queue is still sent once, and its
        // reply is then dropped.
        longpollingGroups.remove(new GroupInfo(identifier, groupId));
    }

    private void putLongpollingRequest(final LongpollingInfo longpollingInfo) {
        // Invalid entries and entries no longer mapped for their pair are silently dropped, which
        // is how polling for a pair comes to an end.
        if (!longpollingInfo.isValid() ||
                longpollingGroups.get(new GroupInfo(longpollingInfo.identifier, longpollingInfo.groupId)) != longpollingInfo) {
            return;
        }

        try {
            // The queue has no capacity bound, so put does not block waiting for space.
            longpollingInfos.put(longpollingInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The loop has no exit; an interrupt is printed and the thread keeps taking entries.
        while (true) {
            try {
                // Blocks until some entry is queued.
                final LongpollingInfo info = longpollingInfos.take();

                long_polling.ReqBody reqBody = new long_polling.ReqBody();
                reqBody.bytes_key.set(ByteStringMicro.copyFrom(info.key));
                reqBody.uint32_start_seq.set((int) info.nextSeq);
                reqBody.uint32_hold_time.set((int) info.holdTime);

                QLog.i(TAG, "Longpolling req" +
                        ", cmd: " + IMGroupConstants.SSO_CMD_LONGPOLLING + "|groupid: " + info.groupId);
                NetworkHelper.sendSSOMsg(info.identifier, IMGroupConstants.SSO_CMD_LONGPOLLING, reqBody.toByteArray(),
                        5000L,
                        new TIMValueCallBack<byte[]>() {
                            @Override
                            public void onError(int errorCode, String errorDescr) {
                                QLog.e(TAG, "Longpolling failed, code: " + errorCode + "|desc: " + errorDescr);
                                //错误码不是6012时, 5秒后重新发送
                                if (errorCode != 6012) {
                                    try {
                                        // The sleep happens on whichever thread delivers this
                                        // callback.
                                        TimeUnit.SECONDS.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    putLongpollingRequest(info);
                                }
                            }

                            @Override
                            public void onSuccess(byte[] rspBuff) {
                                handleLongpollingRsp(info, rspBuff);
                            }
                        });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleLongpollingRsp(final LongpollingInfo info, final byte[] rspBuff) {
        QLog.i(TAG, "Longpolling rsp" +
                ", cmd: " + IMGroupConstants.SSO_CMD_LONGPOLLING + "|groupid: " + info.groupId);

        long_polling.RspBody rspBody = new long_polling.RspBody();
        try {
            // A reply that cannot be parsed is not re-queued, so polling for this entry stops
            // here.
            rspBody.mergeFrom(rspBuff);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            return;
        }

        if (0 != rspBody.msg_cmd_error_code.uint32_code.get()) {
            QLog.e(TAG, "Longpolling failed"
                    + ", groupid: " + info.groupId
                    + "|code: " + rspBody.msg_cmd_error_code.uint32_code.get()
                    + "|desc: " + rspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
            // Code 10010 ends polling for the group and clears its cached seq, unless a later join
            // has replaced this entry. Any other server code re-polls at once with the unchanged
            // key and seq.
            if (rspBody.msg_cmd_error_code.uint32_code.get() == 10010) {
                if (longpollingGroups.remove(new GroupInfo(info.identifier, info.groupId), info)) {
                    IMGroupImpl.getGroupMsgSeqCache().deleteSeq(info.groupId);
                }
            } else {
                this.putLongpollingRequest(info);
            }
            return;
        }

        // The pair may have been removed, or joined again, while the request was in flight. The
        // whole response, messages included, is then dropped.
        if (longpollingGroups.get(new GroupInfo(info.identifier, info.groupId)) != info) {
            QLog.i(TAG, "Longpolling, user already quit group: " + info.groupId);
            return;
        }

        // Each reply rotates the key, and the next poll for the pair must use it.
        info.key = rspBody.bytes_key.get().toByteArray();
        info.nextSeq = rspBody.uint32_next_seq.get();
        info.holdTime = rspBody.uint32_hold_time.get();

        // 重新放入发送队列
        putLongpollingRequest(info);

        // 缓存长轮询递增的消息序列号
        IMGroupImpl.getGroupMsgSeqCache().updateSeq(info.groupId, info.nextSeq, 0);

        QLog.i(TAG, "Longpolling rsp" +
                ", cmd: " + IMGroupConstants.SSO_CMD_LONGPOLLING +
                "|groupid: " + info.groupId +
                "|nextSeq: " + info.nextSeq);

        // 处理推送上来的消息
        for (msg_common.Msg pbServerMsg : rspBody.rpt_msg_msg.get()) {
            IMMsgProcessor.RecvMsgInfo recvMsgInfo = new IMMsgProcessor.RecvMsgInfo(info.identifier);
            recvMsgInfo.pbServerMsg = pbServerMsg;
            // Only messages whose content type equals the Group conversation value are handled;
            // all others are skipped.
            if (pbServerMsg.msg_msg_head.msg_content_head.uint32_type.get() == TIMConversationType.Group.getValue()) {
                // 本地消息构建完成后才放入接收队列
                IMGroupParser parser = new IMGroupParser();
                parser.buildLocalMsg(recvMsgInfo, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        QLog.e(TAG, "build local msg failed, code: " + code + "|desc: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        // The message reaches the receive queue only if it was built successfully;
                        // a build error is logged and the message is not delivered.
                        IMContext.getInstance().getMsgProcessor().offerRecvMsgInfo(recvMsgInfo);
                    }
                });
            }
        }
    }

    private static class LongpollingInfo {
        String groupId;
        String identifier;
        /**
         * A new entry starts polling at seq 0.
         */
        long nextSeq = 0;
        byte[] key;
        long holdTime = DEFAULT_HOLDTIME;

        LongpollingInfo(String identifier, String groupId, byte[] key) {
            this.identifier = identifier;
            this.groupId = groupId;
            this.key = key;
        }

        boolean isValid() {
            // A present but empty key still passes; only a null key fails.
            return !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(groupId) && null != key;
        }
    }

    /**
     * Key of the membership map. Two keys are equal only when both identifier and groupId match.
     * Both must be non-null because equals and hashCode dereference them, and joinGroup and
     * quitGroup reject empty values before building one.
     */
    private static class GroupInfo {
        String identifier;
        String groupId;

        GroupInfo(String identifier, String groupId) {
            this.identifier = identifier;
            this.groupId = groupId;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }

            if (other instanceof GroupInfo) {
                GroupInfo info = (GroupInfo) other;
                if (info.identifier.equals(this.identifier) && info.groupId.equals(this.groupId)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Combines the two string hashes; for example, identifier "a" (97) and groupId "b"
            // (98) give 97 * 31 + 98 = 3105.
            return identifier.hashCode() * 31 + groupId.hashCode();
        }
    }
}
