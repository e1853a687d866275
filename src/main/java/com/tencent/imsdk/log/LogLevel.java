package com.tencent.imsdk.log;

/**
 * Log levels in rising order of detail; QLog compares ordinals, so the order matters.
 */
public enum LogLevel {
    OFF("OFF", 1),
    ERROR("ERROR", 2),
    WARN("WARN", 3),
    INFO("INFO", 4),
    DEBUG("DEBUG", 5);

    private final String descr;
    private final int intLevel;

    LogLevel(String descr, int intLevel) {
        this.descr = descr;
        this.intLevel = intLevel;
    }

    public String getDescr() {
        return descr;
    }

    /**
     * The level on the network layer's scale.
     */
    public int getIntLevel() {
        return intLevel;
    }
}
