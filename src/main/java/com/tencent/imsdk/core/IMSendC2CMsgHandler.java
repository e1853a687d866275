/*
 * Sends one C2C message on a worker thread set up through IMSendMsgHandler.init. run skips non-C2C
 * conversations and duplicates, converts the peer's user id to a tinyid, encodes the message with
 * C2C routing, sends it over SSO and decodes the server reply. Every exit from run counts
 * mDoneSignal down once, so the waiting caller is released on success and failure alike. The
 * outcome is left in mSendMsgInfo.code and descr. getTinyid and sendMsg each block on their own
 * latch for up to 30 seconds, so run can hold its thread for about a minute.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_send;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class IMSendC2CMsgHandler extends IMSendMsgHandler {
    private static final String TAG = IMSendC2CMsgHandler.class.getSimpleName();

    //对方的tinyid
    private long toTinyid = 0;

    @Override
    public void run() {
        TIMConversation conversation = mSendMsgInfo.msg.getConversation();
        // A non-C2C conversation releases the latch without setting any code here.
        if (conversation.getType() != TIMConversationType.C2C) {
            mDoneSignal.countDown();
            return;
        }

        //消息去重检查
        IMMsgDupCache cache = IMContext.getInstance().getUser(mSendMsgInfo.senderId).getMsgDupCache();
        // A duplicate releases the latch without sending and without setting an error code.
        if (cache != null && cache.checkDupMsg(mSendMsgInfo.msg)) {
            mDoneSignal.countDown();
            return;
        }
        toTinyid = getTinyid(conversation.getPeer());
        // getTinyid records its failures in code, and a zero tinyid is checked as well, so either
        // aborts before any packet is built.
        if (mSendMsgInfo.code != 0 || toTinyid == 0) {
            QLog.e(TAG, "SendMsg|2-TinyIdCvt|failed");
            mDoneSignal.countDown();
            return;
        }

        //步骤1 组包
        msg_common.Msg msg = new msg_common.Msg();
        // This must follow getTinyid because it reads toTinyid; its return value is ignored, and
        // it returns true in every case.
        this.encodeReqPackage(msg);
        QLog.i(TAG, "SendMsg|3-EncodePkg|succ");

        //步骤2 发送协议
        if (!sendMsg(msg)) {
            QLog.e(TAG, "SendMsg|4-Send|failed");
            mDoneSignal.countDown();
            return;
        }
        //步骤3 解析响应包
        if (!decodeRspPackage()) {
            QLog.e(TAG, "SendMsg|4-Send|failed");
            mDoneSignal.countDown();
            return;
        }
        mDoneSignal.countDown();
    }

    private boolean decodeRspPackage() {
        msg_send.RspBody msgResp = new msg_send.RspBody();
        try {
            msgResp.mergeFrom(mSendMsgInfo.rspBuff);
        } catch (InvalidProtocolBufferMicroException e) {
            // A reply that fails to parse is recorded as code 6001 with a fixed description.
            mSendMsgInfo.code = 6001;
            mSendMsgInfo.descr = "build rsp failed";
            return false;
        }

        //服务器返回错误
        if (msgResp.msg_cmd_error_code.has() && msgResp.msg_cmd_error_code.uint32_code.get() != 0) {
            mSendMsgInfo.code = msgResp.msg_cmd_error_code.uint32_code.get();
            mSendMsgInfo.descr = msgResp.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8();
            return false;
        }
        return true;
    }

    /**
     * Blocks for up to 30 seconds. When neither callback fires in that time, code becomes 6012.
     */
    private boolean sendMsg(msg_common.Msg msg) {
        msg_send.ReqBody msgReq = new msg_send.ReqBody();
        // The has-flag is set so that the nested message is serialized.
        msgReq.msg_msg.setHasFlag(true);
        msgReq.msg_msg.set(msg);
        final CountDownLatch sendMsgSignal = new CountDownLatch(1);

        // Each callback writes either code and descr or rspBuff, then releases the local latch
        // that the wait below blocks on.
        NetworkHelper.sendSSOMsg(mSendMsgInfo.senderId, "im_open_msg.msg_send", msgReq.toByteArray(), 0, new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int code, String desc) {
                mSendMsgInfo.code = code;
                mSendMsgInfo.descr = desc;
                sendMsgSignal.countDown();
            }

            @Override
            public void onSuccess(byte[] data) {
                mSendMsgInfo.rspBuff = data;
                sendMsgSignal.countDown();
            }
        });
        try {
            //等待结果返回
            if (!awaitReply(sendMsgSignal, "send msg timeout")) {
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        // The null check also treats a success callback that delivered no data as a failure.
        if (mSendMsgInfo.code != 0 || mSendMsgInfo.rspBuff == null) {
            return false;
        }
        return true;
    }


    /**
     * Blocks for up to 30 seconds. Returns 0 on a lookup error, on a timeout (code 6012), or when
     * the server knows no tinyid for userId (code 6011). An interrupt is swallowed and falls
     * through to these checks.
     */
    private long getTinyid(String userId) {
        //把user转换成tinyid
        final Map<String, Long> uidmap = new HashMap<String, Long>();
        // The success callback copies the returned map into uidmap before releasing this latch, so
        // the lookup below sees its entries.
        final CountDownLatch tinyIdSignal = new CountDownLatch(1);

        IMIdConvert.get().userIdToTinyId(Collections.singletonList(userId), new TIMValueCallBack<Map<String, Long>>() {
            @Override
            public void onError(int errorCode, String desc) {
                mSendMsgInfo.code = errorCode;
                mSendMsgInfo.descr = desc;
                tinyIdSignal.countDown();
            }

            @Override
            public void onSuccess(Map<String, Long> id2tiny) {
                uidmap.putAll(id2tiny);
                tinyIdSignal.countDown();
            }
        });
        try {
            // The result is ignored because a timeout already sets code 6012, which the check
            // below catches.
            awaitReply(tinyIdSignal, "userid to tinyid timeout");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mSendMsgInfo.code != 0) {
            return 0;
        }
        // A missing entry or a tinyid of 0 gives code 6011; an empty result map yields null here
        // and so returns 0.
        Long uin = uidmap.get(userId);
        if (uin == null || uin == 0) {
            mSendMsgInfo.code = 6011;
            mSendMsgInfo.descr = "invalid peer, no tinyid for " + userId;
            return 0;
        }
        return uin;
    }

    private boolean encodeReqPackage(msg_common.Msg msg) {
        IMMsgProcessor msgProcessor = IMContext.getInstance().getMsgProcessor();
        // The processor fills the common head first; the C2C routing is added to the routine head
        // it created, and the body is encoded last.
        msgProcessor.encodeCommonMsgHead(mSendMsgInfo.senderId, mSendMsgInfo.msg, msg);

        //设置消息头信息
        head.RoutineHead routineHead = msg.msg_msg_head.msg_routine_head.get();
        head.C2CInfo c2c_info = new head.C2CInfo();
        // Both ends use uin type 5 with tinyids: the destination is the peer resolved in run, and
        // the source is the sender's tinyid from SendMsgInfo.
        c2c_info.enum_to_uin_type.set(5);
        c2c_info.uint64_to_uin.set(toTinyid);
        c2c_info.enum_from_uin_type.set(5);
        c2c_info.uint64_from_uin.set(mSendMsgInfo.senderTinyId);
        // The has-flag is set before the C2C info is attached, so it is serialized with the
        // routine head.
        routineHead.msg_c2c_info.setHasFlag(true);
        routineHead.msg_c2c_info.set(c2c_info);

        msgProcessor.encodeServerMsgBody(mSendMsgInfo.msg, msg);
        return true;
    }

}
