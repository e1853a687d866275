/*
 * Keeps the long link alive by sending a heartbeat after each quiet period, on a dedicated handler
 * thread that init must start first. updateHeartBeat removes any pending run, builds a fresh
 * heartbeat message into the single reusable runnable and posts it after the delay. When the
 * runnable fires it sends the message through NetCore and calls updateHeartBeat again with the
 * configured interval, so heartbeats repeat until cancelHeartBeat removes the pending post.
 */
package com.tencent.qcloud.netcore.socket;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.manager.ConfigManager;
import com.tencent.qcloud.netcore.sdk.NetCommand;

public class HeartBeatAlarmer
{
    static final String TAG = "MSF.C.LSocketEngine";

    private NetCore mNetCore;
    private volatile Handler mHBHandler;
    private volatile HeartBeatOnTimeRunnable mCurrentHBR;

    public HeartBeatAlarmer(NetCore netCore)
    {
        mNetCore = netCore;
    }

    public void init()
    {
        HandlerThread handlerThread = new HandlerThread("MsfCoreTimeoutChecker", 5);
        handlerThread.start();
        mHBHandler = new Handler(handlerThread.getLooper());
        mCurrentHBR = new HeartBeatOnTimeRunnable();
    }

    //更新心跳，在delayTime ms后再次发送心跳
    public synchronized void updateHeartBeat(long delayTime)
    {
        if (mCurrentHBR != null)
        {
            mHBHandler.removeCallbacks(mCurrentHBR);
        }

        ToServiceMsg alive = new ToServiceMsg("", "0", "Heartbeat.Alive");
        alive.setMsfCommand(NetCommand._msf_HeartbeatAlive);
        // A new SSO sequence number is taken on every reschedule, which is why the message is
        // rebuilt each time rather than kept.
        alive.setRequestSsoSeq(NetCore.getNextSeq());
        alive.setAppId(NetCore.getCore().getNetAppid());
        alive.putWupBuffer(new byte[] { 0, 0, 0, 4 });
        alive.setTimeout(ConfigManager.getHeartBeatTimeout());
        mCurrentHBR.setMsg(alive);
        mHBHandler.postDelayed(mCurrentHBR, delayTime);
    }

    //取消心跳
    public synchronized void cancelHeartBeat()
    {
        if (mCurrentHBR != null)
        {
            mHBHandler.removeCallbacks(mCurrentHBR);
        }
    }


    class HeartBeatOnTimeRunnable implements Runnable
    {
        ToServiceMsg mHeartBeatMsg;

        void setMsg(ToServiceMsg msg)
        {
            mHeartBeatMsg = msg;
        }

        @Override
        public void run()
        {
            if (null != mHeartBeatMsg)
            {
                mNetCore.sendSsoMsg(mHeartBeatMsg);
            }
            // The repost happens even when no message was set, so the cycle continues until
            // cancelHeartBeat removes the pending post.
            updateHeartBeat(ConfigManager.getHeartBeatTimeInterval());
        }
    }
}
