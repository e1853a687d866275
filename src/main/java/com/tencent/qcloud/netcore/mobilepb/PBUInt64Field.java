/*
 * Unsigned 64-bit varint field. The long goes to the wire unchanged, so values above
 * Long.MAX_VALUE live as negative longs, and their ten-byte varint reads back into the same bit
 * pattern.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

public final class PBUInt64Field extends PBPrimitiveField<Long> {
    /**
     * Shared element codec for repeated uint64 fields.
     */
    public static final PBUInt64Field __repeatHelper__ = new PBUInt64Field(0L);

    PBUInt64Field(long value) {
        super(value);
    }

    public long get() {
        return value;
    }

    public void set(long v) {
        setValue(v);
    }

    @Override
    int wireType() {
        return PBWire.VARINT;
    }

    @Override
    Long readValue(PBWire.Reader in) throws InvalidProtocolBufferMicroException {
        return in.readVarint();
    }

    @Override
    void writeValue(ByteArrayOutputStream out, Long v) {
        PBWire.writeVarint(out, v);
    }
}
