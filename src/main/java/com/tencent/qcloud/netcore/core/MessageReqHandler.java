package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.utils.BaseConstants;

/**
 * Entry of requests into the core, from the client in this process or through the service.
 */
public class MessageReqHandler {
    private final NetCore netCore;

    public MessageReqHandler(NetCore netCore) {
        this.netCore = netCore;
    }

    public void handleMsgReq(ToServiceMsg msg) {
        NetCommand command = msg.getMsfCommand();
        if (command == NetCommand.qal_setServerEnv) {
            NetSource.debugSsoAddress = Integer.valueOf(1).equals(msg.getAttribute("serverEnv")) ? BaseConstants.testServerAddress : null;
            return;
        }
        if (command == NetCommand.registerCmdCallback) {
            netCore.getAccountCenter().register(msg);
        }
        netCore.sendSsoMsg(msg);
    }
}
