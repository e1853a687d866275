/*
 * Implements the protobuf wire encoding used by the field classes. The static writers append
 * varints, tags and length-prefixed bytes to a ByteArrayOutputStream; Reader walks a byte range
 * with a cursor, decodes the same forms and skips whole fields by wire type. Each field calls the
 * writers from writeTo and the Reader from readFrom.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;

/**
 * Standard protobuf wire format: varints, tags (field number << 3 | wire type) and
 * length-delimited values.
 */
final class PBWire {
    /**
     * Wire-type numbers; a tag keeps them in its low three bits.
     */
    static final int VARINT = 0;
    static final int FIXED64 = 1;
    static final int LENGTH_DELIMITED = 2;
    static final int FIXED32 = 5;

    private PBWire() {
    }

    static void writeVarint(ByteArrayOutputStream out, long value) {
        // Writes seven bits per byte, low bits first, and sets 0x80 on every byte except the last.
        // The unsigned shift makes a negative value end after ten bytes. For example, 300 becomes
        // 0xAC 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    static void writeTag(ByteArrayOutputStream out, int fieldNumber, int wireType) {
        // For example, field 3 with wire type 2 gives (3 << 3) | 2 = 26, the tag that sdk_init
        // uses for userid.
        writeVarint(out, (fieldNumber << 3) | wireType);
    }

    static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Reads from a byte range; every read past the end throws.
     */
    static final class Reader {
        /**
         * A Reader reads only from pos up to, but not including, limit; a packed field gets its
         * own sub-reader over its own range.
         */
        private final byte[] buf;
        private int pos;
        private final int limit;

        Reader(byte[] buf, int pos, int limit) {
            this.buf = buf;
            this.pos = pos;
            this.limit = limit;
        }

        boolean atEnd() {
            return pos >= limit;
        }

        long readVarint() throws InvalidProtocolBufferMicroException {
            long result = 0;
            // Reads at most ten bytes, at shifts 0 through 63; if the tenth byte still has the
            // continuation bit set, the varint is malformed.
            for (int shift = 0; shift < 64; shift += 7) {
                byte b = readByte();
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new InvalidProtocolBufferMicroException("malformed varint");
        }

        byte[] readBytes() throws InvalidProtocolBufferMicroException {
            long len = readVarint();
            // The length is checked against the bytes left before any allocation. A huge length,
            // or a varint above Long.MAX_VALUE that comes back negative, therefore throws instead
            // of allocating or reading past limit.
            if (len < 0 || len > limit - pos) {
                throw new InvalidProtocolBufferMicroException("truncated length-delimited field");
            }
            byte[] out = new byte[(int) len];
            System.arraycopy(buf, pos, out, 0, out.length);
            pos += out.length;
            return out;
        }

        /**
         * Moves past the value of a field the caller does not handle; any wire type other than
         * these four throws.
         */
        void skip(int wireType) throws InvalidProtocolBufferMicroException {
            switch (wireType) {
                case VARINT:
                    readVarint();
                    break;
                case FIXED64:
                    skipBytes(8);
                    break;
                case LENGTH_DELIMITED:
                    readBytes();
                    break;
                case FIXED32:
                    skipBytes(4);
                    break;
                default:
                    throw new InvalidProtocolBufferMicroException("unsupported wire type " + wireType);
            }
        }

        private void skipBytes(int n) throws InvalidProtocolBufferMicroException {
            if (n > limit - pos) {
                throw new InvalidProtocolBufferMicroException("truncated message");
            }
            pos += n;
        }

        private byte readByte() throws InvalidProtocolBufferMicroException {
            if (pos >= limit) {
                throw new InvalidProtocolBufferMicroException("truncated message");
            }
            return buf[pos++];
        }
    }
}
