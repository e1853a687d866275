/*
 * Collects log lines in a bounded in-memory deque and writes them from one background thread into
 * hourly files under logBasePath plus mstrLogDir. init stores the paths and context, may switch
 * file logging off for lack of storage permission, and then runs acutualInitRunnable. That
 * runnable opens the current hour's file and starts the writer thread and a one-shot cleanup
 * thread that removes week-old files. If opening fails, it retries later through a main-looper
 * Handler. A cached timestamp string and the next-second and next-hour boundaries are shared
 * across threads, so each line is not re-formatted and the file rolls over on the hour.
 */
package com.tencent.qcloud.netcore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.netcore.sdk.NetSdkUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class LogToFileHelper
{
    /**
     * Default for UIN_REPORTLOG_LEVEL; 4 maps to the developer tag in getReportLevel and makes
     * isDEVELOPER true.
     */
    static protected int _DEFAULT_REPORTLOG_LEVEL = 4;
    private final String MEMTag = "appMemory";
    protected final static boolean isDebug = false;
    /**
     * Static, so when init clears it, file logging stops for every instance in the process;
     * addLogItem, writeLogToFile and the init runnable all check it.
     */
    protected static boolean isLogToFile = true;
    private int UIN_REPORTLOG_LEVEL;
    public static final String logSaveTime = "LOGSAVETIME";
    public static final String logLevelHead = "LOGLEVEL_";
    public static final String logLevelTime = "LOGLEVELTIME";
    private static final String tag = "MSF.D.QLogImpl";
    private String logBasePath;
    private FileWriter writer;
    protected Object formatterLock;
    /**
     * Epoch millis after which logTime must be re-formatted; nextHourTime is the start of the next
     * hour and triggers a new file in writeLogToFile.
     */
    private long nextSecondTime;
    private long nextHourTime;
    private String mstrLogDir;
    /**
     * Cached "yy-MM-dd HH:mm:ss" stamp put in front of every line; it is refreshed at most once
     * per second instead of on every call.
     */
    private String logTime;
    private String logPath;
    private String processName;
    private int myProcessId;
    private String packageName;
    /**
     * Holds at most 15000 entries; addLogItem drops new lines once it is full.
     */
    LinkedBlockingDeque<String> logDeque;
    final ReentrantLock lock;
    private AtomicBoolean isInitLogFileDone;
    private long lastPrintMemeoryTime;
    private AtomicBoolean isPreExceptionEnospc;
    /**
     * Retry delays in minutes, used in order and wrapping back to the first after the last.
     */
    private final int[] INTERVAL_RETRY_INIT;
    private AtomicInteger retryInitTimes;
    private Handler retryInitHandler;
    private volatile Context sContext;
    public LogToFileHelper()
    {
        UIN_REPORTLOG_LEVEL = _DEFAULT_REPORTLOG_LEVEL;
        formatterLock = new Object();
        logPath = "";
        processName = "";
        packageName = "";
        logDeque = new LinkedBlockingDeque<>(15000);
        lock = new ReentrantLock();
        isInitLogFileDone = new AtomicBoolean(false);
        lastPrintMemeoryTime = 0;
        isPreExceptionEnospc = new AtomicBoolean(false);
        INTERVAL_RETRY_INIT = new int[] {1, 2, 4, 8, 16, 29};
        retryInitTimes = new AtomicInteger(0);
        retryInitHandler = new Handler(Looper.getMainLooper());
        sContext = null;
    }

    /**
     * Runs acutualInitRunnable on the caller's thread, but that runnable only spawns the init
     * thread and returns. On API 23 and above, lacking WRITE_EXTERNAL_STORAGE makes the runnable
     * exit at once.
     */
    public void init(Context mContext, String mstrLogDir, String logBasePath)
    {
        this.mstrLogDir = mstrLogDir;
        this.logBasePath = logBasePath;
        sContext = mContext.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isLogToFile = false;
                QLog.i(tag, "no WRITE_EXTERNAL_STORAGE permission,can't log to file");
            }
        }

        acutualInitRunnable.run();
        getLogBasePath();//init LogBasePath
    }

    public String getBasePath()
    {
        return logBasePath;
    }

    /**
     * Falls back to a path built from the package name, e.g. "com.example.app" gives the external
     * storage root plus "/tencent/qalsdklogs/com/example/app/"; "unknow" is used if the package
     * name cannot be read.
     */
    String getLogBasePath()
    {
        if (TextUtils.isEmpty(logBasePath)) {
            try {
                packageName = sContext.getPackageName();
            } catch (Exception e) {
                packageName = "unknow";
            }

            logBasePath = Environment.getExternalStorageDirectory().getPath() + "/tencent/qalsdklogs/"
                    + packageName.replace(".", "/") + "/";
        }
        return logBasePath;
    }

    /**
     * Returns the hour key in "yy.MM.dd.HH" form and, as side effects, overwrites logTime,
     * nextSecondTime and nextHourTime from the same instant. setNextSecond must run first because
     * it zeroes the milliseconds that setNextHour then relies on; e.g. now 14:25:37.412 gives
     * nextSecondTime 14:25:38.000 and nextHourTime 15:00:00.000.
     */
    @SuppressLint("SimpleDateFormat")
    public String getThisHour(long now)
    {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(now);
        SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd.HH");
        logTime = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(Long.valueOf(now));
        String thisHour = formatter.format(cl.getTime());

        setNextSecond(cl);
        setNextHour(cl);

        return thisHour;
    }

    private void setNextHour(Calendar c)
    {
        c.add(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        nextHourTime = c.getTimeInMillis();
    }

    private void setNextSecond(Calendar c)
    {
        c.set(Calendar.MILLISECOND, 0);
        nextSecondTime = c.getTimeInMillis() + 1000;
    }

    /**
     * Advances the boundary by exactly one second, not up to now, so after a gap the next calls
     * keep re-formatting until it catches up. E.g. boundary 10:00:01.000 and now 10:00:05.300
     * gives a 10:00:05 stamp and a new boundary of 10:00:02.000.
     */
    private synchronized void checkNextSecondTime(long now)
    {
        if (now > nextSecondTime) {
            synchronized (formatterLock) {
                logTime = NetSdkUtils.timeFormatter.format(Long.valueOf(now));
                nextSecondTime += 1000;
            }
        }
    }

    /**
     * Names look like "<mstrLogDir>.yy.MM.dd.HH.log"; the zero-padded fields run from year down to
     * hour, so files with the same prefix sort by time, which delete_thread relies on.
     */
    @SuppressLint("SimpleDateFormat")
    public String getLogFileName(String thisHour)
    {
        return mstrLogDir + "." + thisHour + ".log";
    }

    /**
     * Drops any ":suffix" from the process name, e.g. "com.example.app:remote" gives
     * "com.example.app"; a name with no colon, or one that starts with a colon, comes back
     * unchanged.
     */
    public String getLogFileNameHead()
    {
        int REMOTE_SERVICE_POSITION = processName.indexOf(":");

        if (REMOTE_SERVICE_POSITION > 0) {
            return processName.substring(0, REMOTE_SERVICE_POSITION);
        }

        return processName;
    }

    /**
     * Does nothing without a context, with file logging off, or once init has succeeded; otherwise
     * each run starts a fresh init thread, and the compareAndSet below lets only one thread
     * through.
     */
    public Runnable acutualInitRunnable = new Runnable()
    {

        @Override
        public void run() {
            if (sContext == null || !isLogToFile || isInitLogFileDone.get()) {
                return;
            }
            new Thread("QLogInitThread") {
                @Override
                public void run() {
                    if (!isLogToFile) {
                        return;
                    }

                    // Only one init thread can pass this compareAndSet. A Thread may be started
                    // only once, so writeThread and delete_thread must not be started again
                    // after a success.
                    if (isInitLogFileDone.compareAndSet(false, true)) {
                        try {
                            processName = NetSdkUtils.getProcessName(sContext);
                            myProcessId = android.os.Process.myPid();
                            Log.d(MEMTag, "QLog init retry ");
                            // If initLogFile throws, the threads below are not started and the
                            // catch schedules a retry.
                            initLogFile(System.currentTimeMillis());
                            writeThread.setName("logWriteThread");
                            writeThread.start();
                            // Init succeeded, so any pending retry is cancelled.
                            retryInitHandler.removeCallbacks(acutualInitRunnable);
                            delete_thread.start();
                        } catch (Exception e) {
                            // Clears the flag so that the next retry can pass the compareAndSet
                            // again.
                            isInitLogFileDone.set(false);
                            e.printStackTrace();
                            int tempRetryTime = retryInitTimes.get();
                            Log.d(MEMTag, "QLog init post retry " + tempRetryTime + " times, interval " + INTERVAL_RETRY_INIT[tempRetryTime]);
                            // Removing before posting keeps at most one retry pending.
                            retryInitHandler.removeCallbacks(acutualInitRunnable);
                            retryInitHandler.postDelayed(acutualInitRunnable, INTERVAL_RETRY_INIT[tempRetryTime] * 60 * 1000);
                            // Moves to the next delay, wrapping to the first: the retries wait 1,
                            // 2, 4, 8, 16 and 29 minutes, then 1 minute again.
                            tempRetryTime = tempRetryTime + 1 >= INTERVAL_RETRY_INIT.length ? 0 : tempRetryTime + 1;
                            retryInitTimes.set(tempRetryTime);
                        }
                    }
                }
            }.start();
        }

    };

    /**
     * Opens the file for the current hour. If a writer from the previous hour is still open, the
     * "create newLogFile" or "is existed." line and the version line go into that old file before
     * it is closed. A new append-mode writer is then opened on the new file and given the version
     * line. On first init the writer is null, so only the version line is written. An exception
     * from the FileWriter constructor reaches the caller.
     */
    synchronized void initLogFile(long now) throws IOException
    {
        if (logBasePath == null) {
            getLogBasePath();
        }

        logPath = logBasePath + mstrLogDir + "/";
        File _path = new File(logPath);
        if (!_path.exists()) {
            _path.mkdirs();
        }
        // getThisHour also resets the second and hour boundaries to the current instant.
        nowUsedFile = logPath + getLogFileName(getThisHour(now));
        boolean isNewCreate = false;
        File _file = null;
        try {
            _file = new File(nowUsedFile);
            if (!_file.exists()) {
                isNewCreate = _file.createNewFile();
                writeAppVersion();
                if (writer != null) {
                    StringBuilder sb = new StringBuilder(64);
                    sb.append(logTime);
                    sb.append('|').append(processName);
                    sb.append('|').append(TAG_REPORTLEVEL_DEVELOPER);
                    sb.append('|').append(tag);
                    sb.append('|').append(Build.MODEL);
                    sb.append(' ').append(Build.VERSION.RELEASE);
                    sb.append(" create newLogFile ");
                    sb.append(_file.getName());
                    sb.append(' ').append(isNewCreate);
                    sb.append('\n');
                    writer.write(sb.toString());
                    writer.flush();
                    writer.close();
                    writer = null;
                }

            } else {
                writeAppVersion();
                if (writer != null) {
                    StringBuilder sb = new StringBuilder(64);
                    sb.append(logTime);
                    sb.append('|').append(processName);
                    sb.append('|').append(TAG_REPORTLEVEL_USER);
                    sb.append('|').append(tag);
                    sb.append('|').append(Build.MODEL);
                    sb.append(' ').append(Build.VERSION.RELEASE);
                    sb.append('|');
                    sb.append("newLogFile ");
                    sb.append(_file.getName());
                    sb.append(" is existed.");
                    sb.append('\n');
                    writer.write(sb.toString());
                    writer.flush();
                    writer.close();
                    writer = null;
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Append mode keeps what was already in the file when a process restarts within the same
        // hour.
        writer = new FileWriter(_file, true);
        writeAppVersion();
    }

    /**
     * Writes nothing without an open writer or while QLog.sBuildNumber is empty; this line ends in
     * "\r\n", while other lines end in '\n'.
     */
    private void writeAppVersion() throws IOException
    {
        if (writer != null) {
            if (!"".equals(QLog.sBuildNumber)) {
                StringBuilder sb = new StringBuilder(64);
                sb.append(logTime);
                sb.append('|').append(processName);
                sb.append('|').append(TAG_REPORTLEVEL_DEVELOPER);
                sb.append("||");
                sb.append("QQ_Version");
                sb.append(": ");
                sb.append(QLog.sBuildNumber);
                sb.append("\r\n");
                writer.write(sb.toString());
                writer.flush();
            }
        }
    }

    /**
     * Builds "logTime|threadId|level|tag" followed by a newline; the tag parameter hides the
     * static tag field. With a throwable, a blank line and its stack trace are appended. The entry
     * is queued for writeThread, not written here.
     */
    public void addLogItem(String level, String tag, Throwable tr)
    {
        if (!isLogToFile) {
            return;
        }

        long curTimeMillions = System.currentTimeMillis();
        if (curTimeMillions >= nextSecondTime) {
            checkNextSecondTime(curTimeMillions);
        }

        // color tags expire after 30 minutes
        long lastColorLogTime = colorLogTime;
        // E.g. colorLogTime set at t: a call at t plus 31 minutes clears colorTags and resets the
        // time to 0.
        if (lastColorLogTime != 0 && curTimeMillions - lastColorLogTime > 30 * 60 * 1000L) {
            colorLogTime = 0;
            colorTags.clear();
        }

        long tid = Thread.currentThread().getId();
        StringBuilder sb = new StringBuilder(64);
        sb.append(logTime);
        sb.append('|').append(tid);
        sb.append('|').append(level);
        sb.append('|').append(tag);
        sb.append('\n');
        String logItem = sb.toString();
        if (tr != null) {
            sb.setLength(0);
            sb.append(logItem);
            sb.append('\n');
            sb.append(Log.getStackTraceString(tr));
            sb.append('\n');
            logItem = sb.toString();
        }

        // When the queue is full, the entry is dropped and the memory check is skipped.
        if (!addLogToCache(logItem)) {
            return;
        }
        if (sContext != null) {
            long now = System.currentTimeMillis();
            // Checks memory at most once every three minutes.
            if ((now - lastPrintMemeoryTime) > 3 * 60 * 1000) {
                lastPrintMemeoryTime = System.currentTimeMillis();
                printMemStatus();
            }
        }
    }

    private void printMemStatus()
    {
        try {
            ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
        } catch (Exception e) {
        }
    }

    /**
     * LinkedBlockingDeque.add throws IllegalStateException when the deque is at capacity, which is
     * turned into false here.
     */
    private boolean addLogToCache(String msg)
    {
        try {
            logDeque.add(msg);
            return true;
        } catch (Exception e) {
            //throw out exception log if queue full
            return false;
        }
    }

    /**
     * addFirst puts a message back ahead of newer entries, so lines keep their order when
     * writeThread takes the next one.
     */
    private boolean insertLogToCacheHead(String msg)
    {
        try {
            logDeque.addFirst(msg);
            return true;
        } catch (Exception e) {
            //throw out exception log if queue full
            return false;
        }
    }

    /**
     * Called only from writeThread. Without an open writer the message is dropped and a reopen is
     * tried at most once a minute: the first failure only records the time, and a failure more
     * than 60 s later calls initLogFile. With a writer, the file is rolled when the hour boundary
     * has passed before writing under the lock.
     */
    private void writeLogToFile(String msg)
    {
        try {
            if (!isLogToFile) {
                return;
            }

            if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                return;
            }
            if (writer == null) {
                System.out.println("can not write log.");
                long curtime = System.currentTimeMillis();
                if (lastWriterErrorTime == 0) {
                    lastWriterErrorTime = curtime;
                } else if ((curtime - lastWriterErrorTime) > 1 * 60 * 1000) {
                    try {
                        initLogFile(System.currentTimeMillis());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    lastWriterErrorTime = curtime;
                }
            } else {
                long curTimeMillions = System.currentTimeMillis();
                if (curTimeMillions > nextHourTime) {
                    initLogFile(curTimeMillions);
                }

                if (lock.tryLock()) {
                    try {
                        writer.write(msg);
                        writer.flush();
                    } finally {
                        lock.unlock();
                    }
                } else {
                    // if we not get the lock to write log to file,
                    // we should insert this log to head of the cache
                    // this is for assuring the log to be printed out.
                    if (!insertLogToCacheHead(msg)) {
                        Log.d("QLogImpl", "insertLogToCacheHead failed!");
                    }
                }
            }

            // A pass without an exception clears the ENOSPC flag, so the next out-of-space error
            // is printed again.
            isPreExceptionEnospc.compareAndSet(true, false);
        } catch (Throwable e) {
            // On a full disk there is no reopen, and the stack trace is printed once per run of
            // consecutive ENOSPC errors; any other error reopens the file.
            if (e instanceof IOException && e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                // print the stack trace only once
                if (isPreExceptionEnospc.compareAndSet(false, true)) {
                    e.printStackTrace();
                }
            } else {
                isPreExceptionEnospc.compareAndSet(true, false);
                e.printStackTrace();
                try {
                    initLogFile(System.currentTimeMillis());
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    protected class QLogItem
    {
        String tag;
        String level;
        String msg;
        Throwable tr;

        public QLogItem(String tag, String level, String msg, Throwable tr)
        {
            this.tag = tag;
            this.level = level;
            this.msg = msg;
            this.tr = tr;
        }
    }

    /**
     * Takes one message at a time, blocking while the deque is empty, and loops forever; an
     * interrupt is printed and the loop goes on. It is started once, by the init thread that wins
     * the compareAndSet.
     */
    Thread writeThread = new Thread()
    {
        @Override
        public void run()
        {
            while (true) {
                try {
                    String msg = logDeque.take();
                    if (msg != null) {
                        writeLogToFile(msg);
                    }
                } catch (InterruptedException e) {
                    System.out.println("write log file error." + e);
                }
            }

        }
    };

    /**
     * Runs once after init and deletes every file in logPath whose name sorts before the file name
     * for the same hour a week ago; the comparison is plain string order, so names with a
     * different prefix are judged the same way.
     */
    Thread delete_thread = new Thread()
    {
        @Override
        public void run()
        {
            try {
                // 只保存一星期的log
                long nowDate = System.currentTimeMillis();
                // 7 * 24 * 60 * 60 * 1000 = 604800000 ms, which fits in an int.
                String delLogDate = getLogFileName(getThisHour(nowDate - 7 * 24 * 60 * 60 * 1000));

                QLog.d(tag, "delete log file before:" + delLogDate);

                File oriPath = new File(logPath);

                if (oriPath.isDirectory()) {
                    File[] files = oriPath.listFiles();
                    if (files == null) {
                        return;
                    }

                    for (int i = 0; i < files.length; i++) {
                        File each = files[i];
                        //表明可以删除这个文件了
                        if (each.getName().compareTo(delLogDate) < 0) {
                            each.delete();
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("delete log file error." + e);
            }
        }
    };

    public String getLogPath()
    {
        return logPath;
    }

    /**
     * Returns a new formatter on each call, with the same pattern as the hour key in getThisHour.
     */
    public SimpleDateFormat getLogFileFormatter()
    {
        return new SimpleDateFormat("yy.MM.dd.HH");
    }

    /**
     * Full path of the hour file chosen by the last initLogFile.
     */
    String nowUsedFile = "";
    /**
     * Stays 0 until writeLogToFile first finds no writer; after that it holds the time of the last
     * reopen attempt.
     */
    long lastWriterErrorTime = 0;
    /**
     * These one-letter tags go in the level field of file lines.
     */
    public final String TAG_REPORTLEVEL_DEVELOPER = "D";
    public final String TAG_REPORTLEVEL_COLORUSER = "W";
    public final String TAG_REPORTLEVEL_USER = "E";

    public int getUIN_REPORTLOG_LEVEL()
    {
        return UIN_REPORTLOG_LEVEL;
    }

    public void setUIN_REPORTLOG_LEVEL(int uin_reportlog_level)
    {
        UIN_REPORTLOG_LEVEL = uin_reportlog_level;
    }

    public String getProcessName()
    {
        return processName;
    }

    /**
     * True for level 2 and also for 4, since the test is greater than 1.
     */
    public boolean isColorUser()
    {
        return UIN_REPORTLOG_LEVEL > 1;
    }

    public boolean isDEVELOPER()
    {
        return UIN_REPORTLOG_LEVEL >= 4;
    }

    // 1 = user, 2 = color user, 4 = developer
    public String getReportLevel(int level)
    {
        // Any other value, such as 3, falls through to the user tag "E".
        if (level == 1)
        {
            return TAG_REPORTLEVEL_USER;
        }
        if (level == 2)
        {
            return TAG_REPORTLEVEL_COLORUSER;
        }
        if (level == 4)
        {
            return TAG_REPORTLEVEL_DEVELOPER;
        }
        return TAG_REPORTLEVEL_USER;
    }

    /**
     * Cleared by addLogItem 30 minutes after colorLogTime; 0 means no expiry is pending.
     */
    HashSet<String> colorTags = new HashSet<>();
    long colorLogTime = 0;
}
