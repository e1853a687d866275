/*
 * Request and response bodies for the user-id to tiny-id lookup. Both carry field 1 as a repeated
 * list of open_common.TIMUserId messages, so the same entry type goes out and comes back.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;

public final class userid_to_tinyid
{
  private userid_to_tinyid() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int RPT_MSG_TIM_USER_ID_FIELD_NUMBER = 1;
    /**
     * Key 10 is field 1 with wire type 2, length-delimited as embedded messages are; the name must
     * match the member below, and null means there is no default.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "rpt_msg_tim_user_id" }, new Object[] { null }, ReqBody.class);
    public final PBRepeatMessageField<open_common.TIMUserId> rpt_msg_tim_user_id = PBField.initRepeatMessage(open_common.TIMUserId.class);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int RPT_MSG_TIM_USER_ID_FIELD_NUMBER = 1;
    /**
     * Same single-entry map as the request, so the reply is read the same way.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "rpt_msg_tim_user_id" }, new Object[] { null }, RspBody.class);
    public final PBRepeatMessageField<open_common.TIMUserId> rpt_msg_tim_user_id = PBField.initRepeatMessage(open_common.TIMUserId.class);
  }
}
