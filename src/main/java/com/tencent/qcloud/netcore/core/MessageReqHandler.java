package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.sdk.NetCommand;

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
            Object env = msg.getAttribute("serverEnv");
            NetSource.useEnv(env instanceof Integer ? (Integer) env : 0);
            return;
        }
        if (command == NetCommand.registerCmdCallback) {
            netCore.getAccountCenter().register(msg);
        }
        netCore.sendSsoMsg(msg);
    }
}
