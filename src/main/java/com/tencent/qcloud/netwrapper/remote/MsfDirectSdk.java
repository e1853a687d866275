/*
 * Sends outgoing messages straight to the network core in the same process; this is the
 * non-service mode chosen by MsfSdkWrapper.init. The constructor initializes the core before
 * marking itself ready, and each send fills in a sequence number when the message has none.
 */
package com.tencent.qcloud.netwrapper.remote;

import android.content.Context;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.core.MessageReqHandler;
import com.tencent.qcloud.netcore.core.NetCore;

/**
 * an new MsfSdkWrapper that direct link to msf server, without qal service
 */
public class MsfDirectSdk extends MsfSdkWrapper {
    private Context mContext;
    private MessageReqHandler messageReqHandler;
    private volatile boolean initFinished = false;
    private NetCore mNetCore;

    public MsfDirectSdk(Context context) {
        this.mContext = context;
        mNetCore = NetCore.getCore();
        messageReqHandler = new MessageReqHandler(mNetCore);
        mNetCore.init(mContext, false);
        initFinished=true;
    }

    @Override
    public void sendSsoMessage(ToServiceMsg msg) {
        // -1 marks a message with no sequence yet; a sequence set by the caller is kept.
        if (msg.getRequestSsoSeq() == -1) {
            msg.setRequestSsoSeq(NetCore.getNextSeq());
        }
        messageReqHandler.handleMsgReq(msg);
    }

    @Override
    public boolean isInitFinished() {
        return initFinished;
    }

}
