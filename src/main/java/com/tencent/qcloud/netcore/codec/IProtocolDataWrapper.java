/*
 * Builds outgoing bytes for an endpoint's command and consumes bytes read from the socket.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.core.EndpointKey;

public interface IProtocolDataWrapper {
    byte[] getSendData(EndpointKey endpoint, String servicecmdNew, String servicecmd, byte[] data);

    void onRecvData(LongLinkSocketInputBuffer data) throws Exception;
}
