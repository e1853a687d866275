package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBEnumField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class msg_sync
{
  private msg_sync() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int BYTES_COOKIE_FIELD_NUMBER = 1;
    public static final int BYTES_SESSION_DATA_FIELD_NUMBER = 3;
    public static final int ENUM_FLAG_FIELD_NUMBER = 2;
    public static final int UINT32_IS_ONLINE_SYNC_FIELD_NUMBER = 4;
    public static final int UINT32_NEED_REMOVE_MSG_FIELD_NUMBER = 5;
    public static final int UINT32_PACKET_MAX_SIZE_FIELD_NUMBER = 6;
    /**
     * Tags 10 and 26 are the length-delimited byte fields 1 and 3. 16 is the enum at field 2, and
     * 32, 40 and 48 are varints for fields 4, 5 and 6.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16, 26, 32, 40, 48 }, new String[] { "bytes_cookie", "enum_flag", "bytes_session_data", "uint32_is_online_sync", "uint32_need_remove_msg", "uint32_packet_max_size" }, new Object[] { ByteStringMicro.EMPTY, Integer.valueOf(0), ByteStringMicro.EMPTY, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) }, ReqBody.class);
    public final PBBytesField bytes_cookie = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_session_data = PBField.initBytes(ByteStringMicro.EMPTY);
    /**
     * Both this enum and the uint32 fields below default to 0, so an unset value and an explicit
     * zero look the same through these defaults.
     */
    public final PBEnumField enum_flag = PBField.initEnum(0);
    public final PBUInt32Field uint32_is_online_sync = PBField.initUInt32(0);
    public final PBUInt32Field uint32_need_remove_msg = PBField.initUInt32(0);
    public final PBUInt32Field uint32_packet_max_size = PBField.initUInt32(0);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int BYTES_COOKIE_FIELD_NUMBER = 2;
    public static final int ENUM_FLAG_FIELD_NUMBER = 3;
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    public static final int RPT_MSG_UIN_PAIR_MSG_FIELD_NUMBER = 4;
    public static final int UINT32_IS_ONLINE_SYNC_FIELD_NUMBER = 6;
    public static final int UINT32_SERVER_TIME_FIELD_NUMBER = 5;
    /**
     * Tag 10 is the error message, 18 is the cookie, and 24 = 3<<3|0 is the enum. 34 = 4<<3|2 is
     * the repeated UinPairMsg, and 40 and 48 are varints for fields 5 and 6. Note that the field
     * numbers for cookie and flag differ from those in ReqBody.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 24, 34, 40, 48 }, new String[] { "msg_cmd_error_code", "bytes_cookie", "enum_flag", "rpt_msg_uin_pair_msg", "uint32_server_time", "uint32_is_online_sync" }, new Object[] { null, ByteStringMicro.EMPTY, Integer.valueOf(0), null, Integer.valueOf(0), Integer.valueOf(0) }, RspBody.class);
    public final PBBytesField bytes_cookie = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBEnumField enum_flag = PBField.initEnum(0);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
    public final PBUInt32Field uint32_is_online_sync = PBField.initUInt32(0);
    public final PBUInt32Field uint32_server_time = PBField.initUInt32(0);
    /**
     * Each element is a UinPairMsg message, so its default in the map is null rather than a
     * scalar.
     */
    public final PBRepeatMessageField<UinPairMsg> rpt_msg_uin_pair_msg = PBField.initRepeatMessage(UinPairMsg.class);
  }
  
  public static final class UinPairMsg
    extends MessageMicro<UinPairMsg>
  {
    public static final int MSG_COMPLETED_FIELD_NUMBER = 4;
    public static final int RPT_MSG_MSG_FIELD_NUMBER = 3;
    public static final int UINT32_LAST_READ_TIME_FIELD_NUMBER = 1;
    public static final int UINT64_PEER_UIN_FIELD_NUMBER = 2;
    /**
     * Tags 8, 16 and 32 are varints for fields 1, 2 and 4, and 26 = 3<<3|2 is the repeated Msg.
     * The uint64 peer uin takes a Long 0L default, while the uint32 fields take Integer 0.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 26, 32 }, new String[] { "uint32_last_read_time", "uint64_peer_uin", "rpt_msg_msg", "msg_completed" }, new Object[] { Integer.valueOf(0), Long.valueOf(0L), null, Integer.valueOf(0) }, UinPairMsg.class);
    /**
     * msg_completed is field 4 but is declared first. The field map orders it by tag, after
     * rpt_msg_msg.
     */
    public final PBUInt32Field msg_completed = PBField.initUInt32(0);
    public final PBUInt32Field uint32_last_read_time = PBField.initUInt32(0);
    public final PBUInt64Field uint64_peer_uin = PBField.initUInt64(0L);
    /**
     * Holds the messages for this one peer, built from msg_common.Msg like the other send and poll
     * bodies.
     */
    public final PBRepeatMessageField<msg_common.Msg> rpt_msg_msg = PBField.initRepeatMessage(msg_common.Msg.class);
  }
}
