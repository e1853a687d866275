/*
 * Receives pushes registered per command: the payload bytes for a user's identifier, or an error
 * code and description for that identifier.
 */
package com.tencent.qcloud.netwrapper.qal;

public interface QALPushListener {
    void onError(String identifier, int code, String desc);

    void onSuccess(String identifier, byte[] data);
}
