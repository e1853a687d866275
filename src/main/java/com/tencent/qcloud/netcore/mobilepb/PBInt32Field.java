/*
 * Signed 32-bit varint field, also the base of the enum and uint32 fields. writeValue sign-extends
 * to long, so -1 takes ten bytes on the wire. readValue keeps only the low 32 bits of the varint
 * it reads.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

public class PBInt32Field extends PBPrimitiveField<Integer> {
    PBInt32Field(int value) {
        super(value);
    }

    public int get() {
        return value;
    }

    public void set(int v) {
        setValue(v);
    }

    @Override
    int wireType() {
        return PBWire.VARINT;
    }

    @Override
    Integer readValue(PBWire.Reader in) throws InvalidProtocolBufferMicroException {
        return (int) in.readVarint();
    }

    @Override
    void writeValue(ByteArrayOutputStream out, Integer v) {
        PBWire.writeVarint(out, (long) v);
    }
}
