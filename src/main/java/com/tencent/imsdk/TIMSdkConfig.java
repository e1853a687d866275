/*
 * Settings for SDK initialisation. The app ID is fixed at construction, and every other value has
 * a setter that returns this so calls chain. Defaults are INFO logging, service mode off and no
 * connection listener.
 */
package com.tencent.imsdk;

/**
 * SDK 初始化参数
 */
public class TIMSdkConfig {
    /**
     * The constructor requires this value, and it has no setter.
     */
    private final int sdkAppId;
    private String accoutType = "";
    private TIMLogLevel logLevel = TIMLogLevel.INFO;
    private String logPath = "";
    private boolean serviceEnabled = false;
    /**
     * Stays null until setConnectionListener is called.
     */
    private TIMConnListener connListener;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    public String getAccoutType() {
        return accoutType;
    }

    public TIMSdkConfig setAccoutType(String accoutType) {
        this.accoutType = accoutType;
        return this;
    }

    public TIMLogLevel getLogLevel() {
        return logLevel;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * 日志目录，为空时使用默认目录
     */
    public String getLogPath() {
        return logPath;
    }

    public TIMSdkConfig setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    /**
     * 是否在独立的 QalService 中运行网络层
     */
    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    /**
     * This is the service-mode setter, and passing false turns the mode back off.
     */
    public TIMSdkConfig enableServiceMode(boolean enabled) {
        serviceEnabled = enabled;
        return this;
    }

    public TIMConnListener getConnectionListener() {
        return connListener;
    }

    public TIMSdkConfig setConnectionListener(TIMConnListener listener) {
        connListener = listener;
        return this;
    }

    /**
     * Covers every field except the connection listener.
     */
    @Override
    public String toString() {
        return "TIMSdkConfig{sdkAppId=" + sdkAppId + ", accoutType=" + accoutType + ", logLevel=" + logLevel
                + ", logPath=" + logPath + ", serviceEnabled=" + serviceEnabled + "}";
    }
}
