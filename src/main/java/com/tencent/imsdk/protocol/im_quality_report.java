package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class im_quality_report
{
  private im_quality_report() {}
  
  public static final class ReqBody
    extends MessageMicro<ReqBody>
  {
    public static final int MAIN_VERSION_FIELD_NUMBER = 3;
    public static final int RPT_MSG_EVT_ITEM_FIELD_NUMBER = 2;
    public static final int VERSION_FIELD_NUMBER = 4;
    /**
     * Tags 18, 26 and 34 are fields 2, 3 and 4, all length-delimited (2<<3|2, 3<<3|2, 4<<3|2).
     * This request defines no field 1.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 18, 26, 34 }, new String[] { "rpt_msg_evt_item", "main_version", "version" }, new Object[] { ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY }, ReqBody.class);
    /**
     * Entries are plain ByteStringMicro values, not EvtItem objects. Nothing in this class encodes
     * or decodes them.
     */
    public final PBRepeatField<ByteStringMicro> rpt_msg_evt_item = PBField.initRepeat(PBBytesField.__repeatHelper__);
    public final PBBytesField main_version = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField version = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  public static final class RspBody
    extends MessageMicro<RspBody>
  {
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 1;
    /**
     * Tag 10 = 1<<3|2 is the embedded error-code message. Its default is null because it is a
     * message type.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "msg_cmd_error_code" }, new Object[] { null }, RspBody.class);
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
  }
  
  public static final class EvtItem
    extends MessageMicro<EvtItem>
  {
    public static final int BYTES_UNIQ_KEY_FIELD_NUMBER = 1;
    public static final int MSG_CMD_ERROR_CODE_FIELD_NUMBER = 4;
    public static final int MSG_DEVICE_ID_FIELD_NUMBER = 7;
    public static final int UINT32_DELAY_MS_FIELD_NUMBER = 5;
    public static final int UINT32_EVENT_ID_FIELD_NUMBER = 2;
    public static final int UINT32_REPORT_TIME_FIELD_NUMBER = 3;
    /**
     * Varint tags 16, 24 and 40 are fields 2, 3 and 5. Tag 34 = 4<<3|2 and tag 58 = 7<<3|2 are the
     * embedded messages msg_cmd_error_code and msg_device_id. Field number 6 is not used.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16, 24, 34, 40, 58 }, new String[] { "bytes_uniq_key", "uint32_event_id", "uint32_report_time", "msg_cmd_error_code", "uint32_delay_ms", "msg_device_id" }, new Object[] { ByteStringMicro.EMPTY, Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(0), null }, EvtItem.class);
    public final PBBytesField bytes_uniq_key = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBUInt32Field uint32_event_id = PBField.initUInt32(0);
    public final PBUInt32Field uint32_report_time = PBField.initUInt32(0);
    /**
     * Nested message fields are non-final and start as new empty instances, so a caller can fill
     * them in place or replace them.
     */
    public common.CmdErrorCode msg_cmd_error_code = new common.CmdErrorCode();
    public final PBUInt32Field uint32_delay_ms = PBField.initUInt32(0);
    public DeviceID msg_device_id = new DeviceID();
  }
  
  public static final class DeviceID
    extends MessageMicro<DeviceID>
  {
    public static final int BYTES_ANDROID_ID_FIELD_NUMBER = 3;
    public static final int BYTES_IMEI_FIELD_NUMBER = 1;
    public static final int BYTES_MAC_MD5_FIELD_NUMBER = 2;
    public static final int BYTES_SIMULATE_IDFA_FIELD_NUMBER = 4;
    /**
     * Tags 10, 18, 26 and 34 are fields 1 through 4, each a length-delimited byte string
     * defaulting to ByteStringMicro.EMPTY.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 26, 34 }, new String[] { "bytes_imei", "bytes_mac_md5", "bytes_android_id", "bytes_simulate_idfa" }, new Object[] { ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY }, DeviceID.class);
    public final PBBytesField bytes_imei = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_mac_md5 = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_android_id = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_simulate_idfa = PBField.initBytes(ByteStringMicro.EMPTY);
  }
}
