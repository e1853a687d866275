/*
 * Public log level enum that maps each level, by its text label, to the internal LogLevel and to a
 * number from 1 for OFF to 5 for DEBUG.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.log.LogLevel;

public enum TIMLogLevel {
    OFF("OFF"),
    ERROR("ERROR"),
    WARN("WARN"),
    INFO("INFO"),
    DEBUG("DEBUG");

    private String descr = "INFO";

    TIMLogLevel(String descr) {
        this.descr = descr;
    }

    public LogLevel convert() {
        // Matches on label text; if no LogLevel has the same label, the result is DEBUG.
        LogLevel retLevel = LogLevel.DEBUG;
        for (LogLevel level : LogLevel.values()) {
            if (level.getDescr().equals(descr)) {
                retLevel = level;
                break;
            }
        }
        return retLevel;
    }

    public int getIntLevel() {
        int ret = 4;
        if (descr.equals("OFF")) {
            ret = 1;
        } else if (descr.equals("ERROR")) {
            ret = 2;
        } else if (descr.equals("WARN")) {
            ret = 3;
        } else if (descr.equals("INFO")) {
            ret = 4;
        } else if (descr.equals("DEBUG")) {
            ret = 5;
        }

        return ret;
    }
}
