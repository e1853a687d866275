/*
 * Describes a message held on the client. Msg has a status, a sender, client and server times, a
 * sequence, a random number and a list of typed Elem entries. It also carries repeated raw
 * business commands and an OfflinePushInfo block, which in turn nests AndroidInfo and ApnsInfo.
 * Elem has just a numeric type and opaque bytes; nothing here links it to TextElem or CustomElem,
 * which are standalone messages. Each class lists its fields once as objects and once in a static
 * field map whose tag, name and default arrays run in field-number order.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBoolField;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;
import com.tencent.qcloud.netcore.mobilepb.PBStringField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBUInt64Field;

public final class msg_local
{
  private msg_local() {}
  
  public static final class Msg
    extends MessageMicro<Msg>
  {
    /**
     * These constants are sorted by name rather than by number; the field map below is what fixes
     * the wire order, running from 1 to 13.
     */
    public static final int CLIENT_TIME_FIELD_NUMBER = 3;
    public static final int ELEM_FIELD_NUMBER = 11;
    public static final int FLAG_FIELD_NUMBER = 7;
    public static final int IS_SELF_FIELD_NUMBER = 2;
    public static final int LIFETIME_FIELD_NUMBER = 6;
    public static final int OFFLINE_PUSH_INFO_FIELD_NUMBER = 13;
    public static final int PRIORITY_FIELD_NUMBER = 5;
    public static final int RAND_FIELD_NUMBER = 9;
    public static final int RPT_BUSINESS_CMD_FIELD_NUMBER = 12;
    public static final int SENDER_FIELD_NUMBER = 10;
    public static final int SEQ_FIELD_NUMBER = 8;
    public static final int SERVER_TIME_FIELD_NUMBER = 4;
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * There are thirteen parallel entries for fields 1 to 13. Fields 1 to 9 are varints, so their
     * tags step by eight from 8 to 72. sender (82 = 10*8+2), elem (90), rpt_business_cmd (98) and
     * offline_push_info (106 = 13*8+2) are length-delimited. The repeated message and the nested
     * message default to null, and the repeated bytes entry lists an empty byte string.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 24, 32, 40, 48, 56, 64, 72, 82, 90, 98, 106 }, new String[] { "status", "is_self", "client_time", "server_time", "priority", "lifetime", "flag", "seq", "rand", "sender", "elem", "rpt_business_cmd", "offline_push_info" }, new Object[] { Integer.valueOf(0), Boolean.valueOf(false), Long.valueOf(0L), Long.valueOf(0L), Integer.valueOf(0), Integer.valueOf(0), Long.valueOf(0L), Long.valueOf(0L), Long.valueOf(0L), "", null, ByteStringMicro.EMPTY, null }, Msg.class);
    public final PBUInt32Field status = PBField.initUInt32(0);
    public final PBBoolField is_self = PBField.initBool(false);
    /**
     * The defaults for this field and the other uint64 fields are Java longs, so an unsigned value
     * above Long.MAX_VALUE reads back as a negative number. Likewise, uint32 values above
     * Integer.MAX_VALUE read back negative as ints.
     */
    public final PBUInt64Field client_time = PBField.initUInt64(0L);
    public final PBUInt64Field server_time = PBField.initUInt64(0L);
    public final PBUInt32Field priority = PBField.initUInt32(0);
    public final PBUInt32Field lifetime = PBField.initUInt32(0);
    public final PBUInt64Field flag = PBField.initUInt64(0L);
    public final PBUInt64Field seq = PBField.initUInt64(0L);
    public final PBUInt64Field rand = PBField.initUInt64(0L);
    public final PBStringField sender = PBField.initString("");
    /**
     * The list starts empty and grows one Elem per element. Each entry is encoded as its own
     * length-delimited record under tag 90.
     */
    public final PBRepeatMessageField<Elem> elem = PBField.initRepeatMessage(Elem.class);
    /**
     * This list of raw byte strings is built from PBBytesField's repeat helper, so each item is
     * treated as a bytes value under tag 98.
     */
    public final PBRepeatField<ByteStringMicro> rpt_business_cmd = PBField.initRepeat(PBBytesField.__repeatHelper__);
    /**
     * This field is not final and starts as an empty instance rather than null.
     */
    public OfflinePushInfo offline_push_info = new OfflinePushInfo();
    
    public static final class Elem
      extends MessageMicro<Elem>
    {
      public static final int CONTENT_FIELD_NUMBER = 2;
      public static final int TYPE_FIELD_NUMBER = 1;
      /**
       * The type is field 1 as a varint (tag 8), and the content is field 2 as bytes (tag 18).
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18 }, new String[] { "type", "content" }, new Object[] { Integer.valueOf(0), ByteStringMicro.EMPTY }, Elem.class);
      public final PBUInt32Field type = PBField.initUInt32(0);
      public final PBBytesField content = PBField.initBytes(ByteStringMicro.EMPTY);
    }
    
    public static final class TextElem
      extends MessageMicro<TextElem>
    {
      public static final int CONTENT_FIELD_NUMBER = 1;
      /**
       * Holds one string at field 1, tag 10. Here the text is a PBStringField, whereas
       * msg_server.Text stores its text as bytes.
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "content" }, new Object[] { "" }, TextElem.class);
      public final PBStringField content = PBField.initString("");
    }
    
    public static final class CustomElem
      extends MessageMicro<CustomElem>
    {
      public static final int DATA_FIELD_NUMBER = 1;
      public static final int DESC_FIELD_NUMBER = 2;
      public static final int EXT_FIELD_NUMBER = 3;
      public static final int SOUND_FIELD_NUMBER = 4;
      /**
       * All four fields are length-delimited, at tags 10, 18, 26 and 34. desc is a string field,
       * while data, ext and sound are bytes; msg_server.CustomElem keeps desc as bytes instead.
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 26, 34 }, new String[] { "data", "desc", "ext", "sound" }, new Object[] { ByteStringMicro.EMPTY, "", ByteStringMicro.EMPTY, ByteStringMicro.EMPTY }, CustomElem.class);
      public final PBBytesField data = PBField.initBytes(ByteStringMicro.EMPTY);
      public final PBStringField desc = PBField.initString("");
      public final PBBytesField ext = PBField.initBytes(ByteStringMicro.EMPTY);
      public final PBBytesField sound = PBField.initBytes(ByteStringMicro.EMPTY);
    }
    
    public static final class OfflinePushInfo
      extends MessageMicro<OfflinePushInfo>
    {
      /**
       * These are sorted by name; by number, the push flag is field 1 and the notify mode is field
       * 2.
       */
      public static final int BYTES_DESC_FIELD_NUMBER = 3;
      public static final int BYTES_EXT_FIELD_NUMBER = 4;
      public static final int BYTES_TITLE_FIELD_NUMBER = 5;
      public static final int MSG_ANDROID_INFO_FIELD_NUMBER = 6;
      public static final int MSG_APNS_INFO_FIELD_NUMBER = 7;
      public static final int UINT32_NOTIFY_MODE_FIELD_NUMBER = 2;
      public static final int UINT32_PUSH_FLAG_FIELD_NUMBER = 1;
      /**
       * There are seven entries. The two uint32 fields are varints (8 and 16), and the rest are
       * length-delimited, from 26 to 58 in steps of eight. The two platform sub-messages default
       * to null, and the three bytes fields default to empty byte strings.
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 16, 26, 34, 42, 50, 58 }, new String[] { "uint32_push_flag", "uint32_notify_mode", "bytes_desc", "bytes_ext", "bytes_title", "msg_android_info", "msg_apns_info" }, new Object[] { Integer.valueOf(0), Integer.valueOf(0), ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, null, null }, OfflinePushInfo.class);
      public final PBUInt32Field uint32_push_flag = PBField.initUInt32(0);
      public final PBUInt32Field uint32_notify_mode = PBField.initUInt32(0);
      public final PBBytesField bytes_desc = PBField.initBytes(ByteStringMicro.EMPTY);
      public final PBBytesField bytes_ext = PBField.initBytes(ByteStringMicro.EMPTY);
      public final PBBytesField bytes_title = PBField.initBytes(ByteStringMicro.EMPTY);
      public AndroidInfo msg_android_info = new AndroidInfo();
      public ApnsInfo msg_apns_info = new ApnsInfo();
    }
    
    public static final class AndroidInfo
      extends MessageMicro<AndroidInfo>
    {
      public static final int BYTES_SOUND_FIELD_NUMBER = 1;
      /**
       * The single bytes field is field 1, length-delimited, tag 10.
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "bytes_sound" }, new Object[] { ByteStringMicro.EMPTY }, AndroidInfo.class);
      public final PBBytesField bytes_sound = PBField.initBytes(ByteStringMicro.EMPTY);
    }
    
    public static final class ApnsInfo
      extends MessageMicro<ApnsInfo>
    {
      public static final int BYTES_SOUND_FIELD_NUMBER = 1;
      public static final int UINT32_BADGE_MODE_FIELD_NUMBER = 2;
      /**
       * This map mixes wire types: bytes_sound is 10 (1*8+2) and the badge mode is a varint at 16
       * (2*8+0).
       */
      static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 16 }, new String[] { "bytes_sound", "uint32_badge_mode" }, new Object[] { ByteStringMicro.EMPTY, Integer.valueOf(0) }, ApnsInfo.class);
      public final PBBytesField bytes_sound = PBField.initBytes(ByteStringMicro.EMPTY);
      public final PBUInt32Field uint32_badge_mode = PBField.initUInt32(0);
    }
  }
}
