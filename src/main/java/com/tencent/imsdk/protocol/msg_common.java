/*
 * Wraps one message as a head and a body, each a nested message, under tags 10 and 18 with null
 * defaults in the field map.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;

public final class msg_common
{
  private msg_common() {}
  
  public static final class Msg
    extends MessageMicro<Msg>
  {
    public static final int MSG_MSG_BODY_FIELD_NUMBER = 2;
    public static final int MSG_MSG_HEAD_FIELD_NUMBER = 1;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18 }, new String[] { "msg_msg_head", "msg_msg_body" }, new Object[] { null, null }, Msg.class);
    public head.MsgHead msg_msg_head = new head.MsgHead();
    public msg_server.MsgBody msg_msg_body = new msg_server.MsgBody();
  }
}
