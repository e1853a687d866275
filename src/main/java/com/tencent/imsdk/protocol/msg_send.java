package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class msg_send
{
  private msg_send() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int MSG_MSG_FIELD_NUMBER = 1;
    /**
     * Tag 10 = 1<<3|2 marks the embedded Msg. Its default is null because it is a message type.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "msg_msg" }, new Object[] { null }, ReqBody.class);
    public msg_common.Msg msg_msg = new msg_common.Msg();
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    public static final int UINT32_CONFMSG_SEQ_FIELD_NUMBER = 3;
    public static final int UINT32_SERVER_TIME_FIELD_NUMBER = 5;
    /**
     * Tag 10 is the error-code message. 24 = 3<<3|0 and 40 = 5<<3|0 are uint32 varints. Field
     * numbers 2 and 4 are not defined in this response.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 24, 40 }, new String[] { "msg_cmd_error_code", "uint32_confmsg_seq", "uint32_server_time" }, new Object[] { null, Integer.valueOf(0), Integer.valueOf(0) }, RspBody.class);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
    public final PBUInt32Field uint32_confmsg_seq = PBField.initUInt32(0);
    public final PBUInt32Field uint32_server_time = PBField.initUInt32(0);
  }
}
