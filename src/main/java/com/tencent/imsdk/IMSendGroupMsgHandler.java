/*
 * Sends one group message as a task. It stamps the message with the group's last known sequence
 * and skips it if the duplicate cache already holds it. It then encodes the request, sends it over
 * SSO, waits for the reply and checks the response for an error code. Results and errors are
 * written into mSendMsgInfo, and mDoneSignal is counted down on every return path of run.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMMsgDupCache;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.core.IMSendMsgHandler;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.group_msg_send;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_send;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.util.concurrent.CountDownLatch;

public class IMSendGroupMsgHandler extends IMSendMsgHandler
{
    private static final String TAG = IMSendGroupMsgHandler.class.getSimpleName();

    /**
     * Set from the conversation peer in run and read by encodeReqPackage, so run must set it
     * before encoding.
     */
    private String groupId = "";

    public void run()
    {
        TIMConversation conversation = mSendMsgInfo.msg.getConversation();
        if (conversation.getType() != TIMConversationType.Group)
        {
            mDoneSignal.countDown();
            return;
        }

        groupId = conversation.getPeer();
        // The outgoing message takes the cached latest sequence for the group, or 0 when the cache
        // has no entry for the group.
        mSendMsgInfo.msg.getPbMsg().seq.set(IMGroupImpl.getGroupMsgSeqCache().getLatestSeq(groupId));

        IMMsgDupCache dupCache = IMContext.getInstance().getUser(mSendMsgInfo.senderId).getMsgDupCache();
        if (dupCache != null && dupCache.checkDupMsg(mSendMsgInfo.msg))
        {
            mDoneSignal.countDown();
            return;
        }

        msg_common.Msg msg = new msg_common.Msg();
        // encodeReqPackage always returns true, so its result is not checked.
        encodeReqPackage(msg);
        QLog.i(TAG, "SendMsg|2-EncodePkg|succ");

        if (!sendMsg(msg))
        {
            QLog.e(TAG, "SendMsg|4-Send|failed");
            mDoneSignal.countDown();
            return;
        }

        if (!decodeRspPackage())
        {
            QLog.e(TAG, "SendMsg|4-Send|failed");
            mDoneSignal.countDown();
            return;
        }

        mDoneSignal.countDown();
    }

    /**
     * Fills the common head through the message processor, then replaces the routine head's group
     * info with a fresh one that carries from_uin_type 5 and the UTF-8 group id, and finally
     * encodes the body.
     */
    private boolean encodeReqPackage(msg_common.Msg msg)
    {
        IMMsgProcessor msgProcessor  = IMContext.getInstance().getMsgProcessor();

        msgProcessor.encodeCommonMsgHead(mSendMsgInfo.senderId, mSendMsgInfo.msg, msg);
        head.RoutineHead rhead = msg.msg_msg_head.msg_routine_head.get();

        rhead.msg_group_info.setHasFlag(true);
        rhead.msg_group_info.set(new head.GroupInfo());
        head.GroupInfo ginfo = rhead.msg_group_info.get();
        ginfo.enum_from_uin_type.set(5); //群消息的from_uin_type为5
        ginfo.bytes_group_id.set(ByteStringMicro.copyFromUtf8(groupId));

        // A lifetime of 0 sets the content head subtype to 94; otherwise the subtype is left
        // unchanged here.
        if (mSendMsgInfo.msg.getPbMsg().lifetime.get() == 0)
        {
            head.ContentHead phead = msg.msg_msg_head.msg_content_head.get();
            phead.uint32_subtype.set(94);
        }

        msgProcessor.encodeServerMsgBody(mSendMsgInfo.msg, msg);

        return true;
    }

    /**
     * Blocks for up to 30 seconds waiting for the reply; without one in that time code becomes
     * 6012. After an interrupt, it succeeds only if the callback already stored a zero code and a
     * response.
     */
    private boolean sendMsg(msg_common.Msg msg)
    {
        group_msg_send.ReqBody sendReq = new group_msg_send.ReqBody();

        sendReq.msg_msg.setHasFlag(true);
        sendReq.msg_msg.set(msg);

        final CountDownLatch sendMsgSignal = new CountDownLatch(1);

        // Both callbacks release the latch. onError stores the code and description, and onSuccess
        // stores only the response bytes. Success is judged afterwards by the code being 0 and the
        // buffer being non-null.
        NetworkHelper.sendSSOMsg(mSendMsgInfo.senderId, IMGroupConstants.SSO_CMD_SEND_GRP_MSG, sendReq.toByteArray(), 0, new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s)
            {
                mSendMsgInfo.code = i;
                mSendMsgInfo.descr = s;
                sendMsgSignal.countDown();
            }

            @Override
            public void onSuccess(byte[] rspBuff)
            {
                mSendMsgInfo.rspBuff = rspBuff;
                sendMsgSignal.countDown();
            }
        });

        try
        {
            awaitReply(sendMsgSignal, "send msg timeout");
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return !(mSendMsgInfo.code != 0 || mSendMsgInfo.rspBuff == null);
    }

    private boolean decodeRspPackage()
    {
        // A response that fails to parse becomes code 6001. A parsed response whose command error
        // code is present and non-zero copies that code and its UTF-8 message. Any other response
        // counts as a successful send.
        msg_send.RspBody rspBody = new msg_send.RspBody();
        try
        {
            rspBody.mergeFrom(mSendMsgInfo.rspBuff);
        }
        catch (InvalidProtocolBufferMicroException e)
        {
            mSendMsgInfo.code = 6001;
            mSendMsgInfo.descr = "build rsp failed";
            return false;
        }

        if (rspBody.msg_cmd_error_code.has() && rspBody.msg_cmd_error_code.uint32_code.get() != 0)
        {
            mSendMsgInfo.code = rspBody.msg_cmd_error_code.uint32_code.get();
            mSendMsgInfo.descr = rspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8();
            return false;
        }

        return true;
    }
}
