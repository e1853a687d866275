package com.tencent.qcloud.netwrapper.qal;

/**
 * Gets pushes for users who are logged in on this link but not bound.
 */
public interface QALOfflinePushListener {
    void onPushMsg(QALOffLineMsg msg);
}
