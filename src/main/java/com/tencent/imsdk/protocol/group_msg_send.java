package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class group_msg_send
{
  private group_msg_send() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int MSG_MSG_FIELD_NUMBER = 1;
    /**
     * Tag 10 = 1<<3|2 marks msg_msg as a length-delimited embedded message. Its map default is
     * null because the field holds a message object rather than a scalar.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "msg_msg" }, new Object[] { null }, ReqBody.class);
    public msg_common.Msg msg_msg = new msg_common.Msg();
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    public static final int UINT32_MSG_SEQ_FIELD_NUMBER = 2;
    public static final int UINT32_MSG_TIME_FIELD_NUMBER = 3;
    /**
     * Tag 10 is the embedded error-code message. Tags 16 = 2<<3|0 and 24 = 3<<3|0 are the two
     * uint32 varints.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16, 24 }, new String[] { "msg_cmd_error_code", "uint32_msg_seq", "uint32_msg_time" }, new Object[] { null, Integer.valueOf(0), Integer.valueOf(0) }, RspBody.class);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
    public final PBUInt32Field uint32_msg_seq = PBField.initUInt32(0);
    public final PBUInt32Field uint32_msg_time = PBField.initUInt32(0);
  }
}
