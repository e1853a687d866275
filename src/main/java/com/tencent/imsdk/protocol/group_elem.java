/*
 * Declares the protobuf message shapes for two kinds of group message element: a group report and
 * a group tips notice. Each nested class pairs a static field map (wire tags, field names,
 * defaults) with one public field per entry. The field map and the field declarations must stay in
 * step.
 */
package com.tencent.imsdk.protocol;

import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.MessageMicro;
import com.tencent.qcloud.netcore.mobilepb.PBBytesField;
import com.tencent.qcloud.netcore.mobilepb.PBField;
import com.tencent.qcloud.netcore.mobilepb.PBInt32Field;
import com.tencent.qcloud.netcore.mobilepb.PBRepeatField;
import com.tencent.qcloud.netcore.mobilepb.PBStringField;
import com.tencent.qcloud.netcore.mobilepb.PBUInt32Field;

public final class group_elem
{
  private group_elem() {}
  
  /**
   * Report element carrying a numeric type, group and operator strings, and an opaque user_data
   * byte payload.
   */
  public static final class GroupReportElem extends MessageMicro<GroupReportElem>
  {
    public static final int GROUP_FIELD_NUMBER = 2;
    public static final int OPERATOR_USER_FIELD_NUMBER = 3;
    public static final int TYPE_FIELD_NUMBER = 1;
    public static final int USER_DATA_FIELD_NUMBER = 7;
    /**
     * Tags are (field number << 3) | wire type. For example, 8 = 1<<3|0 gives type as a varint, 18
     * = 2<<3|2 and 26 = 3<<3|2 give length-delimited strings, and 58 = 7<<3|2 gives the user_data
     * bytes. These match the *_FIELD_NUMBER constants above.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 26, 58 }, new String[] { "type", "group", "operator_user", "user_data" }, new Object[] { Integer.valueOf(0), "", "", ByteStringMicro.EMPTY }, GroupReportElem.class);
    public final PBUInt32Field type = PBField.initUInt32(0);
    public final PBStringField group = PBField.initString("");
    public final PBStringField operator_user = PBField.initString("");
    public final PBBytesField user_data = PBField.initBytes(ByteStringMicro.EMPTY);
  }
  
  public static final class GroupTipsElem extends MessageMicro<GroupTipsElem>
  {
    public static final int GROUP_ID_FIELD_NUMBER = 7;
    public static final int MEMBER_NUM_FIELD_NUMBER = 14;
    public static final int OP_USER_FIELD_NUMBER = 2;
    public static final int TYPE_FIELD_NUMBER = 1;
    public static final int USER_LIST_FIELD_NUMBER = 3;
    /**
     * 26 = 3<<3|2 is the repeated string user_list, whose listed default is "". 112 = 14<<3|0
     * encodes member_num as a varint.
     */
    static final MessageMicro.FieldMap __fieldMap__ = MessageMicro.initFieldMap(new int[] { 8, 18, 26, 58, 112 }, new String[] { "type", "op_user", "user_list", "group_id", "member_num" }, new Object[] { Integer.valueOf(0), "", "", "", Integer.valueOf(0) }, GroupTipsElem.class);
    /**
     * Unlike GroupReportElem.type, this type is a signed Int32 field, but it still uses varint tag
     * 8.
     */
    public final PBInt32Field type = PBField.initInt32(0);
    public final PBStringField op_user = PBField.initString("");
    public final PBRepeatField<String> user_list = PBField.initRepeat(PBStringField.__repeatHelper__);
    public final PBStringField group_id = PBField.initString("");
    public final PBUInt32Field member_num = PBField.initUInt32(0);
  }
}
