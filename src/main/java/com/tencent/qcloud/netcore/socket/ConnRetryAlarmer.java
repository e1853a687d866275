/*
 * Schedules one reusable reconnect task on its own handler thread, so reconnect attempts run off
 * the caller's thread. init creates the thread, handler and task, and must run before the other
 * methods, which use the handler without a null check. updateConnRetry removes any pending run and
 * posts the task again after the given delay, so repeated calls leave at most one attempt queued.
 * cancelConnRetry only removes it. When the task fires it calls the socket engine's runConnection.
 */
package com.tencent.qcloud.netcore.socket;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.utils.QLog;

public class ConnRetryAlarmer
{
    private NetCore mNetCore;

    private volatile Handler mConnRetryHandler;
    private volatile Runnable mCurrentConnRunnable;

    public ConnRetryAlarmer(NetCore netCore)
    {
        mNetCore = netCore;
    }

    public void init()
    {
        HandlerThread handlerThread = new HandlerThread("ConnFailedChecker", 5);
        handlerThread.start();
        mConnRetryHandler = new Handler(handlerThread.getLooper());
        mCurrentConnRunnable = new ConnRetry();
    }

    public synchronized void updateConnRetry(long delayTime)
    {
        if (mCurrentConnRunnable != null) {
            mConnRetryHandler.removeCallbacks(mCurrentConnRunnable);
        }
        mConnRetryHandler.postDelayed(mCurrentConnRunnable, delayTime);
    }

    public synchronized void cancelConnRetry()
    {
        if (mCurrentConnRunnable != null) {
            mConnRetryHandler.removeCallbacks(mCurrentConnRunnable);
        }
    }

    private class ConnRetry implements Runnable
    {

        @Override
        public void run()
        {
            QLog.i("Debug", "ConnRetry begin");
            mNetCore.mLongLinkMsgManager.getSocketEngine().runConnection();
        }
    }
}
