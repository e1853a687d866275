/*
 * Protobuf messages of the app hello exchange: the request sends one app status number, and the
 * response returns an error code and a message. Each field map pairs wire keys with field names
 * and defaults in field-number order.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBStringField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class app_hello
{
  private app_hello() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int UINT32_APP_STATUS_FIELD_NUMBER = 1;
    /**
     * A key is the field number times 8 plus the wire type, so key 8 is field 1 as a varint.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8 }, new String[] { "uint32_app_status" }, new Object[] { Integer.valueOf(0) }, ReqBody.class);
    public final PBUInt32Field uint32_app_status = PBField.initUInt32(0);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int STR_ERR_MSG_FIELD_NUMBER = 2;
    public static final int UINT32_ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * 18 is 2 × 8 + 2: field 2 with the length-delimited type that strings use.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18 }, new String[] { "uint32_error_code", "str_err_msg" }, new Object[] { Integer.valueOf(0), "" }, RspBody.class);
    public final PBUInt32Field uint32_error_code = PBField.initUInt32(0);
    public final PBStringField str_err_msg = PBField.initString("");
  }
}
