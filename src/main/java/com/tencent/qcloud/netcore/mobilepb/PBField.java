/*
 * Base of every message field: it keeps the has flag and declares the writeTo, readFrom and
 * copyFrom steps that each concrete field implements. The static init methods build the concrete
 * fields that message classes declare, as the openpb messages do with initUInt32(0) or
 * initBytes(ByteStringMicro.EMPTY).
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

/**
 * One field of a protobuf message. has() tells whether the field is set; only set fields are
 * written.
 */
public abstract class PBField<T> {
    /**
     * Package-private so field code in this package can set it directly, as
     * PBPrimitiveField.setValue does when a value is stored or read.
     */
    boolean has;

    public boolean has() {
        return has;
    }

    public void setHasFlag(boolean hasFlag) {
        has = hasFlag;
    }

    /**
     * A scalar writes nothing while unset; repeated fields write one tag per element.
     */
    abstract void writeTo(ByteArrayOutputStream out, int fieldNumber);

    abstract void readFrom(PBWire.Reader in, int wireType) throws InvalidProtocolBufferMicroException;

    abstract void copyFrom(PBField<T> other);

    public static PBUInt32Field initUInt32(int value) {
        return new PBUInt32Field(value);
    }

    public static PBUInt64Field initUInt64(long value) {
        return new PBUInt64Field(value);
    }

    public static PBInt32Field initInt32(int value) {
        return new PBInt32Field(value);
    }

    public static PBEnumField initEnum(int value) {
        return new PBEnumField(value);
    }

    public static PBBoolField initBool(boolean value) {
        return new PBBoolField(value);
    }

    public static PBStringField initString(String value) {
        return new PBStringField(value);
    }

    public static PBBytesField initBytes(ByteStringMicro value) {
        return new PBBytesField(value);
    }

    public static <T> PBRepeatField<T> initRepeat(PBField<T> helper) {
        // The cast requires helper to be a PBPrimitiveField; any other PBField fails here with
        // ClassCastException.
        return new PBRepeatField<T>((PBPrimitiveField<T>) helper);
    }

    public static <T extends MessageMicro<T>> PBRepeatMessageField<T> initRepeatMessage(Class<T> cls) {
        return new PBRepeatMessageField<T>(cls);
    }
}
