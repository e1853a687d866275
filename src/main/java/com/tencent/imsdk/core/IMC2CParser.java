/*
 * Turns a received one-to-one server message into a local message, and builds removal keys for
 * such messages. buildLocalMsg first collects the tiny ids that parseMsgTinyIds reads from the
 * routine head. It converts them to user ids asynchronously through IMIdConvert. Only inside that
 * callback does it fill the local message, decode the body through the shared message processor,
 * attach the conversation and filter duplicates before calling the caller's callback. The
 * content-head type decides which ids are read: 0x231 uses only the sender id, 0x235 uses both
 * sender and receiver, and any other type yields no ids.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.IMLiteBridge;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_remove;
import com.tencent.imsdk.utils.PushReportHepler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * C2C会话消息解析类
 */
public class IMC2CParser extends IMMsgParser{
    /**
     * Log tag for every log line in this class, including the lines written from the callbacks.
     */
    private static final String TAG = IMC2CParser.class.getSimpleName();

    @Override
    public List<Long> parseMsgTinyIds(msg_common.Msg msg) {
        head.ContentHead contentHead = msg.msg_msg_head.msg_content_head.get();
        head.RoutineHead routineHead = msg.msg_msg_head.msg_routine_head.get();
        List<Long> tinyIds = new ArrayList<>();
        // Only the two content types below produce ids. Any other type returns an empty list,
        // which buildLocalMsg still passes to the id conversion.
        if (contentHead.uint32_type.get() == 0x231) {
            tinyIds.add(routineHead.msg_c2c_info.uint64_from_uin.get());
        } else if (contentHead.uint32_type.get() == 0x235) {
            // For 0x235 the sender id comes first and the receiver id second, so a list such as
            // [from, to] is handed to the conversion.
            tinyIds.add(routineHead.msg_c2c_info.uint64_from_uin.get());
            tinyIds.add(routineHead.msg_c2c_info.uint64_to_uin.get());
        }

        return tinyIds;
    }

    @Override
    public boolean buildLocalMsg(final IMMsgProcessor.RecvMsgInfo recv, final TIMCallBack callBack) {
        final msg_common.Msg pbServerMsg = recv.pbServerMsg;
        // The ids computed here must match those read in onSuccess, because onSuccess looks them
        // up by key in the conversion result.
        List<Long> tinyids = parseMsgTinyIds(pbServerMsg);
        // Conversion runs asynchronously and everything after it happens in these callbacks, so
        // the true returned below means only that processing has started.
        IMIdConvert.get().tinyIdToUserId(tinyids, new TIMValueCallBack<Map<Long, String>>() {
            @Override
            public void onError(int i, String s) {
                QLog.e(TAG, "RecvMsg|3-PBParse|err,code:" + i + ".message:" + s);
                // Conversion errors are forwarded with the same code and message; a null callback
                // is allowed.
                if (callBack != null){
                    callBack.onError(i, s);
                }
            }

            @Override
            public void onSuccess(Map<Long, String> result) {
                final msg_local.Msg msg = new msg_local.Msg();

				head.RoutineHead routineHead = pbServerMsg.msg_msg_head.msg_routine_head.get();
                head.ContentHead contentHead = pbServerMsg.msg_msg_head.msg_content_head.get();

                // Both ids stay 0 for a type other than 0x231 or 0x235, so the lookup below then
                // needs an entry keyed 0.
                long fromTinyId = 0;
                long toTinyId = 0;

                // The push report is made as soon as the ids are converted, before the sender
                // check and the body decode.
                PushReportHepler.internalReport(recv.identifier, pbServerMsg, true);
                if (contentHead.uint32_type.get() == 0x231) {
                    fromTinyId = routineHead.msg_c2c_info.uint64_from_uin.get();
                    // For 0x231 the same id serves as both sender and peer, so the conversation is
                    // keyed by that one user.
                    toTinyId = fromTinyId;
                } else if (contentHead.uint32_type.get() == 0x235) {
                    // For 0x235 the roles are swapped: the local sender is taken from the receiver
                    // field and the peer from the sender field. For example, from_uin 10 and
                    // to_uin 20 give sender 20 and peer 10.
                    fromTinyId = routineHead.msg_c2c_info.uint64_to_uin.get();
                    toTinyId = routineHead.msg_c2c_info.uint64_from_uin.get();
                }

                // is_self compares the chosen sender with the logged-in user's tiny id carried in
                // recv.
                msg.is_self.set(fromTinyId == recv.selfTinyid);
                // Both ids must have been converted. Otherwise an error is logged and nothing else
                // happens.
                if (result.containsKey(fromTinyId) && result.containsKey(toTinyId)){
                    msg.sender.set(result.get(fromTinyId));//设置发送方
                    final String peerId = result.get(toTinyId);

                    // The body decode runs through the shared processor, and its failure is only
                    // logged here.
                    IMContext.getInstance().getMsgProcessor().decodeServerMsgBody(recv, msg, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            QLog.e(TAG, "RecvMsg|3-PBParse|failed, code: " + code + "|desc: " + desc);
                        }

                        @Override
                        public void onSuccess() {

                            // The conversation is looked up for the receiving identifier and the
                            // converted peer id. It is attached to the received message before the
                            // duplicate check.
                            TIMConversation conversation = IMLiteBridge.getConversation(recv.identifier, TIMConversationType.C2C, peerId);
                            IMLiteBridge.messageSetConversation(recv.msg, conversation);

                            // When the user has no duplicate cache, no duplicate check is made.
                            IMMsgDupCache msgDupCache = IMContext.getInstance().getUser(recv.identifier).getMsgDupCache();
                            if(msgDupCache != null) {
                                if(msgDupCache.checkDupMsg(recv.msg)) {// 重复消息，不通知
                                    return ;
                                }
                            }

                            // Success reaches the caller only after the decode, the conversation
                            // attach and the duplicate check have all passed.
                            if(callBack != null) {
                                QLog.i(TAG, "RecvMsg|3-PBParse|suc ");
                                callBack.onSuccess();
                            } else {
                                QLog.e(TAG, "RecvMsg|3-PBParse|fail ");
                            }
                        }
                    });
                } else {
                    QLog.e(TAG, "RecvMsg|3-PBParse|failed, convert tinyid to userid failed");
                }
            }
        }, 0L);
        return true;
    }

    @Override
    public void addMsg2Remove(msg_common.Msg msg, msg_remove.ReqBody removeBody) {
        head.RoutineHead routineHead = msg.msg_msg_head.msg_routine_head.get();
        head.ContentHead contentHead = msg.msg_msg_head.msg_content_head.get();
        // A removal key is added only when the message carries one-to-one routing info; otherwise
        // removeBody is left unchanged.
        if (routineHead.msg_c2c_info.has()){
            msg_remove.MsgKey key = new msg_remove.MsgKey();
            key.uint64_from_uin.set(routineHead.msg_c2c_info.uint64_from_uin.get());
            key.uint64_to_uin.set(routineHead.msg_c2c_info.uint64_to_uin.get());
            // The key combines both user ids with the content head's random value and sequence.
            key.uint32_rand.set(contentHead.uint32_rand.get());
            key.uint32_seq.set(contentHead.uint32_seq.get());
            removeBody.rpt_msg_msg_key.add(key);
        }
    }
}
