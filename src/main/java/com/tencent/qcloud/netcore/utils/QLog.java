package com.tencent.qcloud.netcore.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log of the network layers: logcat, plus a file once init has run. The output level uses the
 * TIMLogLevel scale (1 off, 2 error, 3 warn, 4 info, 5 debug). The int taken by some methods is
 * the report level of the line (1 user, 2 color user, 4 developer), which only tags it in the file.
 */
public class QLog {
    public static String sBuildNumber = "";
    private static volatile int outputLevel = 4;
    private static LogToFileHelper fileHelper;

    public static synchronized void init(Context context, String logPath) {
        if (fileHelper == null) {
            fileHelper = new LogToFileHelper();
            fileHelper.init(context, "qal", logPath);
        }
    }

    public static void setOutputLevel(int level) {
        outputLevel = level;
    }

    public static boolean isColorLevel() {
        return outputLevel >= 4;
    }

    public static boolean isDevelopLevel() {
        return outputLevel >= 5;
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, 2, 1, tag, msg, null);
    }

    public static void e(String tag, int level, String msg) {
        log(Log.ERROR, 2, level, tag, msg, null);
    }

    public static void e(String tag, int level, String msg, Throwable tr) {
        log(Log.ERROR, 2, level, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, 3, 1, tag, msg, null);
    }

    public static void w(String tag, int level, String msg) {
        log(Log.WARN, 3, level, tag, msg, null);
    }

    public static void w(String tag, int level, String msg, Throwable tr) {
        log(Log.WARN, 3, level, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, 4, 1, tag, msg, null);
    }

    public static void i(String tag, int level, String msg) {
        log(Log.INFO, 4, level, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, 5, 4, tag, msg, null);
    }

    public static void d(String tag, int level, String msg) {
        log(Log.DEBUG, 5, level, tag, msg, null);
    }

    private static void log(int priority, int outLevel, int reportLevel, String tag, String msg, Throwable tr) {
        if (outputLevel < outLevel) {
            return;
        }
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
        LogToFileHelper helper = fileHelper;
        if (helper != null) {
            helper.addLogItem(helper.getReportLevel(reportLevel), tag + "|" + msg, tr);
        }
    }
}
