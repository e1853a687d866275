/*
 * Models a server-side message body. MsgBody holds a RichText plus raw content bytes. RichText
 * holds a repeated list of Elem, and each Elem carries both a Text and a CustomElem sub-message.
 * Text and every CustomElem field are bytes, so any text encoding is left to the code that fills
 * them.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatMessageField;

public final class msg_server
{
  private msg_server() {}
  
  public static final class MsgBody
    extends MessageMicro<MsgBody>
  {
    public static final int BYTES_MSG_CONTENT_FIELD_NUMBER = 2;
    public static final int RICH_TEXT_FIELD_NUMBER = 1;
    /**
     * The nested RichText is field 1 and gets a null default; the content bytes are field 2 and
     * get an empty byte string. Both are length-delimited, so their tags are 10 and 18.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18 }, new String[] { "rich_text", "bytes_msg_content" }, new Object[] { null, ByteStringMicro.EMPTY }, MsgBody.class);
    public RichText rich_text = new RichText();
    public final PBBytesField bytes_msg_content = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  public static final class RichText
    extends MessageMicro<RichText>
  {
    public static final int ELEMS_FIELD_NUMBER = 1;
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "elems" }, new Object[] { null }, RichText.class);
    /**
     * The list starts empty, and each Elem is a separate length-delimited record under tag 10.
     */
    public final PBRepeatMessageField<Elem> elems = PBField.initRepeatMessage(Elem.class);
  }
  
  public static final class Elem
    extends MessageMicro<Elem>
  {
    public static final int CUSTOM_ELEM_FIELD_NUMBER = 2;
    public static final int TEXT_FIELD_NUMBER = 1;
    /**
     * Both sub-messages are length-delimited (10 and 18) and default to null in the map.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18 }, new String[] { "text", "custom_elem" }, new Object[] { null, null }, Elem.class);
    /**
     * Both text and custom_elem begin as empty instances, so neither starts null; one Elem may
     * carry content in either or both.
     */
    public Text text = new Text();
    public CustomElem custom_elem = new CustomElem();
  }
  
  public static final class Text
    extends MessageMicro<Text>
  {
    public static final int STR_FIELD_NUMBER = 1;
    /**
     * str is a bytes field here, unlike the string content in msg_local.TextElem, so callers
     * convert text to and from bytes themselves.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10 }, new String[] { "str" }, new Object[] { ByteStringMicro.EMPTY }, Text.class);
    public final PBBytesField str = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  public static final class CustomElem
    extends MessageMicro<CustomElem>
  {
    public static final int BYTES_DATA_FIELD_NUMBER = 1;
    public static final int BYTES_DESC_FIELD_NUMBER = 2;
    public static final int BYTES_EXT_FIELD_NUMBER = 3;
    public static final int BYTES_SOUND_FIELD_NUMBER = 4;
    /**
     * All four fields are bytes at tags 10, 18, 26 and 34, including the description.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 10, 18, 26, 34 }, new String[] { "bytes_data", "bytes_desc", "bytes_ext", "bytes_sound" }, new Object[] { ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY, ByteStringMicro.EMPTY }, CustomElem.class);
    public final PBBytesField bytes_data = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_desc = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_ext = PBField.initBytes(ByteStringMicro.EMPTY);
    public final PBBytesField bytes_sound = PBField.initBytes(ByteStringMicro.EMPTY);
  }
}
