package com.tencent.imsdk.utils;

import com.tencent.imsdk.log.QLog;

/**
 * Crash logging: an uncaught exception on any thread is written to the IM log with the user who
 * was logged in, then handed on to the handler that was there before. No crash service is
 * contacted.
 */
public class BuglyUtils {
    private static final String TAG = BuglyUtils.class.getSimpleName();
    private static final BuglyUtils instance = new BuglyUtils();
    private volatile String identifier = "";
    private boolean installed;

    public static BuglyUtils getInstance() {
        return instance;
    }

    public synchronized void init(String identifier) {
        this.identifier = identifier;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                QLog.e(TAG, "crash in " + thread.getName() + ", user: " + BuglyUtils.this.identifier
                        + "\n" + QLog.getStackTraceString(e));
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
