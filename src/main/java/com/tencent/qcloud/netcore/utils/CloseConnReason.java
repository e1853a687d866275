/*
 * Plain set of constants, one per connection-close reason, with no fields or behavior.
 */
package com.tencent.qcloud.netcore.utils;

public enum CloseConnReason {
    readError,
    writeError,
    continueWaitRspTimeout,
    closeByNetDetectFailed,
    invalidData,
    connFull,
    closeByNetworkChanged
}
