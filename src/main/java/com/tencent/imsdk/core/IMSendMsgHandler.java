package com.tencent.imsdk.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /**
     * Waits up to 30 seconds for the reply. Without one in that time, sets code 6012 with descr
     * and returns false.
     */
    protected boolean awaitReply(CountDownLatch signal, String descr) throws InterruptedException {
        if (signal.await(30, TimeUnit.SECONDS)) {
            return true;
        }
        mSendMsgInfo.code = 6012;
        mSendMsgInfo.descr = descr;
        return false;
    }
}
