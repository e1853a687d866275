/*
 * Defines the wire messages for a join-group exchange. ReqBody carries a sub-command number and a
 * nested body holding a group id and an apply message. RspBody carries an error-code message and a
 * nested body holding a join status and a long-polling key. Every class pairs its public field
 * objects with a static map built by MessageMicro.initFieldMap from three parallel arrays of wire
 * tag, field name and default, one entry per field in field-number order.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class join_group
{
  private join_group() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int MSG_SUBCMD_0X1_REQ_BODY_FIELD_NUMBER = 2;
    public static final int UINT32_SUB_CMD_FIELD_NUMBER = 1;
    /**
     * Each tag is field number times eight plus the wire type: 8 is field 1 as a varint (wire type
     * 0), and 18 is field 2 as length-delimited (wire type 2). The nested message's default is
     * null, while the scalar's default is 0.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18 }, new String[] { "uint32_sub_cmd", "msg_subcmd_0x1_req_body" }, new Object[] { Integer.valueOf(0), null }, ReqBody.class);
    public final PBUInt32Field uint32_sub_cmd = PBField.initUInt32(0);
    /**
     * This field is not final, so the whole nested body can be replaced; it starts as an empty
     * instance rather than null.
     */
    public SubCmd0x1ApplyJoinGroupMemberReqBody msg_subcmd_0x1_req_body = new SubCmd0x1ApplyJoinGroupMemberReqBody();
    
    public static final class SubCmd0x1ApplyJoinGroupMemberReqBody
      extends MessageMicro<SubCmd0x1ApplyJoinGroupMemberReqBody>
    {
      public static final int BYTES_APPLY_MSG_FIELD_NUMBER = 2;
      public static final int BYTES_GROUP_ID_FIELD_NUMBER = 1;
      /**
       * Both bytes fields are length-delimited, at 10 for field 1 and 18 for field 2. Their
       * defaults are the same empty byte strings used by the field initialisers below.
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18 }, new String[] { "bytes_group_id", "bytes_apply_msg" }, new Object[] { ByteStringMicro.EMPTY, ByteStringMicro.EMPTY }, SubCmd0x1ApplyJoinGroupMemberReqBody.class);
      public final PBBytesField bytes_group_id = PBField.initBytes(ByteStringMicro.EMPTY);
      public final PBBytesField bytes_apply_msg = PBField.initBytes(ByteStringMicro.EMPTY);
    }
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    public static final int MSG_SUBCMD_0X1_RSP_BODY_FIELD_NUMBER = 2;
    /**
     * Both entries are nested messages, so both tags are length-delimited (10 and 18) and both
     * defaults are null.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18 }, new String[] { "msg_cmd_error_code", "msg_subcmd_0x1_rsp_body" }, new Object[] { null, null }, RspBody.class);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
    public SubCmd0x1ApplyJoinGroupMemberRspBody msg_subcmd_0x1_rsp_body = new SubCmd0x1ApplyJoinGroupMemberRspBody();
    
    public static final class SubCmd0x1ApplyJoinGroupMemberRspBody
      extends MessageMicro<SubCmd0x1ApplyJoinGroupMemberRspBody>
    {
      public static final int BYTES_LONG_POLLING_KEY_FIELD_NUMBER = 2;
      public static final int UINT32_APPLY_JOIN_STATUS_FIELD_NUMBER = 1;
      /**
       * The join status is field 1 as a varint (tag 8) and the key is field 2 as bytes (tag 18).
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18 }, new String[] { "uint32_apply_join_status", "bytes_long_polling_key" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY }, SubCmd0x1ApplyJoinGroupMemberRspBody.class);
      public final PBUInt32Field uint32_apply_join_status = PBField.initUInt32(0);
      public final PBBytesField bytes_long_polling_key = PBField.initBytes(ByteStringMicro.EMPTY);
    }
  }
}
