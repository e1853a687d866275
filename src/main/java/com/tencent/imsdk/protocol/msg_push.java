/*
 * Defines a push exchange. ReqBody wraps a msg_common.Msg together with a no-need-ack value, a
 * flag and opaque session bytes. RspBody returns session bytes under its own field number.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class msg_push
{
  private msg_push() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int BYTES_SESSION_DATA_FIELD_NUMBER = 3;
    public static final int MSG_MSG_FIELD_NUMBER = 1;
    public static final int UINT32_FLAG_FIELD_NUMBER = 4;
    public static final int UINT32_NO_NEED_ACK_FIELD_NUMBER = 2;
    /**
     * The wire types vary by field: 10 is the nested message, 16 a varint, 26 bytes and 32 a
     * varint. The session bytes are field 3 here but field 1 in RspBody, so their tags differ (26
     * versus 10).
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16, 26, 32 }, new String[] { "msg_msg", "uint32_no_need_ack", "bytes_session_data", "uint32_flag" }, new Object[] { null, Integer.valueOf(0), ByteStringMicro.EMPTY, Integer.valueOf(0) }, ReqBody.class);
    public msg_common.Msg msg_msg = new msg_common.Msg();
    public final PBUInt32Field uint32_no_need_ack = PBField.initUInt32(0);
    public final PBBytesField bytes_session_data = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBUInt32Field uint32_flag = PBField.initUInt32(0);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int BYTES_SESSION_DATA_FIELD_NUMBER = 1;
    /**
     * There is one bytes field at field 1, so its tag is 10.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "bytes_session_data" }, new Object[] { ByteStringMicro.EMPTY }, RspBody.class);
    public final PBBytesField bytes_session_data = PBField.initBytes(ByteStringMicro.EMPTY);
  }
}
