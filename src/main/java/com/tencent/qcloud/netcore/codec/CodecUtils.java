/*
 * Copies bytes between ByteBuffers by absolute index, leaving buffer positions untouched.
 * copyByteBuffer copies the src range [off, tail) to the start of dst; it logs and returns without
 * copying when the range is reversed or dst's backing array is too short.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;

public class CodecUtils {
    private static final String TAG = "CodecUtils";

    public static void getBytesFromByteBuffer(ByteBuffer byteBuffer, int off, byte[] dstbytes, int len) {
        for (int i = 0; i < len; i++) {
            dstbytes[i] = byteBuffer.get(off + i);
        }
    }

    public static void copyByteBuffer(ByteBuffer src, ByteBuffer dst, int off, int tail) {
        if (tail < off) {
            QLog.e(TAG, "copyByteBuffer failed.");
            return;
        }
        if (dst.array().length < (tail - off)) {
            QLog.e(TAG, "copyByteBuffer failed.");
            return;
        }
        for (int i = off; i < tail; i++) {
            dst.put(i - off, src.get(i));
        }
    }
}
