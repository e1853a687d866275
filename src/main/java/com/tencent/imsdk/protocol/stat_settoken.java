/*
 * Defines a request that sends a token. It carries a uint32 business id, token id bytes and three
 * more uint32 values: an instance type, an enter version and a push-message value. The response
 * returns a single error-code message.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class stat_settoken
{
  private stat_settoken() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int BYTES_TOKEN_ID_FIELD_NUMBER = 2;
    /**
     * These constants are sorted by name; by number, the business id is 1 and the token id is 2,
     * followed by the instance type, the enter version and the push-message value at 3 to 5.
     */
    public static final int UINT32_BUSIID_FIELD_NUMBER = 1;
    public static final int UINT32_ENTER_VERSION_FIELD_NUMBER = 4;
    public static final int UINT32_INST_TYPE_FIELD_NUMBER = 3;
    public static final int UINT32_PUSH_MSG_FIELD_NUMBER = 5;
    /**
     * Every field except the token bytes is a varint, giving tags 8, 24, 32 and 40; the token is
     * length-delimited at 18 (2*8+2).
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 24, 32, 40 }, new String[] { "uint32_busiid", "bytes_token_id", "uint32_inst_type", "uint32_enter_version", "uint32_push_msg" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) }, ReqBody.class);
    public final PBUInt32Field uint32_busiid = PBField.initUInt32(0);
    public final PBBytesField bytes_token_id = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBUInt32Field uint32_inst_type = PBField.initUInt32(0);
    public final PBUInt32Field uint32_enter_version = PBField.initUInt32(0);
    public final PBUInt32Field uint32_push_msg = PBField.initUInt32(0);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int ENUM_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * Despite the enum_ prefix, this field holds a nested message, so its tag is length-delimited
     * (10) and its default is null.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "enum_cmd_error_code" }, new Object[] { null }, RspBody.class);
    public common.CmdErrorCode enum_cmd_error_code = new common.CmdErrorCode();
  }
}
