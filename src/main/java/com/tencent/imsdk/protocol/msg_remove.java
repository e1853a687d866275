/*
 * Defines a removal request and its reply. ReqBody holds a repeated list of MsgKey entries, each
 * naming a message by from and to uin, rand and seq. RspBody returns only an error-code message.
 * MsgKey is declared at the top level of msg_remove rather than inside ReqBody, so other types in
 * this package can reuse it.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class msg_remove
{
  private msg_remove() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int RPT_MSG_MSG_KEY_FIELD_NUMBER = 1;
    /**
     * The repeated message list is length-delimited at field 1 (tag 10), and its default is null
     * as for other message entries.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "rpt_msg_msg_key" }, new Object[] { null }, ReqBody.class);
    /**
     * The list starts empty; each added MsgKey is written as a separate record under tag 10.
     */
    public final PBRepeatMessageField<MsgKey> rpt_msg_msg_key = PBField.initRepeatMessage(MsgKey.class);
  }
  
  public static final class MsgKey
    extends MessageMicro<MsgKey>
  {
    public static final int UINT32_RAND_FIELD_NUMBER = 3;
    public static final int UINT32_SEQ_FIELD_NUMBER = 4;
    public static final int UINT64_FROM_UIN_FIELD_NUMBER = 1;
    public static final int UINT64_TO_UIN_FIELD_NUMBER = 2;
    /**
     * All four fields are varints, so their tags are 8, 16, 24 and 32, that is, numbers one to
     * four times eight. The uin pair has Long defaults, while rand and seq have Integer defaults.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 24, 32 }, new String[] { "uint64_from_uin", "uint64_to_uin", "uint32_rand", "uint32_seq" }, new Object[] { Long.valueOf(0L), Long.valueOf(0L), Integer.valueOf(0), Integer.valueOf(0) }, MsgKey.class);
    /**
     * These two fields are uint64 and are held as Java longs, while rand and seq below are uint32
     * and held as ints. Putting a wider value into the 32-bit pair would not fit.
     */
    public final PBUInt64Field uint64_from_uin = PBField.initUInt64(0L);
    public final PBUInt64Field uint64_to_uin = PBField.initUInt64(0L);
    public final PBUInt32Field uint32_rand = PBField.initUInt32(0);
    public final PBUInt32Field uint32_seq = PBField.initUInt32(0);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * The one nested message gets tag 10 and a null default.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "msg_cmd_error_code" }, new Object[] { null }, RspBody.class);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
  }
}
