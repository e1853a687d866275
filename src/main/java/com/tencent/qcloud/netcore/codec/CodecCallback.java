/*
 * Receives decode outcomes: a parsed response, or a code and size for invalid data.
 */
package com.tencent.qcloud.netcore.codec;

public interface CodecCallback {
    void onInvalidData(int code, int size);

    void onResponse(int code, FromServiceMsg msg, int size);
}
