/*
 * Request and response of group destruction: the request names the group by ID bytes, and the
 * response holds only a common.CmdErrorCode.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;

public final class destroy_group
{
  private destroy_group() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int BYTES_GROUP_ID_FIELD_NUMBER = 1;
    /**
     * Key 10 makes this field 1, length-delimited.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "bytes_group_id" }, new Object[] { ByteStringMicro.EMPTY }, ReqBody.class);
    public final PBBytesField bytes_group_id = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * A lone nested message at field 1, key 10, with a null map default; the field itself starts
     * as an empty instance.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "msg_cmd_error_code" }, new Object[] { null }, RspBody.class);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
  }
}
