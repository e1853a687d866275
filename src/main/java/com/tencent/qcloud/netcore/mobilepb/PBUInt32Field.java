package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

/**
 * An int32 field whose value is written as unsigned: a negative int goes out as its 32-bit
 * pattern, not sign-extended to 64 bits.
 */
public final class PBUInt32Field extends PBInt32Field {
    PBUInt32Field(int value) {
        super(value);
    }

    @Override
    void writeValue(ByteArrayOutputStream out, Integer v) {
        PBWire.writeVarint(out, v & 0xFFFFFFFFL);
    }
}
