/*
 * Tracks the device's network state and the offset between local and server clocks for the net
 * core. checkConnInfo asks ConnectivityManager for the active network, compares it with the
 * last-seen network and Wi-Fi info held in static fields (via isNetworkChange), and calls
 * NetCore.getCore().onNetworkChange() when the connection changes. For the clock, checkRecordTime
 * decides when a check is due, checkServerTime rate-limits and sends a Client.CorrectTime request,
 * and handleGetServerTimeResp stores the resulting offset in
 * NetConnInfoCenter.servetTimeSecondInterv and SharedPreferences. setMsfCore restores the stored
 * offset and compare time from those preferences.
 */
package com.tencent.qcloud.netcore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.core.NetStore;
import com.tencent.qcloud.netcore.manager.ConfigManager;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.sdk.NetSdkUtils;

public class NetConnInfoCenterImpl {

    static public NetCore core;

    /**
     * Starts true, so if the first checkConnInfo finds an active network that is not CONNECTED, it
     * still fires onNetworkChange.
     */
    static public boolean lastConnected = true;
    static public WifiInfo lastWifiInfo = null;
    static public NetworkInfo lastActiveNetworkInfo = null;
    static public final String KEY_RECORD_SERVER_TIME = "recordSysTimeKey";
    private static final String serverTimeDiffKey = "servetTimeDiff";
    private static final String lastCompareTimeKey = "lastCompareTimeKey";
    /**
     * An elapsedRealtime value in ms, saved under lastCompareTimeKey; 0 means none has been
     * recorded yet.
     */
    static private long lastCompareTime = 0;
    public static String TAG = "MSF.C.NetConnInfo";
    /**
     * These three instance fields hold checkServerTime's rate-limit state: the window start, the
     * sends counted in it and the last send, all as elapsedRealtime ms.
     */
    private long firstGetServerTime = 0;
    private int sendGetServerTimeMsgCount = 0;
    private long lastGetServerTime = 0;
    /**
     * Wall-clock ms of the last server-time check, also kept in the native config store; -1 means
     * it has not been loaded or set yet.
     */
    private static long lastCheckTime = -1;
    /**
     * Holds TelephonyManager's network type when there is no active network, or the active
     * non-Wi-Fi network's subtype.
     */
    private static int mobileNetworkType = 0;

    /**
     * Missing preference keys read as 0, so on first run the offset is zero and checkRecordTime
     * takes its first-call path.
     */
    static void setMsfCore(NetCore newcore) {
        core = newcore;
        SharedPreferences sp = core.mContext.getSharedPreferences(TAG, 0);
        NetConnInfoCenter.servetTimeSecondInterv = sp.getLong(serverTimeDiffKey, 0);
        lastCompareTime = sp.getLong(lastCompareTimeKey, 0);
    }

    public static int getMobileNetworkType() {
        return mobileNetworkType;
    }

