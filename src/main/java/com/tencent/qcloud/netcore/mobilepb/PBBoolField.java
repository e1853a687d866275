/*
 * Boolean protobuf field sent as a varint. writeValue writes 1 or 0, and readValue treats any
 * nonzero varint as true, so a 2 read from the wire becomes true.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

public final class PBBoolField extends PBPrimitiveField<Boolean> {
    PBBoolField(boolean value) {
        super(value);
    }

    public boolean get() {
        return value;
    }

    public void set(boolean v) {
        setValue(v);
    }

    @Override
    int wireType() {
        return PBWire.VARINT;
    }

    @Override
    Boolean readValue(PBWire.Reader in) throws InvalidProtocolBufferMicroException {
        return in.readVarint() != 0;
    }

    @Override
    void writeValue(ByteArrayOutputStream out, Boolean v) {
        PBWire.writeVarint(out, v ? 1 : 0);
    }
}
