/*
 * Request and response bodies of the SDK sign-in exchange. ReqBody carries the app id, the uid
 * type, the user id and key, plus an embedded SdkData. RspBody returns the tinyid and the a2, d2
 * and d2key bytes, which CoreWrapper.login parses into a session.
 */
package com.tencent.qcloud.netwrapper.openpb;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class sdk_init
{
  private sdk_init() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int SDKAPPID_FIELD_NUMBER = 1;
    public static final int SDKDATA_FIELD_NUMBER = 5;
    public static final int UIDTYPE_FIELD_NUMBER = 2;
    public static final int USERID_FIELD_NUMBER = 3;
    public static final int USERKEY_FIELD_NUMBER = 4;
    /**
     * The four arrays run in parallel and are ordered by tag. For example, 8 is field 1 (sdkappid)
     * as a varint, and 42 is field 5 (sdkdata) as length-delimited. That is why sdkdata comes last
     * although its field constant is listed first, and why its slot has no scalar default, only
     * null.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 26, 34, 42 }, new String[] { "sdkappid", "uidtype", "userid", "userkey", "sdkdata" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, null }, ReqBody.class);
    public final PBUInt32Field sdkappid = PBField.initUInt32(0);
    public final PBBytesField uidtype = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField userid = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField userkey = PBField.initBytes(ByteStringMicro.EMPTY);
    /**
     * Unlike the scalar fields it is not final, so the embedded message object can be replaced.
     */
    public im_open_common.SdkData sdkdata = new im_open_common.SdkData();
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int A2_FIELD_NUMBER = 2;
    public static final int D2_FIELD_NUMBER = 3;
    public static final int D2KEY_FIELD_NUMBER = 4;
    public static final int TINYID_FIELD_NUMBER = 1;
    /**
     * Tag 8 makes tinyid varint field 1; a2, d2 and d2key are length-delimited fields 2 to 4, with
     * tags 18, 26 and 34.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 26, 34 }, new String[] { "tinyid", "a2", "d2", "d2key" }, new Object[] { Long.valueOf(0L), ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY }, RspBody.class);
    public final PBUInt64Field tinyid = PBField.initUInt64(0L);
    public final PBBytesField a2 = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField d2 = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField d2key = PBField.initBytes(ByteStringMicro.EMPTY);
  }
}
