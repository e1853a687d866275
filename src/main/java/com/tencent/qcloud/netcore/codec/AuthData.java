package com.tencent.qcloud.netcore.codec;

/**
 * Tickets of one uin. D2 goes in clear in the session head, A2 in the request head, and key is
 * the TEA key of the rest of the packet.
 */
public class AuthData {
    public byte[] A1;
    public byte[] A2;
    public byte[] A3;
    public byte[] D1;
    public byte[] D2;
    public byte[] S2;
    public byte[] key;
    public byte[] cookie;
    public String sid;
}
