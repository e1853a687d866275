package com.tencent.qcloud.netcore.manager;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenter;

/**
 * Timing settings of the SSO link, all in milliseconds.
 */
public class ConfigManager {
    private long lastConfigCheck;

    public static long getHeartBeatTimeInterval() {
        return 3 * 60 * 1000L;
    }

    public static long getHeartBeatTimeout() {
        return 10 * 1000L;
    }

    public static long getConnFailedTimeInterval() {
        return 10 * 1000L;
    }

    public static long getConnUnreachableTimeInterval() {
        return 60 * 1000L;
    }

    /**
     * The least time between two server time requests.
     */
    public static long getCheckServerTimeInterval() {
        return 60 * 1000L;
    }

    public static long getCheckServerTimeCompareInterval() {
        return 10 * 60 * 1000L;
    }

    public static long getCheckUpdateServerTimeInterval() {
        return 60 * 60 * 1000L;
    }

    public static long getCheckUpdataServerTimeExtraInterval() {
        return 10 * 60 * 1000L;
    }

    /**
     * Runs before each send: at most once a minute it lets the clock check decide whether the
     * server time is due for a refresh.
     */
    public synchronized void checkSsoAndConfig(ToServiceMsg msg, long now) {
        if (now - lastConfigCheck < 60 * 1000L) {
            return;
        }
        lastConfigCheck = now;
        NetConnInfoCenter.impl.checkRecordTime();
    }
}
