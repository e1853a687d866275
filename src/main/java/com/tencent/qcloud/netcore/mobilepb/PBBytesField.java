/*
 * Bytes protobuf field sent as a length-delimited value. set turns null into
 * ByteStringMicro.EMPTY, so writeValue always has an object to serialize, and readValue wraps the
 * array that the reader copied out of its buffer.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

public final class PBBytesField extends PBPrimitiveField<ByteStringMicro> {
    /**
     * Shared element codec handed to PBField.initRepeat for repeated bytes fields; PBRepeatField
     * calls only its wireType, readValue and writeValue, never its value.
     */
    public static final PBBytesField __repeatHelper__ = new PBBytesField(ByteStringMicro.EMPTY);

    PBBytesField(ByteStringMicro value) {
        super(value);
    }

    public ByteStringMicro get() {
        return value;
    }

    /**
     * null is stored as the empty value.
     */
    public void set(ByteStringMicro v) {
        setValue(v == null ? ByteStringMicro.EMPTY : v);
    }

    @Override
    int wireType() {
        return PBWire.LENGTH_DELIMITED;
    }

    @Override
    ByteStringMicro readValue(PBWire.Reader in) throws InvalidProtocolBufferMicroException {
        return ByteStringMicro.copyFrom(in.readBytes());
    }

    @Override
    void writeValue(ByteArrayOutputStream out, ByteStringMicro v) {
        PBWire.writeBytes(out, v.bytes());
    }
}
