/*
 * Wraps a byte array that never changes after construction: every way in and out except the
 * package-private bytes() copies the array, and any empty input shares the EMPTY instance.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.nio.charset.StandardCharsets;

/**
 * Immutable byte string used for bytes fields.
 */
public final class ByteStringMicro {
    public static final ByteStringMicro EMPTY = new ByteStringMicro(new byte[0]);

    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * A null array gives EMPTY.
     */
    public static ByteStringMicro copyFrom(byte[] bytes) {
        // An empty array also gives EMPTY.
        if (bytes == null || bytes.length == 0) {
            return EMPTY;
        }
        return new ByteStringMicro(bytes.clone());
    }

    public static ByteStringMicro copyFromUtf8(String text) {
        return copyFrom(text.getBytes(StandardCharsets.UTF_8));
    }

    public String toStringUtf8() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    /**
     * Returns the internal array without copying it, so package callers must not change it.
     */
    byte[] bytes() {
        return bytes;
    }
}
