/*
 * String field sent as length-delimited UTF-8. set turns null into "", so writeValue never meets
 * null. readValue decodes as UTF-8, so malformed bytes become replacement characters rather than
 * an error.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class PBStringField extends PBPrimitiveField<String> {
    /**
     * Shared element codec handed to PBField.initRepeat for repeated string fields.
     */
    public static final PBStringField __repeatHelper__ = new PBStringField("");

    PBStringField(String value) {
        super(value);
    }

    public String get() {
        return value;
    }

    /**
     * null is stored as the empty value.
     */
    public void set(String v) {
        setValue(v == null ? "" : v);
    }

    @Override
    int wireType() {
        return PBWire.LENGTH_DELIMITED;
    }

    @Override
    String readValue(PBWire.Reader in) throws InvalidProtocolBufferMicroException {
        return new String(in.readBytes(), StandardCharsets.UTF_8);
    }

    @Override
    void writeValue(ByteArrayOutputStream out, String v) {
        PBWire.writeBytes(out, v.getBytes(StandardCharsets.UTF_8));
    }
}
