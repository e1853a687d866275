/*
 * The error status that the create and destroy group responses embed: a 32-bit code and a message
 * kept as raw bytes.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class common
{
  private common() {}
  
  public static final class CmdErrorCode
    extends MessageMicro<CmdErrorCode>
  {
    public static final int BYTES_ERR_MSG_FIELD_NUMBER = 2;
    public static final int UINT32_CODE_FIELD_NUMBER = 1;
    /**
     * Keys 8 and 18 make field 1 a varint and field 2 length-delimited (2 × 8 + 2).
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18 }, new String[] { "uint32_code", "bytes_err_msg" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY }, CmdErrorCode.class);
    public final PBUInt32Field uint32_code = PBField.initUInt32(0);
    public final PBBytesField bytes_err_msg = PBField.initBytes(ByteStringMicro.EMPTY);
  }
}
