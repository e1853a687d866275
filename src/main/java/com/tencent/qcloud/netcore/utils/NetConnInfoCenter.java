/*
 * Forwards connectivity and Wi-Fi broadcasts to impl.checkConnInfo, and clock, date and time-zone
 * changes to impl.checkServerTime. init must run first; it hands the core to NetConnInfoCenterImpl
 * and marks the class ready. Until then broadcasts are logged and dropped, and server-time
 * responses are ignored.
 */
package com.tencent.qcloud.netcore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.tencent.qcloud.netcore.core.NetCore;

public class NetConnInfoCenter extends BroadcastReceiver
{
    public static long servetTimeSecondInterv;
    /**
     * Static and set only by init; it gates onReceive and handleGetServerTimeResp.
     */
    private static boolean isInited = false;

    public static NetConnInfoCenterImpl impl = new NetConnInfoCenterImpl();

    /**
     * Unlike the other entry points, this one skips the isInited check.
     */
    public static void checkConnInfo(Context context)
    {
        impl.checkConnInfo(context);
    }

    public static void init(NetCore core)
    {
        NetConnInfoCenterImpl.setMsfCore(core);
        isInited = true;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts can arrive before init has run, so they are logged and ignored.
        if (!isInited)
        {
            QLog.e(NetConnInfoCenterImpl.TAG, 2, "receive broadcast before inited");
            return;
        }
        if (intent == null)
        {
            QLog.e(NetConnInfoCenterImpl.TAG, 2, "receive broadcast intent == null return");
            return;
        }
        if (intent.getAction() == null)
        {
            QLog.e(NetConnInfoCenterImpl.TAG, 2, "receive broadcast intent.getAction == null return");
            return;
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            impl.checkConnInfo(context);
        }
        else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
        	impl.checkConnInfo(context);
        }
        else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
        {
        	impl.checkConnInfo(context);
        }
        else if ((intent.getAction().equals(Intent.ACTION_TIME_CHANGED))
                || (intent.getAction().equals(Intent.ACTION_DATE_CHANGED))
                || (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)))
        {
        	 impl.checkServerTime();
        }

    }

    public static void handleGetServerTimeResp(long serverTimeSeconds)
    {
        // Before init the response is discarded without a log line.
        if (!isInited)
        {
            return;
        }
        impl.handleGetServerTimeResp(serverTimeSeconds);
    }
}
