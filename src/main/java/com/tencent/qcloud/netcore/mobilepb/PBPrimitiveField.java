package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

/**
 * A scalar field: one value encoded with one wire type. The typed subclasses also serve as the
 * element codec of repeated fields.
 */
abstract class PBPrimitiveField<T> extends PBField<T> {
    T value;

    PBPrimitiveField(T value) {
        this.value = value;
    }

    abstract int wireType();

    abstract T readValue(PBWire.Reader in) throws InvalidProtocolBufferMicroException;

    abstract void writeValue(ByteArrayOutputStream out, T v);

    void setValue(T v) {
        value = v;
        has = true;
    }

    @Override
    void writeTo(ByteArrayOutputStream out, int fieldNumber) {
        if (has) {
            PBWire.writeTag(out, fieldNumber, wireType());
            writeValue(out, value);
        }
    }

    @Override
    void readFrom(PBWire.Reader in, int wireType) throws InvalidProtocolBufferMicroException {
        if (wireType != wireType()) {
            in.skip(wireType);
            return;
        }
        setValue(readValue(in));
    }

    @Override
    void copyFrom(PBField<T> other) {
        value = ((PBPrimitiveField<T>) other).value;
        has = other.has;
    }
}
