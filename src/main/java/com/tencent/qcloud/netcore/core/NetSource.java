package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.utils.BaseConstants;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenterImpl;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the SSO server is. The JVM setting im.server ("host:port") comes first, then the test
 * environment's address, then the default.
 */
public class NetSource {
    public static String debugSsoAddress;
    private static final String DEFAULT_SSO_ADDRESS = "im.example:8000";

    /**
     * env 1 is the test environment: its address is used from now on. Any other env drops it.
     */
    public static void useEnv(int env) {
        debugSsoAddress = env == 1 ? BaseConstants.testServerAddress : null;
    }

    public CopyOnWriteArrayList<EndpointKey> getSsoList(NetCore core) {
        String address = System.getProperty("im.server");
        if (address == null || address.isEmpty()) {
            address = debugSsoAddress;
        }
        if (address == null || address.isEmpty()) {
            address = DEFAULT_SSO_ADDRESS;
        }
        int colon = address.lastIndexOf(':');
        SsoServerListInfo info = new SsoServerListInfo();
        info.sIP = address.substring(0, colon);
        info.iPort = Integer.parseInt(address.substring(colon + 1));
        info.iTimeOut = 8;
        CopyOnWriteArrayList<EndpointKey> list = new CopyOnWriteArrayList<>();
        list.add(EndpointKey.fromMeasureInfo(info,
                NetConnInfoCenterImpl.isWifiConn() ? EndpointKey.NETTYPE_WIFI : EndpointKey.NETTYPE_2G3G));
        return list;
    }
}
