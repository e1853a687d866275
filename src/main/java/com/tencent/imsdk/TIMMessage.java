/*
 * Wraps a local msg_local.Msg. The no-argument constructor builds an outgoing message: sending
 * status, self flag, client time, normal priority, a fresh sequence number and a random value
 * derived from it. The other constructor wraps a received message as is. Elements are added by
 * converting TIMElem objects into the element list and read back by rebuilding TIMElem objects
 * through IMElemProcessor. Most getters return a default when the wrapped message is null, and the
 * conversation set through setConversation drives getMsgUniqueId.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMElemProcessor;
import com.tencent.imsdk.core.IMFunc;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TIMMessage {
    private msg_local.Msg pbMsg;
    private static final String TAG = TIMMessage.class.getSimpleName();
    private TIMConversation conversation;
    /**
     * Placeholder returned by getElement for a missing or unconvertible element; its convertTo
     * yields null, so passing it to addElement returns 1.
     */
    private TIMElem defaultElem = new TIMElem() {
        @Override
        msg_local.Msg.Elem convertTo() {
            return null;
        }
    };
    private AtomicInteger processed;


    /**
     * 构造方法
     */
    public TIMMessage() {
        pbMsg = new msg_local.Msg();
        pbMsg.status.set(TIMMessageStatus.Sending.getValue());
        pbMsg.is_self.set(true);
        // Client time comes from IMFunc.getServerTime; server_time is set to 0 so timestamp falls
        // back to client_time until a positive server time is stored.
        pbMsg.client_time.set(IMFunc.getServerTime());
        pbMsg.server_time.set(0L);
        pbMsg.priority.set(TIMMessagePriority.Normal.getValue());
        pbMsg.lifetime.set(1);
        pbMsg.flag.set(0L);
        long seq = IMFunc.genMsgSeq();
        pbMsg.seq.set(seq);
        // The random value is derived from the sequence number; getMsgId exposes it and
        // getMsgUniqueId packs it into the low bits.
        pbMsg.rand.set(IMFunc.genMsgRand(seq));
        QLog.d(TAG, "send new Message, seq: " + pbMsg.seq.get() + "|rand: " + pbMsg.rand.get());
    }

    /**
     * Wraps a received message without filling defaults; the log line reads seq and rand, so the
     * argument must not be null.
     */
    public TIMMessage(msg_local.Msg pbMsg) {
        this.pbMsg = pbMsg;
        QLog.i(TAG, "recv new Message, seq: " + this.pbMsg.seq.get() + "|rand: " + this.pbMsg.rand.get());

    }

    /**
     * protobuf对象
     */
    public msg_local.Msg getPbMsg() {
        return pbMsg;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    void setLifetime(int lifetime) {
        pbMsg.lifetime.set(lifetime);
    }

    /**
     * 消息所属会话实体
     */
    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * 返回是否是由自身发送
     */
    public boolean isSelf() {
        boolean ret;
        if(pbMsg != null) {
            ret = pbMsg.is_self.get();
        } else {
            // With no wrapped message, the message counts as sent by self.
            return true;
        }
        return ret;
    }

    /**
     * 返回消息服务器时间，没有服务器时间时返回本地时间
     */
    public long timestamp() {
        if (pbMsg == null) {
            return 0L;
        }
        long ts = pbMsg.server_time.get();
        // A non-positive server time means none was assigned, so server_time 0 with client_time
        // 123 gives 123.
        if (ts <= 0L){
            ts = pbMsg.client_time.get();
        }
        return ts;
    }

    /**
     * 获取消息状态
     */
    public TIMMessageStatus status() {
        // An unknown status number, or a missing message, reads as SendSucc.
        TIMMessageStatus retStatus = TIMMessageStatus.SendSucc;
        if (pbMsg != null) {
            for (TIMMessageStatus status : TIMMessageStatus.values()) {
                if (status.getValue() == pbMsg.status.get()) {
                    retStatus = status;
                    break;
                }
            }
        }
        return retStatus;
    }

    /**
     * 获取消息优先级
     */
    public TIMMessagePriority getPriority() {
        if (pbMsg == null) {
            return TIMMessagePriority.Normal;
        }
        TIMMessagePriority pri = TIMMessagePriority.Normal;
        for(TIMMessagePriority p : TIMMessagePriority.values()) {
            if (p.getValue() == pbMsg.priority.get()) {
                pri = p;
                break;
            }
        }
        return pri;
    }

    /**
     *   设置消息优先级，请在发送消息前调用。
     */
    public void setPriority(TIMMessagePriority priority) {
        if (pbMsg != null) {
            pbMsg.priority.set(priority.getValue());
        }
    }

    /**
     * 向消息内添加元素
     * @param elem   向消息内添加元素，参见{@link com.tencent.imsdk.TIMElem}
     * @return 成功返回0，失败返回1
     */
    public int addElement(TIMElem elem) {
        if (pbMsg == null) {
            return 1;
        }
        // The element converts itself to wire form; a null result, as from the placeholder,
        // returns failure code 1 and adds nothing.
        msg_local.Msg.Elem pbElem = elem.convertTo();
        if (pbElem == null) {
            return 1;
        }
        pbMsg.elem.add(pbElem);
        return 0;
    }

    /**
     * 返回消息 Element 元素数量
     */
    public long getElementCount() {
        if (pbMsg == null) {
            return 0;
        }
        return pbMsg.elem.size();
    }


    /**
     * 获取第i个自定义消息
     * @param index 指定的序号
     * @return 参见{@link TIMElem}
     */
    public TIMElem getElement(int index) {
        if (pbMsg == null) {
            return defaultElem;
        }
        // An index outside 0 to count minus one returns the placeholder instead of throwing.
        if (index < 0 || index >= getElementCount()) {
            return defaultElem;
        }
        msg_local.Msg.Elem e = pbMsg.elem.get(index);
        // IMElemProcessor rebuilds the element from the stored wire data; a null result falls back
        // to the placeholder.
        TIMElem elem = IMElemProcessor.getInstance().buildTIMElemFromLocalElem(e);
        if (elem == null) {
            return defaultElem;
        }
        return elem;
    }

    /**
     * 该消息发送方id
     * @return 消息发送方id
     */
    public String getSender() {
        if (pbMsg == null) {
            return "";
        }
        return pbMsg.sender.get();
    }

    public String getMsgId() {
        // The id is the decimal string of rand, so rand 42 gives "42".
        return pbMsg != null ? String.valueOf(pbMsg.rand.get()) : "";
    }

    /**
     * 透传接口
     * @param cmds 透传接口列表
     */
    public boolean setBusinssCmd(List<String> cmds) {
        boolean ret = true;
        // Returns false and changes nothing for a null message or a null or empty list; otherwise
        // each command is appended as UTF-8 bytes after any already present.
        if(pbMsg == null || cmds == null || cmds.isEmpty()) {
            ret = false;
        } else {
            for (String cmd : cmds) {
                pbMsg.rpt_business_cmd.add(ByteStringMicro.copyFromUtf8(cmd));
            }
        }

        return ret;
    }

    /**
     * 获取消息唯一id
     * @return 消息的唯一id
     */
    public long getMsgUniqueId() {
        long uniqueId = 0;

        // With no conversation, or an Invalid type, the id is 0.
        if (conversation == null || conversation.getType() == TIMConversationType.Invalid) {
            return uniqueId;
        }

        final TIMConversationType convType = conversation.getType();
        if (pbMsg != null) {
            if (convType == TIMConversationType.Group) {
                // Group messages put seq in the high 32 bits and rand in the low bits: seq 5 and
                // rand 7 give (5 << 32) | 7 = 21474836487.
                uniqueId=  (pbMsg.seq.get() << 32) | pbMsg.rand.get();
            } else {
                // Other types use timestamp() in place of seq: timestamp 100 and rand 7 give (100
                // << 32) | 7 = 429496729607.
                uniqueId  =  (timestamp() << 32 |pbMsg.rand.get());
            }
        }

        return uniqueId;
    }

    /**
     * 设置消息离线推送配置
     * 
     * @param settings 离线推送配置，详见{@link TIMMessageOfflinePushSettings}
     */
    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        if (pbMsg == null)
            return;
        if (settings == null)
            return;
        // Marks the field present, so the has() check in getOfflinePushSettings returns the stored
        // value.
        pbMsg.offline_push_info.setHasFlag(true);
        pbMsg.offline_push_info.set(settings.convertTo());
    }

    /**
     * 获取离线推送配置，未设置时返回null。
     * 
     * @return 离线推送配置，详见{@link TIMMessageOfflinePushSettings}
     */
    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        if (pbMsg == null || !pbMsg.offline_push_info.has()) {
            return null;
        }
        // Converts back from the stored wire field on each call.
        return TIMMessageOfflinePushSettings.convertFrom(pbMsg.offline_push_info.get());
    }
}
