package com.tencent.qcloud.netcore.sdk;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;

public class PushUtil {
    public static final String ATTR_USER_ID = "__push_userID";
    public static final String ATTR_TICKET = "__push_ticket";

    /**
     * The registration travels as attributes, so it crosses into the service process; the empty
     * body lets the message reach the server too.
     */
    public static void putCommandCallbackerInfo(ToServiceMsg msg, CommandCallbackerInfo info) {
        msg.addAttribute(ATTR_USER_ID, info.userID);
        msg.addAttribute(ATTR_TICKET, info.ticket);
        msg.putWupBuffer(NetSdkUtils.convertInt2Bytes(4));
    }
}
