/*
 * Sends each log call to Android logcat and, depending on the stored level, to QLogImpl's file
 * queue. init sets the level and then starts file logging through QLogImpl.init. Each level method
 * always writes to logcat and queues a file line only when the stored level's ordinal is at least
 * the threshold for that call.
 */
package com.tencent.imsdk.log;

import android.content.Context;
import android.util.Log;

public class QLog {
    
    /**
     * Every logging method reads this on each call without synchronization.
     */
    private static LogLevel level = LogLevel.INFO;
    
    public static String[] getStringValues() {
    	 // Returns the LogLevel constants' names in declaration order.
    	 LogLevel[] logLvList = LogLevel.values();
         String[] res = new String[logLvList.length];
         for (int i = 0; i < logLvList.length; i++) {
             res[i] = logLvList[i].toString();
         }
         return res;
    }
    
    public static void init(Context context, LogLevel lv, String pathDir){
    	level = lv;
    	QLogImpl.init(context, pathDir);
    }
    
    public static String getStackTraceString(Throwable tr){
    	return Log.getStackTraceString(tr);
    }

    /**
     * 设置日志输出级别
     * @param lv 日志输出级别
     */
    public static void setLogLevel(LogLevel lv) {
        level = lv;
        // The change is itself logged through w, so it reaches the file only if the new level's
        // ordinal is at least WARN's.
        w("Log", "change log level: " + lv);
    }
    
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        // v uses the INFO threshold, the same one as i.
        if (level.ordinal() >= LogLevel.INFO.ordinal()) {
        	QLogImpl.writeLog("V", tag, msg, null);
        }
    }
    
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        if (level.ordinal() >= LogLevel.INFO.ordinal()) {
        	QLogImpl.writeLog("I", tag, msg, null);
        }
    }
    
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        if (level.ordinal() >= LogLevel.DEBUG.ordinal()) {
            QLogImpl.writeLog("D", tag, msg, null);
        }
    }
    
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        if (level.ordinal() >= LogLevel.WARN.ordinal()) {
            QLogImpl.writeLog("W", tag, msg, null);
        }
    }
    
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        if (level.ordinal() >= LogLevel.ERROR.ordinal()) {
        	QLogImpl.writeLog("E", tag, msg, null);
        }
    }
    
    public static void writeException(String tag,String msg,Exception e){
    	// Queued with tag "C" whatever the level, and not sent to logcat; QLogImpl replaces the
    	// usual line format with the message and stack trace.
    	QLogImpl.writeLog("C",tag, msg, e);
    }
    
}
