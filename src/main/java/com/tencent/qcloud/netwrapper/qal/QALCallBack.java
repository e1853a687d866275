/*
 * Reports how a QAL call without a returned value ended: an error code and description, or
 * success.
 */
package com.tencent.qcloud.netwrapper.qal;

public interface QALCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
