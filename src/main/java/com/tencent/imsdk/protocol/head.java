/*
 * Message head messages in protobuf form. A MsgHead joins three parts: a content head with type,
 * subtype, times, a random value and sequence numbers; a routine head with C2C and group
 * addressing and the sending instance; and extra info with lifetime, priority, identifier,
 * nickname and offline push settings. Beside its public fields, every class keeps a field map of
 * wire keys, names and defaults in field-number order.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBEnumField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class head
{
  private head() {}
  
  /**
   * Top-level head whose three parts are nested messages at fields 1 to 3.
   */
  public static final class MsgHead
    extends MessageMicro<MsgHead>
  {
    public static final int MSG_CONTENT_HEAD_FIELD_NUMBER = 1;
    public static final int MSG_EXTRA_INFO_FIELD_NUMBER = 3;
    public static final int MSG_ROUTINE_HEAD_FIELD_NUMBER = 2;
    /**
     * Keys 10, 18 and 26 are fields 1 to 3, each length-delimited, and the map defaults for nested
     * messages are null.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 26 }, new String[] { "msg_content_head", "msg_routine_head", "msg_extra_info" }, new Object[] { null, null, null }, MsgHead.class);
    /**
     * Nested parts start as empty instances, so code can set a deep value such as
     * msg_content_head.uint32_seq without creating anything first.
     */
    public ContentHead msg_content_head = new ContentHead();
    public RoutineHead msg_routine_head = new RoutineHead();
    public MsgExtraInfo msg_extra_info = new MsgExtraInfo();
  }
  
  /**
   * Numbers describing one message: type and subtype, client and server times, a random value, and
   * the client and server sequence numbers.
   */
  public static final class ContentHead
    extends MessageMicro<ContentHead>
  {
    public static final int UINT32_CLIENT_TIME_FIELD_NUMBER = 3;
    public static final int UINT32_RAND_FIELD_NUMBER = 5;
    public static final int UINT32_SEQ_FIELD_NUMBER = 6;
    public static final int UINT32_SERVER_SEQ_FIELD_NUMBER = 7;
    public static final int UINT32_SERVER_TIME_FIELD_NUMBER = 4;
    public static final int UINT32_SUBTYPE_FIELD_NUMBER = 2;
    public static final int UINT32_TYPE_FIELD_NUMBER = 1;
    /**
     * Keys 8 to 56 step by 8 because fields 1 to 7 are all varints, with key = field × 8 (7 × 8 =
     * 56).
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 24, 32, 40, 48, 56 }, new String[] { "uint32_type", "uint32_subtype", "uint32_client_time", "uint32_server_time", "uint32_rand", "uint32_seq", "uint32_server_seq" }, new Object[] { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) }, ContentHead.class);
    /**
     * To use a read value as unsigned, mask it with 0xFFFFFFFFL, as IMElemBuilder0x14 does for
     * member_num.
     */
    public final PBUInt32Field uint32_type = PBField.initUInt32(0);
    public final PBUInt32Field uint32_subtype = PBField.initUInt32(0);
    public final PBUInt32Field uint32_client_time = PBField.initUInt32(0);
    public final PBUInt32Field uint32_server_time = PBField.initUInt32(0);
    public final PBUInt32Field uint32_rand = PBField.initUInt32(0);
    public final PBUInt32Field uint32_seq = PBField.initUInt32(0);
    public final PBUInt32Field uint32_server_seq = PBField.initUInt32(0);
  }
  
  /**
   * Routing of a message: C2C endpoints at field 1, group endpoints at field 2 and instance
   * control at field 3.
   */
  public static final class RoutineHead
    extends MessageMicro<RoutineHead>
  {
    public static final int MSG_C2C_INFO_FIELD_NUMBER = 1;
    public static final int MSG_GROUP_INFO_FIELD_NUMBER = 2;
    public static final int MSG_INST_CTRL_FIELD_NUMBER = 3;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 26 }, new String[] { "msg_c2c_info", "msg_group_info", "msg_inst_ctrl" }, new Object[] { null, null, null }, RoutineHead.class);
    public C2CInfo msg_c2c_info = new C2CInfo();
    public GroupInfo msg_group_info = new GroupInfo();
    public InstCtrl msg_inst_ctrl = new InstCtrl();
  }
  
  /**
   * Sender and receiver of a one-to-one message, each given as a type enum and a 64-bit number.
   */
  public static final class C2CInfo
    extends MessageMicro<C2CInfo>
  {
    public static final int ENUM_FROM_UIN_TYPE_FIELD_NUMBER = 1;
    public static final int ENUM_TO_UIN_TYPE_FIELD_NUMBER = 3;
    public static final int UINT64_FROM_UIN_FIELD_NUMBER = 2;
    public static final int UINT64_TO_UIN_FIELD_NUMBER = 4;
    /**
     * Keys 8, 16, 24 and 32 are four varint fields, since enums and 64-bit integers share the
     * varint wire type.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 24, 32 }, new String[] { "enum_from_uin_type", "uint64_from_uin", "enum_to_uin_type", "uint64_to_uin" }, new Object[] { Integer.valueOf(0), Long.valueOf(0L), Integer.valueOf(0), Long.valueOf(0L) }, C2CInfo.class);
    public final PBEnumField enum_from_uin_type = PBField.initEnum(0);
    public final PBUInt64Field uint64_from_uin = PBField.initUInt64(0L);
    public final PBEnumField enum_to_uin_type = PBField.initEnum(0);
    public final PBUInt64Field uint64_to_uin = PBField.initUInt64(0L);
  }
  
  /**
   * Group routing: the group ID bytes, sender and receiver numbers, and extra sender info.
   */
  public static final class GroupInfo
    extends MessageMicro<GroupInfo>
  {
    public static final int BYTES_GROUP_ID_FIELD_NUMBER = 2;
    public static final int ENUM_FROM_UIN_TYPE_FIELD_NUMBER = 1;
    public static final int MSG_FROM_UIN_EXTRA_INFO_FIELD_NUMBER = 5;
    public static final int UINT64_FROM_UIN_FIELD_NUMBER = 3;
    public static final int UINT64_TO_UIN_FIELD_NUMBER = 4;
    /**
     * Keys 8, 24 and 32 are varints for fields 1, 3 and 4, while 18 and 42 are length-delimited
     * fields 2 and 5 (5 × 8 + 2 = 42).
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 24, 32, 42 }, new String[] { "enum_from_uin_type", "bytes_group_id", "uint64_from_uin", "uint64_to_uin", "msg_from_uin_extra_info" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY, Long.valueOf(0L), Long.valueOf(0L), null }, GroupInfo.class);
    public final PBEnumField enum_from_uin_type = PBField.initEnum(0);
    public final PBBytesField bytes_group_id = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBUInt64Field uint64_from_uin = PBField.initUInt64(0L);
    public final PBUInt64Field uint64_to_uin = PBField.initUInt64(0L);
    /**
     * Nested at field 5, starting as an empty instance.
     */
    public UinExtaInfo msg_from_uin_extra_info = new UinExtaInfo();
  }
  
  /**
   * Extra data on a sender: its user ID as bytes.
   */
  public static final class UinExtaInfo
    extends MessageMicro<UinExtaInfo>
  {
    public static final int BYTES_USER_ID_FIELD_NUMBER = 1;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "bytes_user_id" }, new Object[] { ByteStringMicro.EMPTY }, UinExtaInfo.class);
    public final PBBytesField bytes_user_id = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  /**
   * Wraps the InstInfo of the sending instance at field 1, key 10.
   */
  public static final class InstCtrl
    extends MessageMicro<InstCtrl>
  {
    public static final int MSG_FROM_INST_FIELD_NUMBER = 1;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "msg_from_inst" }, new Object[] { null }, InstCtrl.class);
    /**
     * Starts as an empty InstInfo, so its numbers can be set directly.
     */
    public InstInfo msg_from_inst = new InstInfo();
  }
  
  /**
   * Five varint numbers at keys 8 to 40: the app, instance, platform, product and SSO bid.
   */
  public static final class InstInfo
    extends MessageMicro<InstInfo>
  {
    public static final int UINT32_APPPID_FIELD_NUMBER = 1;
    public static final int UINT32_INSTID_FIELD_NUMBER = 2;
    public static final int UINT32_PLATFORM_FIELD_NUMBER = 3;
    public static final int UINT32_PRODUCTID_FIELD_NUMBER = 4;
    public static final int UINT32_SSO_BID_FIELD_NUMBER = 5;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 24, 32, 40 }, new String[] { "uint32_apppid", "uint32_instid", "uint32_platform", "uint32_productid", "uint32_sso_bid" }, new Object[] { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) }, InstInfo.class);
    public final PBUInt32Field uint32_apppid = PBField.initUInt32(0);
    public final PBUInt32Field uint32_instid = PBField.initUInt32(0);
    public final PBUInt32Field uint32_platform = PBField.initUInt32(0);
    public final PBUInt32Field uint32_productid = PBField.initUInt32(0);
    public final PBUInt32Field uint32_sso_bid = PBField.initUInt32(0);
  }
  
  /**
   * Per-message options: lifetime, priority, a place_msg value, business commands, identifier,
   * sender nickname and offline push info.
   */
  public static final class MsgExtraInfo
    extends MessageMicro<MsgExtraInfo>
  {
    public static final int BYTES_FROM_UIN_NICK_FIELD_NUMBER = 6;
    public static final int BYTES_IDENTIFIER_FIELD_NUMBER = 5;
    public static final int MSG_OFFLINE_PUSH_INFO_FIELD_NUMBER = 7;
    public static final int RPT_BUSINESS_CMD_FIELD_NUMBER = 4;
    public static final int UINT32_MSG_LIFETIME_FIELD_NUMBER = 1;
    public static final int UINT32_MSG_PRIORITY_FIELD_NUMBER = 2;
    public static final int UINT32_PLACE_MSG_FIELD_NUMBER = 3;
    /**
     * Keys 8, 16 and 24 make fields 1 to 3 varints. Key 34 is the repeated bytes field 4, written
     * once per element, and keys 42, 50 and 58 are length-delimited fields 5 to 7.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 24, 34, 42, 50, 58 }, new String[] { "uint32_msg_lifetime", "uint32_msg_priority", "uint32_place_msg", "rpt_business_cmd", "bytes_identifier", "bytes_from_uin_nick", "msg_offline_push_info" }, new Object[] { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, null }, MsgExtraInfo.class);
    public final PBUInt32Field uint32_msg_lifetime = PBField.initUInt32(0);
    public final PBUInt32Field uint32_msg_priority = PBField.initUInt32(0);
    public final PBUInt32Field uint32_place_msg = PBField.initUInt32(0);
    /**
     * Starts empty, and the bytes repeat helper encodes and decodes each element.
     */
    public final PBRepeatField<ByteStringMicro> rpt_business_cmd = PBField.initRepeat(PBBytesField.__repeatHelper__);
    public final PBBytesField bytes_identifier = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_from_uin_nick = PBField.initBytes(ByteStringMicro.EMPTY);
    /**
     * Nested at field 7, starting as an empty OfflinePushInfo whose own Android and APNs parts are
     * empty too.
     */
    public OfflinePushInfo msg_offline_push_info = new OfflinePushInfo();
  }
  
  /**
   * Push settings of one message: a flag and a notify mode, the description, extra bytes and
   * title, and per-platform Android and APNs details.
   */
  public static final class OfflinePushInfo
    extends MessageMicro<OfflinePushInfo>
  {
    public static final int BYTES_DESC_FIELD_NUMBER = 3;
    public static final int BYTES_EXT_FIELD_NUMBER = 4;
    public static final int BYTES_TITLE_FIELD_NUMBER = 5;
    public static final int MSG_ANDROID_INFO_FIELD_NUMBER = 6;
    public static final int MSG_APNS_INFO_FIELD_NUMBER = 7;
    public static final int UINT32_NOTIFY_MODE_FIELD_NUMBER = 2;
    public static final int UINT32_PUSH_FLAG_FIELD_NUMBER = 1;
    /**
     * The FIELD_NUMBER constants are sorted by name, but the map and the fields follow field
     * number, so title is field 5, after description at 3 and ext at 4.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 26, 34, 42, 50, 58 }, new String[] { "uint32_push_flag", "uint32_notify_mode", "bytes_desc", "bytes_ext", "bytes_title", "msg_android_info", "msg_apns_info" }, new Object[] { Integer.valueOf(0), Integer.valueOf(0), ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, null, null }, OfflinePushInfo.class);
    public final PBUInt32Field uint32_push_flag = PBField.initUInt32(0);
    public final PBUInt32Field uint32_notify_mode = PBField.initUInt32(0);
    public final PBBytesField bytes_desc = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_ext = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_title = PBField.initBytes(ByteStringMicro.EMPTY);
    public AndroidOfflineInfo msg_android_info = new AndroidOfflineInfo();
    public ApnsOfflineInfo msg_apns_info = new ApnsOfflineInfo();
  }
  
  /**
   * Android push data: a sound as bytes at field 1.
   */
  public static final class AndroidOfflineInfo
    extends MessageMicro<AndroidOfflineInfo>
  {
    public static final int BYTES_SOUND_FIELD_NUMBER = 1;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "bytes_sound" }, new Object[] { ByteStringMicro.EMPTY }, AndroidOfflineInfo.class);
    public final PBBytesField bytes_sound = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  /**
   * APNs push data: a sound as bytes at field 1, key 10, and a badge mode varint at field 2, key
   * 16.
   */
  public static final class ApnsOfflineInfo
    extends MessageMicro<ApnsOfflineInfo>
  {
    public static final int BYTES_SOUND_FIELD_NUMBER = 1;
    public static final int UINT32_BADGE_MODE_FIELD_NUMBER = 2;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16 }, new String[] { "bytes_sound", "uint32_badge_mode" }, new Object[] { ByteStringMicro.EMPTY, Integer.valueOf(0) }, ApnsOfflineInfo.class);
    public final PBBytesField bytes_sound = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBUInt32Field uint32_badge_mode = PBField.initUInt32(0);
  }
}
