/*
 * Request and response bodies for turning tiny ids into user ids. The request carries field 1 as a
 * repeated list of 64-bit tiny ids. The response carries field 1 as a repeated list of
 * open_common.TIMUserId messages.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class tinyid_to_userid
{
  /**
   * The class only groups the two messages and is never instantiated.
   */
  private tinyid_to_userid() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int RPT_UINT64_TINY_ID_FIELD_NUMBER = 1;
    /**
     * Key 8 is field 1 shifted left three bits with wire type 0 (varint), as protobuf writes
     * uint64; the name ties the key to the member below, and 0 is each element's default.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8 }, new String[] { "rpt_uint64_tiny_id" }, new Object[] { Long.valueOf(0L) }, ReqBody.class);
    public final PBRepeatField<Long> rpt_uint64_tiny_id = PBField.initRepeat(PBUInt64Field.__repeatHelper__);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int RPT_MSG_TIM_USER_ID_FIELD_NUMBER = 1;
    /**
     * Key 10 is field 1 with wire type 2 (length-delimited), as embedded messages are written; a
     * message field has no default, hence null.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "rpt_msg_tim_user_id" }, new Object[] { null }, RspBody.class);
    public final PBRepeatMessageField<open_common.TIMUserId> rpt_msg_tim_user_id = PBField.initRepeatMessage(open_common.TIMUserId.class);
  }
}
