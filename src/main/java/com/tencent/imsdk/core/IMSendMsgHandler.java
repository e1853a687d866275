package com.tencent.imsdk.core;

import java.util.concurrent.CountDownLatch;

public abstract class IMSendMsgHandler implements Runnable {

    protected IMMsgProcessor.SendMsgInfo mSendMsgInfo;
    protected CountDownLatch mDoneSignal;

    /**
     * Must be called before run(), which reads both fields.
     */
    public void init(IMMsgProcessor.SendMsgInfo sendMsgInfo, CountDownLatch doneSignal) {
        this.mSendMsgInfo = sendMsgInfo;
        this.mDoneSignal = doneSignal;
    }
}
