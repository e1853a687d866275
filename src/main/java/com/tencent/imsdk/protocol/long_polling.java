package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBEnumField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class long_polling
{
  /**
   * The compression constants span 0 to 2, with 1 naming QuickLZ. The enum field's default of 0
   * equals COMMPRESS_TYPE_MIN.
   */
  public static final int COMMPRESS_TYPE_MAX = 2;
  public static final int COMMPRESS_TYPE_MIN = 0;
  public static final int COMMPRESS_TYPE_QUICKLZ = 1;
  
  private long_polling() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int BYTES_KEY_FIELD_NUMBER = 1;
    public static final int ENUM_COMPRESS_TYPE_FIELD_NUMBER = 8;
    public static final int UINT32_HOLD_TIME_FIELD_NUMBER = 3;
    public static final int UINT32_START_SEQ_FIELD_NUMBER = 2;
    /**
     * Tags 10, 16 and 24 are fields 1, 2 and 3. Tag 64 = 8<<3|0 encodes the compress type as a
     * varint enum.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16, 24, 64 }, new String[] { "bytes_key", "uint32_start_seq", "uint32_hold_time", "enum_compress_type" }, new Object[] { ByteStringMicro.EMPTY, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) }, ReqBody.class);
    public final PBBytesField bytes_key = PBField.initBytes(ByteStringMicro.EMPTY);
    /**
     * The fields are declared here in a different order from their tags (hold_time is field 3,
     * start_seq is field 2). The field map lists them by tag order.
     */
    public final PBUInt32Field uint32_hold_time = PBField.initUInt32(0);
    public final PBUInt32Field uint32_start_seq = PBField.initUInt32(0);
    public final PBEnumField enum_compress_type = PBField.initEnum(0);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int BYTES_KEY_FIELD_NUMBER = 3;
    public static final int BYTES_MSG_LIST_FIELD_NUMBER = 9;
    public static final int ENUM_COMPRESS_TYPE_FIELD_NUMBER = 8;
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    public static final int RPT_MSG_MSG_FIELD_NUMBER = 2;
    public static final int UINT32_HOLD_TIME_FIELD_NUMBER = 4;
    public static final int UINT32_MSG_LENGTH_FIELD_NUMBER = 10;
    public static final int UINT32_NEXT_SEQ_FIELD_NUMBER = 5;
    /**
     * Tag 10 is the error message, 18 = 2<<3|2 is the repeated Msg list, and 26 is the key bytes.
     * 32, 40, 64 and 80 are varints for fields 4, 5, 8 and 10. 74 = 9<<3|2 is bytes_msg_list.
     * Fields 6 and 7 are unused.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 26, 32, 40, 64, 74, 80 }, new String[] { "msg_cmd_error_code", "rpt_msg_msg", "bytes_key", "uint32_hold_time", "uint32_next_seq", "enum_compress_type", "bytes_msg_list", "uint32_msg_length" }, new Object[] { null, null, ByteStringMicro.EMPTY, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), ByteStringMicro.EMPTY, Integer.valueOf(0) }, RspBody.class);
    public final PBBytesField bytes_key = PBField.initBytes(ByteStringMicro.EMPTY);
    /**
     * Besides the repeated rpt_msg_msg, the response also has this raw byte field with
     * enum_compress_type and uint32_msg_length beside it.
     */
    public final PBBytesField bytes_msg_list = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBEnumField enum_compress_type = PBField.initEnum(0);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
    public final PBUInt32Field uint32_hold_time = PBField.initUInt32(0);
    public final PBUInt32Field uint32_msg_length = PBField.initUInt32(0);
    public final PBUInt32Field uint32_next_seq = PBField.initUInt32(0);
    public final PBRepeatMessageField<msg_common.Msg> rpt_msg_msg = PBField.initRepeatMessage(msg_common.Msg.class);
  }
  
  public static final class MsgList extends MessageMicro<MsgList>
  {
    public static final int RPT_MSG_MSG_FIELD_NUMBER = 1;
    /**
     * Only one field exists here, a repeated Msg at field 1 (tag 10 = 1<<3|2), listed with a null
     * default.
     */
    static final MessageMicro.FieldMap __fieldMap__ =
        MessageMicro.initFieldMap(new int[] {10}, new String[] {"rpt_msg_msg"},
            new Object[] {null}, MsgList.class);
    public final PBRepeatMessageField<msg_common.Msg> rpt_msg_msg = PBField.initRepeatMessage(msg_common.Msg.class);
  }
}
