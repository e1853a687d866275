/*
 * Reports an outcome as an error code with text, or as result bytes.
 */
package com.tencent.qcloud.netwrapper.qal;

public interface QALValueCallBack {
    void onError(int code, String desc);

    void onSuccess(byte[] data);
}
