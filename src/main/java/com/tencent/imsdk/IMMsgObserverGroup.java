/*
 * Receives Observable notifications and keeps only received-message infos whose content head type
 * equals the Group conversation type value. Each one is parsed with a new IMGroupParser. When
 * parsing succeeds, the message info is queued on the message processor, and parse errors are
 * ignored here.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMMsgProcessor;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.head;

import java.util.Observable;
import java.util.Observer;

public class IMMsgObserverGroup implements Observer
{
    private static final String TAG = IMMsgObserverGroup.class.getSimpleName();

    public void update(Observable observable, Object object)
    {
        if (!(object instanceof IMMsgProcessor.RecvMsgInfo))
        {
            return;
        }
        final IMMsgProcessor.RecvMsgInfo msgInfo =  (IMMsgProcessor.RecvMsgInfo)object;

        head.ContentHead chead = msgInfo.pbServerMsg.msg_msg_head.msg_content_head.get();

        int msgType = chead.uint32_type.get();
        if (msgType != TIMConversationType.Group.getValue())
        {
            return;
        }

        int subType = chead.uint32_subtype.get();
        QLog.i(TAG, "RecvMsg|2-PBParse|begin, msgtype: 0x" + Integer.toHexString(msgType) + "|subtype: 0x" + Integer.toHexString(subType));

        // The parser keeps no per-instance state, so a fresh one per message is enough.
        IMGroupParser parser = new IMGroupParser();
        parser.buildLocalMsg(msgInfo, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {
                QLog.i(TAG, "RecvMsg|4-PBParse|succ add to queue");
                IMContext.getInstance().getMsgProcessor().offerRecvMsgInfo(msgInfo);
            }
        });
    }
}
