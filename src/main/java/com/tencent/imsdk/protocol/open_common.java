/*
 * Defines TIMUserId, a user identifier made of four parts: a uint32 open app id, open id bytes,
 * account type bytes and a uint64 tiny id. These are encoded under field numbers 1 to 4.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class open_common
{
  private open_common() {}
  
  public static final class TIMUserId
    extends MessageMicro<TIMUserId>
  {
    public static final int BYTES_ACCOUNT_TYPE_FIELD_NUMBER = 3;
    public static final int BYTES_OPEN_ID_FIELD_NUMBER = 2;
    public static final int UINT32_OPEN_APP_ID_FIELD_NUMBER = 1;
    public static final int UINT64_TINY_ID_FIELD_NUMBER = 4;
    /**
     * The numeric fields are varints at tags 8 and 32, and the two bytes fields are
     * length-delimited at 18 and 26. The uint64 tiny id defaults to a Long, so values above
     * Long.MAX_VALUE read back negative.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 26, 32 }, new String[] { "uint32_open_app_id", "bytes_open_id", "bytes_account_type", "uint64_tiny_id" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, Long.valueOf(0L) }, TIMUserId.class);
    public final PBUInt32Field uint32_open_app_id = PBField.initUInt32(0);
    public final PBBytesField bytes_open_id = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_account_type = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBUInt64Field uint64_tiny_id = PBField.initUInt64(0L);
  }
}
