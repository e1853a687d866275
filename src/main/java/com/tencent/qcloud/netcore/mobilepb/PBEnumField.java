package com.tencent.qcloud.netcore.mobilepb;

/**
 * Encoded as an int32 field.
 */
public final class PBEnumField extends PBInt32Field {
    PBEnumField(int value) {
        super(value);
    }
}
