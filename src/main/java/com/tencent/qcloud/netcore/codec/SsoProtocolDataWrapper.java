/*
 * Connects the SSO codec to the long-link transport: outgoing payloads pass through unchanged, and
 * each received buffer is cut to its valid length and handed to the NetCore's long-link message
 * manager.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.core.EndpointKey;
import com.tencent.qcloud.netcore.core.NetCore;

public class SsoProtocolDataWrapper implements IProtocolDataWrapper {

    private NetCore mNetCore;

    public SsoProtocolDataWrapper(NetCore netCore) {
        mNetCore = netCore;
    }

    @Override
    public byte[] getSendData(EndpointKey endpoint, String servicecmdNew, String servicecmd, byte[] data) {
        return data;
    }

    @Override
    public void onRecvData(LongLinkSocketInputBuffer data) throws Exception {
        // The copy holds only getBufferlen() bytes, not the whole backing array.
        byte[] recvData = new byte[data.getBufferlen()];
        System.arraycopy(data.getBuffer(), 0, recvData, 0, recvData.length);
        mNetCore.mLongLinkMsgManager.onRecvSsoResp(recvData);
    }
}
