package com.tencent.qcloud.netcore.core;

/**
 * One SSO server: protocol type (0/1 socket, 2/3 http), address, proxy flag, connect timeout in
 * seconds and login-merge flag.
 */
public class SsoServerListInfo {
    public byte bProtocolType;
    public String sIP = "";
    public int iPort;
    public byte bProxy;
    public long iTimeOut;
    public byte bLoginMerge;
}
