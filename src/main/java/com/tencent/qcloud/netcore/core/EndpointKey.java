/*
 * Describes one server endpoint (protocol, host, port, timeout and flags) and tracks how badly
 * connections to it have been closing. Endpoints are built from a measured server-list entry by
 * fromMeasureInfo, or parsed from text by fromString, which reads the layout toString writes.
 * toString also defines identity: equals and hashCode compare that text. onConnOpened and
 * shouldReSortList share lastOpenTime and closeWeighting; shouldReSortList returns true once
 * enough close penalties add up.
 */
package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.utils.CloseConnReason;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EndpointKey {

    public static final int NETTYPE_WIFI = 0;
    public static final int NETTYPE_2G3G = 1;

    public static final String WIFIIMSI = "00000";

    public static final String SOCKET_PROTOCOL = "socket";
    public static final String HTTP_PROTOCOL = "http";

    private String protocol = SOCKET_PROTOCOL;
    private String host;
    private int port;
    /**
     * Milliseconds; toString reports it in whole seconds.
     */
    private int timeout = 8000;
    private boolean supportLoginMerge = false;

    /**
     * 1 by default; fromMeasureInfo sets 0.
     */
    public byte defaultHost = 1;
    public byte proxy = 0;
    public String imsi = "";
    /**
     * Accumulated close penalty; shouldReSortList adds to it and resets it once it reaches 20.
     */
    public AtomicInteger closeWeighting = new AtomicInteger();
    /**
     * Time of the last open in milliseconds, 0 until onConnOpened runs.
     */
    long lastOpenTime = 0;

    public boolean inWifiList = false;

    @Override
    public String toString() {
        // The fields after '#' are imsi, defaultHost, proxy, timeout in seconds and
        // supportLoginMerge, in the order fromString reads them; the integer division makes 8000
        // and 8999 ms give the same text.
        return protocol + "://" + host + ":" + port + "#" + imsi + ":" + defaultHost + ":" + proxy + ":" + (timeout / 1000) + ":" + supportLoginMerge;
    }

    public String toShortString() {
        return host + ":" + port;
    }

    /**
     * Protocol types 2 and 3 map to http, 0 and 1 map to socket, and any other value keeps the
     * socket default.
     */
    public static EndpointKey fromMeasureInfo(SsoServerListInfo serverListInfo, int networkType) {
        EndpointKey key = new EndpointKey();
        if (serverListInfo.bProtocolType == 2 || serverListInfo.bProtocolType == 3) {
            key.protocol = HTTP_PROTOCOL;
        } else if (serverListInfo.bProtocolType == 0 || serverListInfo.bProtocolType == 1) {
            key.protocol = SOCKET_PROTOCOL;
        }
        key.host = serverListInfo.sIP;
        key.port = serverListInfo.iPort;
        key.imsi = "";
        key.defaultHost = 0;
        key.proxy = serverListInfo.bProxy;
        // The timeout in seconds is clamped to 5..20 and stored in milliseconds: 30 gives 20000, 3
        // gives 5000, 10 gives 10000.
        if (serverListInfo.iTimeOut > 20)
            key.timeout = 20 * 1000;
        else if (serverListInfo.iTimeOut < 5)
            key.timeout = 5 * 1000;
        else
            key.timeout = (int) serverListInfo.iTimeOut * 1000;
        // Wi-Fi entries get the WIFIIMSI marker, which fromString later uses to restore
        // inWifiList.
        if (networkType == NETTYPE_WIFI) {
            key.imsi = WIFIIMSI;
            key.setInWifiList(true);
        } else {
            key.setInWifiList(false);
        }

        if (serverListInfo.bLoginMerge == 1) {
            key.supportLoginMerge = true;
        }
        return key;
    }

    public static EndpointKey fromString(String str) {
        // Lowercasing lets "True" parse as true in the last group; the protocol and host are
        // lowercased as well.
        str = str.toLowerCase();
        EndpointKey key = new EndpointKey();

        // Group 1 is the protocol, 2 the host, 4 the port, 6 the imsi (digits and underscores,
        // possibly empty), 8, 10 and 12 are defaultHost, proxy and timeout seconds, and 14 is the
        // login-merge word; all but the first two are optional.
        Pattern pattern = Pattern.compile("([a-zA-Z]+)://([a-zA-Z0-9.]+)(:([0-9]+))?(#([0-9_]*))?(:([0-9]+))?(:([0-9]+))?(:([0-9]+))?(:([a-zA-Z]+))?");
        Matcher matcher = pattern.matcher(str);

        if (matcher.matches()) {
            if (matcher.group(1) != null) {
                key.protocol = matcher.group(1);
            }
            if (matcher.group(2) != null) {
                key.host = matcher.group(2);
            }
            if (matcher.group(4) != null) {
                key.port = Integer.parseInt(matcher.group(4));
            } else {
                // Port defaults to 80 when absent.
                key.port = 80;
            }
            if (matcher.group(6) != null) {
                key.imsi = matcher.group(6);
            }
            if (matcher.group(8) != null) {
                // Values above 127 make Byte.parseByte throw NumberFormatException, which is not
                // caught here.
                key.defaultHost = Byte.parseByte(matcher.group(8));
            }
            if (matcher.group(10) != null) {
                key.proxy = Byte.parseByte(matcher.group(10));
            }
            if (matcher.group(12) != null) {
                key.timeout = Integer.parseInt(matcher.group(12)) * 1000;
            }
            if (matcher.group(14) != null) {
                key.supportLoginMerge = Boolean.parseBoolean(matcher.group(14));
            }
            key.setInWifiList(key.imsi.equals(WIFIIMSI));
            return key;
        }
        return null;
    }

    /**
     * Consistent with equals because both use toString. lastOpenTime, closeWeighting and
     * inWifiList do not affect identity. Calling a setter on a key already stored in a hash-based
     * collection changes its hash.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EndpointKey) {
            return ((EndpointKey) o).toString().equals(this.toString());
        } else {
            return false;
        }
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void onConnOpened() {
        lastOpenTime = System.currentTimeMillis();
    }

    /**
     * Read and write errors add 1 when there was no open in the last ten minutes, and then restart
     * that window; otherwise they add 10. A response timeout adds 10, and a failed net detection,
     * invalid data or a full connection add 20. Example: two read errors within ten minutes of an
     * open add 10 each, reach 20 and return true.
     */
    public boolean shouldReSortList(CloseConnReason reason) {
        long now = System.currentTimeMillis();
        if (reason == CloseConnReason.writeError
                || reason == CloseConnReason.readError) {
            if (lastOpenTime == 0 || now - lastOpenTime > 10 * 60 * 1000) {
                lastOpenTime = now;
                closeWeighting.incrementAndGet();
            } else {
                closeWeighting.addAndGet(10);
            }

        } else if (reason == CloseConnReason.continueWaitRspTimeout) {
            closeWeighting.addAndGet(10);
        } else if (reason == CloseConnReason.closeByNetDetectFailed) {
            closeWeighting.addAndGet(20);
        } else if (reason == CloseConnReason.invalidData) {
            closeWeighting.addAndGet(20);
        } else if (reason == CloseConnReason.connFull) {
            closeWeighting.addAndGet(20);
        }

        // Once the total reaches 20, it is reset so the next true needs a fresh 20.
        if (closeWeighting.get() > 19) {
            closeWeighting.set(0);
            return true;
        }
        return false;
    }

    public boolean isInWifiList() {
        return inWifiList;
    }

    public void setInWifiList(boolean inWifiList) {
        this.inWifiList = inWifiList;
    }

    public boolean isSupportLoginMerge() {
        return supportLoginMerge;
    }

    public void setSupportLoginMerge(boolean supportLoginMerge) {
        this.supportLoginMerge = supportLoginMerge;
    }

}
