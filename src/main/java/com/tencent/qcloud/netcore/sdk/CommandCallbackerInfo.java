package com.tencent.qcloud.netcore.sdk;

/**
 * Registration of one logged-in user: its uin on the link, its user id and its login tickets as
 * written by SpecialMsgTools.loginMsg2String.
 */
public class CommandCallbackerInfo {
    public String uin;
    public String userID;
    public String ticket;
}
