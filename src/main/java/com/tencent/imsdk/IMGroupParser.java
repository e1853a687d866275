/*
 * Turns a received server group message into a local message. The sender's tiny id is mapped to a
 * user id, the body is decoded, the group sequence cache is advanced, a conversation is attached
 * if one is missing, and duplicates are dropped before the caller's callback fires. The work
 * continues in nested asynchronous callbacks, so buildLocalMsg returns before parsing finishes.
 * Separately, addMsg2Remove builds removal keys from a server message's group info and content
 * head.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMIdConvert;
import com.tencent.imsdk.core.IMMsgDupCache;
import com.tencent.imsdk.core.IMMsgParser;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_remove;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMGroupParser extends IMMsgParser
{
    private static final String TAG = IMGroupParser.class.getSimpleName();

    /**
     * Returns a one-element list that holds the sender's tiny id, taken from the routine head's
     * group info.
     */
    public List<Long> parseMsgTinyIds(final msg_common.Msg msg)
    {
        final head.RoutineHead rhead = msg.msg_msg_head.msg_routine_head.get();
        List<Long> tinyids = new ArrayList<Long>();
        tinyids.add(rhead.msg_group_info.uint64_from_uin.get());
        return tinyids;
    }

    /**
     * Always returns true at once, and the outcome is reported only through callBack.
     * callBack.onSuccess runs only when conversion and decoding succeed and the message is not a
     * duplicate. callBack.onError runs only when the id conversion itself fails. A missing sender
     * mapping, a decode error or a duplicate ends the flow with at most a log line and no callback
     * at all.
     */
    public boolean buildLocalMsg(final IMMsgProcessor.RecvMsgInfo recv, final TIMCallBack callBack)
    {
        List<Long> tinyids = parseMsgTinyIds(recv.pbServerMsg);
        IMIdConvert.get().tinyIdToUserId(tinyids, new TIMValueCallBack<Map<Long,String>>() {
            @Override
            public void onSuccess(Map<Long, String> tinyId2UserIdMap)
            {
                final msg_common.Msg msg = recv.pbServerMsg;
                final msg_local.Msg localmsg = new msg_local.Msg();
                final head.RoutineHead rhead = msg.msg_msg_head.msg_routine_head.get();
                if (tinyId2UserIdMap.containsKey(rhead.msg_group_info.uint64_from_uin.get()))
                {
                    localmsg.sender.set(tinyId2UserIdMap.get(rhead.msg_group_info.uint64_from_uin.get()));
                }
                else
                {
                    QLog.e(TAG, "RecvMsg|3-PBParse|failed, convert sender tinyid to userid failed");
                    return;
                }

                IMContext.getInstance().getMsgProcessor().decodeServerMsgBody(recv, localmsg, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s)
                    {
                        QLog.e(TAG, "RecvMsg|3-PBParse|failed, code: " + i + "|desc: " + s);
                    }

                    @Override
                    public void onSuccess()
                    {
                        // The group id is the routine head's group id bytes read as UTF-8.
                        final String groupId = rhead.msg_group_info.bytes_group_id.get().toStringUtf8();
                        localmsg.is_self.set(rhead.msg_group_info.uint64_from_uin.get() == recv.selfTinyid);
                        final head.ContentHead chead = msg.msg_msg_head.msg_content_head.get();
                        // A message of subtype 0x17 gets no local sequence and leaves the cache
                        // untouched. For any other subtype the server sequence is recorded with a
                        // read sequence of 0, and the cache's max rule never lets that 0 lower a
                        // stored read sequence.
                        if (chead.uint32_subtype.get() != 0x17)
                        {
                            localmsg.seq.set(chead.uint32_server_seq.get());
                            IMGroupImpl.getGroupMsgSeqCache().updateSeq(groupId, chead.uint32_server_seq.get(), 0);
                        }

                        // IMMsgDupCheckerGroup.checkDup treats a message without a conversation as
                        // invalid and keys group state on its peer, so the conversation is
                        // attached before the duplicate check below.
                        if (recv.msg.getConversation() == null) {
                            TIMConversation conversation = IMLiteBridge.getConversation(recv.identifier, TIMConversationType.Group, groupId);
                            IMLiteBridge.messageSetConversation(recv.msg, conversation);
                        }

                        IMMsgDupCache dupCache = IMContext.getInstance().getUser(recv.identifier).getMsgDupCache();
                        // A duplicate is dropped silently, and neither callback method is invoked.
                        if (dupCache != null && dupCache.checkDupMsg(recv.msg))
                        {
                            return;
                        }

                        if (callBack != null)
                        {
                            QLog.e(TAG, "RecvMsg|3-PBParse|suc ");
                            callBack.onSuccess();
                        }
                        else
                        {
                            QLog.e(TAG, "RecvMsg|3-PBParse|fail ");
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s)
            {
                QLog.e(TAG, "RecvMsg|3-PBParse|err,code:" + i + ".message:" + s);
                if (callBack != null)
                {
                    callBack.onError(i, s);
                }
            }
        });

        return true;
    }

    /**
     * Adds a removal key only when the message carries group info. The key combines the sender and
     * target uins from the routine head with the random value and uint32_seq from the content
     * head, not the uint32_server_seq used while parsing.
     */
    public void addMsg2Remove(msg_common.Msg msg, msg_remove.ReqBody req)
    {
        head.RoutineHead rhead = msg.msg_msg_head.msg_routine_head.get();

        if (rhead.msg_group_info.has())
        {
            msg_remove.MsgKey msgKey = new msg_remove.MsgKey();
            msgKey.uint64_from_uin.set(rhead.msg_group_info.uint64_from_uin.get());
            msgKey.uint64_to_uin.set(rhead.msg_group_info.uint64_to_uin.get());
            head.ContentHead chead = msg.msg_msg_head.msg_content_head.get();
            msgKey.uint32_rand.set(chead.uint32_rand.get());
            msgKey.uint32_seq.set(chead.uint32_seq.get());
            req.rpt_msg_msg_key.add(msgKey);
        }
    }
}