    /**
     * Reads only the cached state, so the answer is only as fresh as the last checkConnInfo call.
     */
    public static boolean isWifiConn() {
        return lastConnected && lastActiveNetworkInfo != null &&
                lastActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConn() {
        return lastConnected && lastActiveNetworkInfo != null &&
                lastActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    static public boolean isWifiNetwork() {
        return lastConnected && lastActiveNetworkInfo != null &&
                lastActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }


    public void checkConnInfo(Context context) {

        ConnectivityManager conn = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetInfo = null;
        // A failing lookup is treated the same as having no active network.
        try {
            activeNetInfo = conn.getActiveNetworkInfo();

        } catch (Exception ex2) {
            QLog.e(TAG, "getActiveNetworkInfo failed.");
            activeNetInfo = null;

        }
        if (activeNetInfo == null) {

            // A change is reported only if a network was known and marked connected, so repeated
            // checks with no network fire it at most once.
            if (lastActiveNetworkInfo != null) {
                if (lastConnected == true) {
                    QLog.i(TAG, "activeNetInfo == null");
                    NetCore.getCore().onNetworkChange();
                }
            }
            lastActiveNetworkInfo = null;
            lastWifiInfo = null;
            lastConnected = false;


            // The cellular type is read even with no active network, and a failure only logs and
            // keeps the old value.
            try {
                TelephonyManager tm =
                        (TelephonyManager) NetCore.getCore().mContext.getSystemService(Context.TELEPHONY_SERVICE);
                mobileNetworkType = tm.getNetworkType();
            } catch (Exception e) {
                QLog.e(TAG, "read mobile network type error: " + e);
            }

        } else if (activeNetInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {

            // Clearing the cached info here means the next CONNECTED network always counts as a
            // change in isNetworkChange.
            if (lastConnected == true) {
                lastActiveNetworkInfo = null;
                lastWifiInfo = null;
                QLog.i(TAG, "activeNetInfo state: not connected");
                NetCore.getCore().onNetworkChange();
            }
            lastConnected = false;


        } else {
            // Only a fully CONNECTED network reaches this branch; isNetworkChange also updates the
            // cached network and Wi-Fi info.
            if (isNetworkChange(context, activeNetInfo)) {

                NetCore.getCore().onNetworkChange();

            }
            lastConnected = true;
        }


    }

    /**
     * Wi-Fi counts as unchanged only when the BSSID, SSID and networkId all match and none of them
     * is null. For example, going from mobile to Wi-Fi finds lastWifiInfo null and reports a
     * change. The early return for the same Wi-Fi leaves lastActiveNetworkInfo as it was.
     */
    public boolean isNetworkChange(Context context, NetworkInfo activeNetworkInfo) {
        boolean result = false;
        if ((activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo newWifiInfo = wifi.getConnectionInfo();
            if (newWifiInfo != null && lastWifiInfo != null && lastWifiInfo.getBSSID() != null && newWifiInfo.getBSSID() != null &&
                    lastWifiInfo.getBSSID().equals(newWifiInfo.getBSSID()) && lastWifiInfo.getSSID() != null && newWifiInfo.getSSID() != null
                    && lastWifiInfo.getSSID().equals(newWifiInfo.getSSID()) && lastWifiInfo.getNetworkId() == newWifiInfo.getNetworkId()) {
                QLog.e(TAG, "Same Wifi, do not NetworkChanged");
                return false;
            } else {
                QLog.i(TAG, "activeNetInfo state wifi changed");
                lastWifiInfo = newWifiInfo;
                result = true;
            }

        } else {

            // Off Wi-Fi the last Wi-Fi is forgotten, so coming back to it counts as a change.
            lastWifiInfo = null;
            mobileNetworkType = activeNetworkInfo.getSubtype();

            // A mobile network counts as the same when its type and subtype match and its extra
            // info is equal, or is null on both sides. If only one side has extra info, it counts
            // as a change.
            if (lastActiveNetworkInfo != null && lastActiveNetworkInfo.getExtraInfo() != null &&
                    activeNetworkInfo.getExtraInfo() != null && lastActiveNetworkInfo.getExtraInfo().equals(activeNetworkInfo.getExtraInfo())
                    && lastActiveNetworkInfo.getSubtype() == activeNetworkInfo.getSubtype()
                    && lastActiveNetworkInfo.getType() == activeNetworkInfo.getType()) {
                return false;
            } else if (lastActiveNetworkInfo != null && lastActiveNetworkInfo.getExtraInfo() == null &&
                    activeNetworkInfo.getExtraInfo() == null && lastActiveNetworkInfo.getSubtype() == activeNetworkInfo.getSubtype()
                    && lastActiveNetworkInfo.getType() == activeNetworkInfo.getType()) {
                QLog.e(TAG, "Same Network, do not NetworkChanged");
                return false;
            } else {
                QLog.i(TAG, "activeNetInfo state mobile changed");
                result = true;
            }

        }
        // Reached only when a change was found, so the cached info always describes the network
        // last reported as new.
        lastActiveNetworkInfo = activeNetworkInfo;
        return result;
    }

    public void handleGetServerTimeResp(long serverTimeSeconds) {
        if (QLog.isDevelopLevel()) {
            QLog.e(TAG, android.util.Log.INFO, "handleGetServerTimeResp servertime is " + serverTimeSeconds);
        }
        // The offset is in whole seconds: a server time of 1000 with a local time of 990 s gives
        // +10.
        NetConnInfoCenter.servetTimeSecondInterv = (serverTimeSeconds - (System.currentTimeMillis() / 1000));
        {
            SharedPreferences sp = NetCore.getCore().mContext.getSharedPreferences(TAG, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(serverTimeDiffKey, NetConnInfoCenter.servetTimeSecondInterv);
            // This also saves the compare time that checkRecordTime last kept only in memory.
            editor.putLong(lastCompareTimeKey, lastCompareTime);
            editor.commit();
        }
        if (QLog.isColorLevel()) {
            QLog.d(TAG, android.util.Log.VERBOSE, "set serverTime is " + NetSdkUtils.timeFormatter.format(System.currentTimeMillis() +
                    NetConnInfoCenter.servetTimeSecondInterv * 1000));
        }

    }

    private void sendNewCheckServerTime() {
        ToServiceMsg msg = new ToServiceMsg("", "0", "Client.CorrectTime");
        msg.setMsfCommand(NetCommand.getServerTime);
        msg.setAppId(NetCore.getCore().mLongLinkMsgManager.getLastAppid());
        // The request times out after 10 s, and its sequence number comes from NetCore.getNextSeq.
        msg.setTimeout(10 * 1000L);
        msg.setRequestSsoSeq(NetCore.getNextSeq());
        msg.addAttribute("__base_tag_isAppMsg", true);
        msg.putWupBuffer(NetSdkUtils.convertInt2Bytes(4));
        NetCore.getCore().sendSsoMsg(msg);
    }

    public void checkServerTime() {
        long time = SystemClock.elapsedRealtime();
        // A send within the configured interval since the last one is skipped. A negative
        // difference, as after lastGetServerTime is reset, does not block.
        if (time - lastGetServerTime > 0 && time - lastGetServerTime <= ConfigManager.getCheckServerTimeInterval()) {
            QLog.d(TAG, android.util.Log.VERBOSE, "quit to checkTimeMsg too frequency.");
            return;
        }
        // at most 10 requests per 10-minute window
        if (sendGetServerTimeMsgCount < 10) {
            // On the very first call the count goes to 1 and the window reset below sets it back
            // to 0, so up to ten more sends can follow in that first window.
            sendNewCheckServerTime();
            sendGetServerTimeMsgCount++;
            lastGetServerTime = time;
        } else {
            QLog.d(TAG, android.util.Log.VERBOSE, "also send checkTimeMsg " + sendGetServerTimeMsgCount);
        }
        long ctime = System.currentTimeMillis();
        // A window is 600000 ms (10 minutes) of elapsedRealtime, and it is reset after the send
        // decision, not before it.
        if (firstGetServerTime == 0 || (time - firstGetServerTime) > 600000L) {
            firstGetServerTime = time;
            sendGetServerTimeMsgCount = 0;
        }
        // The check time is recorded and stored even when the count limit blocked the send, which
        // delays checkRecordTime's next trigger.
        lastCheckTime = ctime;
        if (NetStore.getNativeConfigStore() != null) {
            NetStore.getNativeConfigStore().n_setConfig(KEY_RECORD_SERVER_TIME, String.valueOf(ctime));

        }

    }

    public void checkRecordTime() {
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();

            // The first call only records and persists the compare time and returns, and so does
            // a call that finds a stored time ahead of the clock (saved before a reboot). Later
            // calls go on only after the compare interval has passed, and the new value is kept in
            // memory until handleGetServerTimeResp saves it.
            if (0 != lastCompareTime && elapsedRealtime > lastCompareTime + ConfigManager.getCheckServerTimeCompareInterval()) {
                lastCompareTime = elapsedRealtime;
            } else {
                if (0 == lastCompareTime || lastCompareTime > elapsedRealtime) {
                    lastCompareTime = elapsedRealtime;
                    SharedPreferences sp = NetCore.getCore().mContext.getSharedPreferences(TAG, 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(lastCompareTimeKey, lastCompareTime);
                    editor.commit();
                }
                return;
            }

            // When memory has no value, it is restored from the native config store; if parsing
            // fails, it stays -1 and the next step treats it as unset.
            if (-1 == lastCheckTime && NetStore.getNativeConfigStore() != null) {
                String lastCheckTimeString = NetStore.getNativeConfigStore().getConfig(KEY_RECORD_SERVER_TIME);
                if (lastCheckTimeString != null) {
                    try {
                        lastCheckTime = Long.parseLong(lastCheckTimeString);
                    } catch (Exception ex1) {
                        QLog.e(TAG, android.util.Log.VERBOSE, "get lastCheckTime catch Exception " + ex1);
                    }

                }

            }
            long newTime = System.currentTimeMillis();
            // With no earlier check recorded, this call just stores the current time, and the
            // check waits for a later call.
            if (-1 == lastCheckTime) {

                lastCheckTime = newTime;
                if (NetStore.getNativeConfigStore() != null) {
                    NetStore.getNativeConfigStore().n_setConfig(KEY_RECORD_SERVER_TIME, String.valueOf(lastCheckTime));
                }
                return;
            } else {

                // The check fires after the update interval plus a random share of the extra
                // interval. For example, with 60 and 10 minutes, a check is due 60 to 70 minutes
                // after the last one.
                if (newTime > lastCheckTime + ConfigManager.getCheckUpdateServerTimeInterval() +
                        Math.random() * ConfigManager.getCheckUpdataServerTimeExtraInterval()) {
                    checkServerTime();
                }
                return;
            }
        } catch (Exception e1) {
            // Any failure, including a missing core or context, is only logged, and the method
            // returns.
            QLog.e(TAG, android.util.Log.VERBOSE, "checkRecordTime catch Exception " + e1);
        }

    }

}
