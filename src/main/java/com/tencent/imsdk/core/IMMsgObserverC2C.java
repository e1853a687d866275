/*
 * Watches received messages and keeps only those whose content type is 561 or 565. It hands each
 * one to a new IMC2CParser to build the local message. Once parsing succeeds, the message is
 * queued on the message processor; parse errors are ignored, so such a message is never queued.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.head;

import java.util.Observable;
import java.util.Observer;

public class IMMsgObserverC2C implements Observer {

    private final static String TAG = IMMsgObserverC2C.class.getSimpleName();

    @Override
    public void update(Observable o, Object arg) {

        // Notifications that carry anything other than a received message are ignored.
        if (!(arg instanceof IMMsgProcessor.RecvMsgInfo)) {
            return;
        }


        final IMMsgProcessor.RecvMsgInfo msg = (IMMsgProcessor.RecvMsgInfo) arg;
        head.ContentHead contentHead = msg.pbServerMsg.msg_msg_head.msg_content_head.get();
        int msgType = contentHead.uint32_type.get();
        if (msgType != 561 && msgType != 565) {
            return;
        }


        int subType = contentHead.uint32_subtype.get();
        QLog.i(TAG, "RecvMsg|2-PBParse|succ, msgtype: 0x"
                + Integer.toHexString(msgType)
                + "|subtype: 0x" + Integer.toHexString(subType));


        // A new parser per message; only onSuccess queues the message, and onError drops it
        // without a log.
        new IMC2CParser().buildLocalMsg(msg, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //ignore
            }

            @Override
            public void onSuccess() {

                QLog.i(TAG, "RecvMsg|4-PBParse|succ add to queue");
                IMContext.getInstance().getMsgProcessor().offerRecvMsgInfo(msg);
            }
        });
    }
}
