/*
 * Holds the SdkData message, built from the mobilepb field classes: an unsigned 32-bit app id as
 * field 1 and a byte token as field 2. The field map lists encoded tags, where tag = field number
 * << 3 | wire type, so 8 is field 1 as a varint and 18 is field 2 as length-delimited.
 */
package com.tencent.qcloud.netwrapper.openpb;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class im_open_common
{
  private im_open_common() {}
  
  public static final class SdkData
    extends MessageMicro<SdkData>
  {
    public static final int SDKAPPID_FIELD_NUMBER = 1;
    public static final int SDKAPPTOKEN_FIELD_NUMBER = 2;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18 }, new String[] { "sdkappid", "sdkapptoken" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY }, SdkData.class);
    public final PBUInt32Field sdkappid = PBField.initUInt32(0);
    public final PBBytesField sdkapptoken = PBField.initBytes(ByteStringMicro.EMPTY);
  }
}
