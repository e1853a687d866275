package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMMessage;

public interface IMMsgDupChecker {
    /**
     * Records the message and tells whether it was seen before.
     */
    boolean checkDup(TIMMessage msg);
}
