/*
 * Holds the QAL layer's process-wide state in one singleton: the connection and user-status
 * listeners, and push and offline-push listeners looked up by command. The public session calls
 * (send, login, unbind, tiny id, A2) hand their work straight to CoreWrapper. The package-private
 * getters let that layer find the listeners when events arrive. setEnv has to come before init,
 * because init reads env once to choose the NetSource environment and pass it on to CoreWrapper.
 */
package com.tencent.qcloud.netwrapper.qal;

import android.content.Context;

import com.tencent.qcloud.netcore.core.NetSource;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenter;
import com.tencent.qcloud.netcore.utils.QLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the QAL layer: listeners, setup, and the per-user session calls, which CoreWrapper
 * carries out.
 */
public class QALSDKManager {
    /**
     * Built when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final QALSDKManager instance = new QALSDKManager();
    /** The app id QAL messages carry in their request head. */
    private static final int QAL_APP_ID = 88886666;

    /**
     * Volatile, so a read on another thread sees the listener set most recently.
     */
    private volatile QALConnListener connListener;
    private volatile QALUserStatusListener userStatusListener;
    /**
     * One listener per command: adding for a cmd that is already present replaces the old
     * listener. ConcurrentHashMap throws on a null cmd or listener.
     */
    private final Map<String, QALPushListener> pushListeners = new ConcurrentHashMap<>();
    private final Map<String, QALOfflinePushListener> offlinePushListeners = new ConcurrentHashMap<>();
    /**
     * Not volatile and 0 until setEnv. init reads it, so set it before init on the same thread.
     */
    private int env;

    public static QALSDKManager getInstance() {
        return instance;
    }

    public void setConnectionListener(QALConnListener listener) {
        connListener = listener;
    }

    public void setUserStatusListener(QALUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addPushListener(String cmd, QALPushListener listener) {
        pushListeners.put(cmd, listener);
    }

    public void setOffLinePushListener(String cmd, QALOfflinePushListener listener) {
        offlinePushListeners.put(cmd, listener);
    }

    /**
     * Only the first call starts the network side; with serviceEnabled it runs in QalService. The
     * environment set before this call chooses the server.
     */
    public void init(Context context, int sdkAppId, boolean serviceEnabled, String logPath) {
        QLog.init(context, logPath);
        // Only env 1 without the separate service is applied to NetSource here. With the service,
        // or for any other env, the value reaches only CoreWrapper.
        if (env == 1 && !serviceEnabled) {
            NetSource.useEnv(env);
        }
        CoreWrapper.instance().init(context, sdkAppId, serviceEnabled, env);
    }

    public void setOutputLogLevel(int level) {
        QLog.setOutputLevel(level);
    }

    public void sendMsg(String identifier, String cmd, byte[] data, long timeout, QALValueCallBack cb) {
        CoreWrapper.instance().sendMsg(identifier, cmd, data, timeout, cb);
    }

    public void login(String identifier, String userSig, QALCallBack cb) {
        CoreWrapper.instance().login(identifier, userSig, cb);
    }

    public void unBindID(String identifier, QALCallBack cb) {
        CoreWrapper.instance().unBindID(identifier, cb);
    }

    /**
     * Returns the value last set, whether or not init has already used it.
     */
    public int getServerEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public long getTinyId(String identifier) {
        return CoreWrapper.instance().getTinyId(identifier);
    }

    public byte[] getA2(String identifier) {
        return CoreWrapper.instance().getA2(identifier);
    }

    public int getQalAppId() {
        return QAL_APP_ID;
    }

    /**
     * Server clock minus local clock, in seconds.
     */
    public long getServetTimeSecondInterv() {
        return NetConnInfoCenter.servetTimeSecondInterv;
    }

    QALConnListener getConnListener() {
        return connListener;
    }

    QALUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    /**
     * Returns null when no listener is registered for cmd.
     */
    QALPushListener getPushListener(String cmd) {
        return pushListeners.get(cmd);
    }

    QALOfflinePushListener getOfflinePushListener(String cmd) {
        return offlinePushListeners.get(cmd);
    }
}
