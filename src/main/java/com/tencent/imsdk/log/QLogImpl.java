/*
 * Buffers formatted log lines in a bounded deque, and a single background thread writes them to a
 * file named by date. init records the context and directory and runs initRunnable. On a worker
 * thread that runnable picks the directory, deletes old files, opens the writer and starts the
 * writer thread, and it reschedules itself on the main looper when any step throws. writeLog
 * stamps each line with a cached time string and enqueues it. The writer thread takes lines,
 * reopens the file once nextDayTime passes, and writes under the lock that initLogFile also holds
 * while swapping writers; logTime, nextSecondTime, nextDayTime and nowUsedFile are shared across
 * these paths.
 */
package com.tencent.imsdk.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class QLogImpl {
	private static volatile Context sContext;
	private static String packageName = ""; 
	
	/**
	 * Holds at most 15000 lines; add on a full deque throws, so addLogToCache reports false and
	 * the line is dropped.
	 */
	static LinkedBlockingDeque<String> logDeque = new LinkedBlockingDeque<String>(15000);
	
	/**
	 * 初始化失败后重试的时间间隔，单位分钟
	 */
	private static final int[] INTERVAL_RETRY_INIT = { 1, 2, 4, 8, 16, 29 };
	/**
	 * Index into INTERVAL_RETRY_INIT for the next retry delay, cycling 0 to 5 and back to 0.
	 */
	private static AtomicInteger retryInitTimes = new AtomicInteger(0); // 用于retryInitHandler回调中确定下次回调的时间间隔

	public static final SimpleDateFormat timeFormatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
	private static String logTime = "";
	private static String logPath = "";
	static String nowUsedFile = "";
	static final ReentrantLock lock = new ReentrantLock();
	protected static Object formatterLock = new Object();
	private static long nextDayTime;
	private static FileWriter writer;
	static long lastWriterErrorTime = 0;
	private static Handler retryInitHandler = new Handler(Looper.getMainLooper());
	
	private static long nextSecondTime; // 下次刷新logTime的时间
	
	static Thread takeThread = new Thread() {
		public void run() {
			// Runs for the life of the process: take blocks until a line arrives, and any
			// exception is printed and the loop continues.
			while (true) {
					synchronized (this){
						try {
							String inputLogString = logDeque.take();
							if (inputLogString != null) {
								writeLogToFile(inputLogString);
							} 
						} catch (Exception ex) {
							System.out.println("write log file error: " + ex.toString());
						} catch (AssertionError error) {
							System.out.println("--------------");
						}
					}
			}
		}
	};
	
	public static Runnable initRunnable = new Runnable() {
		@Override
		public void run() {
			if (sContext == null) {
				return;
			}

			// Each run starts a fresh thread, so the file work stays off the caller, whether that
			// is init or the retry handler on the main looper.
			new Thread("QLogInitThread") {
				public void run() {
					try {
						try{
							packageName = sContext.getPackageName(); 
						} catch(Exception e){
							packageName = "unknown";
						} 
						
						if(TextUtils.isEmpty(logPath)){
							// For package "a.b.c" the default becomes the external storage path
							// followed by /tencent/imsdklogs/a/b/c/.
							logPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/imsdklogs/" + packageName.replace(".", "/") + "/";
						}

						delete7DaysBeforeFiles(System.currentTimeMillis());
						// Must follow delete7DaysBeforeFiles, which leaves logTime,
						// nextSecondTime, nextDayTime and nowUsedFile set from dates a week or
						// more back; initLogFile resets them from the current time.
						initLogFile(System.currentTimeMillis());
						
						// A later init finds the writer thread already running.
						if (takeThread.getState() == Thread.State.NEW) {
							takeThread.setName("logWriteThread");
							takeThread.start();
						}
						// Clears any retry still pending once initialization succeeds.
						retryInitHandler.removeCallbacks(initRunnable);
					} catch (Exception ex) {
						int retryTimes = retryInitTimes.get();
						System.out.println("QLogImpl init post retry " + retryTimes + " times, interval " + INTERVAL_RETRY_INIT[retryTimes]);
						
						retryInitHandler.removeCallbacks(initRunnable);
						// The delay is minutes times 60000 ms; the third consecutive failure uses
						// index 2, so 4 × 60000 = 240000 ms.
						retryInitHandler.postDelayed(initRunnable, (long) INTERVAL_RETRY_INIT[retryTimes] * 60 * 1000);
						retryTimes++;
						// After the 29-minute delay the index wraps to 0, so retries continue
						// without end, starting again at one minute.
						if (retryTimes >= INTERVAL_RETRY_INIT.length) {
							retryTimes = 0;
						}
						retryInitTimes.set(retryTimes);
					}
				}
			}.start();
		}
	};
	
	public static void init(Context context, String dir) {
		sContext = context;

		if(!TextUtils.isEmpty(dir)){
			// An empty dir keeps the current logPath, and initRunnable fills in the default only
			// if logPath is still empty.
			logPath = dir;
		}
		
		initRunnable.run();
	}
	
	private static void writeLogToFile(String log){ 
			try{
				// When external storage is not mounted, the taken line is discarded.
				if(!"mounted".equals(Environment.getExternalStorageState())){
					System.out.println("writeLogToFile not ready");
					return;
				}
				if (writer == null) { 
					System.out.println("can not write log.");
					long timeNow = System.currentTimeMillis();
					// The first failure only records the time. The file is reopened once more than
					// 60000 ms have passed since the recorded time, and the line in hand is
					// discarded either way.
					if (lastWriterErrorTime == 0) {
						lastWriterErrorTime = timeNow;
					} else { 
						if (timeNow - lastWriterErrorTime > 60000) { 
							try {
								long currentTime = System.currentTimeMillis();
								initLogFile(currentTime);
							} catch (IOException e) {
								e.printStackTrace();
							} 
							lastWriterErrorTime = timeNow;
						}
					} 
				} else { 
					long currentTime = System.currentTimeMillis();
					// nextDayTime is one day after the time initLogFile last ran, truncated to the
					// second, so the switch happens a day after opening, not at midnight.
					if (currentTime > nextDayTime) {
						initLogFile(currentTime);
					}

					// tryLock fails while initLogFile is swapping writers; the line then goes back
					// to the head of the deque so it is taken next, keeping the order.
					if (lock.tryLock()) {
						try {
							writer.write(log);
							writer.flush();
						} finally {
							lock.unlock();
						}
					} else {
						if (!insertLogToCacheHead(log)) {
							System.out.println("insertLogToCacheHead failed!");
						}
					}
				}
			}catch(Throwable th){
				// On a full disk (ENOSPC) the error is only printed; any other failure reopens the
				// file.
				if(th instanceof IOException && th.getMessage().contains("ENOSPC")){
					th.printStackTrace();
				}else{
					try {
						long currentTime = System.currentTimeMillis();
						initLogFile(currentTime);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
	}
	
	/**
	 * Besides returning yyyyMMdd, this resets logTime (without milliseconds), nextSecondTime
	 * and nextDayTime from currentTime.
	 */
	private static String getDateStr(long currentTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTime);
		SimpleDateFormat dr = new SimpleDateFormat("yyyyMMdd");
		logTime = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(currentTime);
		String dataStr = dr.format(cal.getTime());
		// setNextSecond must run first: it zeroes the milliseconds, and setNextDay then adds one
		// day to the same Calendar. For 10:15:30.700 this gives nextSecondTime 10:15:31.000 and
		// nextDayTime 10:15:30.000 on the following day.
		setNextSecond(cal);
		setNextDay(cal);
		return dataStr;
	}

	/**
	 * 设置下次切换LOG文件的时间，一天后
	 * @param cal 日历
	 */

	private static void setNextDay(Calendar cal) {
		cal.add(Calendar.DAY_OF_MONTH, 1);
		nextDayTime = cal.getTimeInMillis();
	}

	/**
	 * 设置下次刷新时间戳的时间，一秒后
	 * @param cal 日历
	 */
	
	private static void setNextSecond(Calendar cal) {
		cal.set(Calendar.MILLISECOND, 0);
		nextSecondTime = cal.getTimeInMillis() + 1000;
	}

	public static String getLogFileName(String dateStr) {
		return "imsdk_" + dateStr + ".log";
	}

	/**
	 * 同步方法
	 * @param currentTime 当前时间
	 */

	private static synchronized void checkNextSecondTime(long currentTime) {
		// Tested again under the class lock, because writeLog tests nextSecondTime without it.
		if (currentTime > nextSecondTime) {
			synchronized (formatterLock) { // timeFormatter非线程安全
				logTime = timeFormatter.format(currentTime);
				// The deadline advances by only one second, so after an idle gap it stays behind
				// the clock and later calls keep reformatting until it catches up; logTime set
				// here includes milliseconds.
				nextSecondTime = nextSecondTime + 1000;
			}
		}
	}
	public static String getLogPath() {
		return logPath;
	}

    /**
     * 同步方法
     * @param currentTime 当前时间
     * @throws IOException
     */

	static synchronized void initLogFile(long currentTime) throws IOException {
		File logfile = new File(logPath);
		if (!logfile.exists()) {
			logfile.mkdirs();
		}
		
		nowUsedFile = logPath + getLogFileName(getDateStr(currentTime));
		try {
			File file = new File(nowUsedFile);
			if (!file.exists()) {
				boolean b = file.createNewFile();
				// The note about the new file goes through the old writer, so it lands at the end
				// of the previous file; on the first call writer is null and no note is written.
				if (writer != null) {
					writer.write(logTime + "||D|" + Build.MODEL + " " + Build.VERSION.RELEASE + " create newLogFile " + file.getName() + " " + b + "\n");
					writer.flush();
				}
			} else {
				if (writer != null) {
					writer.write(logTime + "||E|" + Build.MODEL + " " + Build.VERSION.RELEASE + "|newLogFile " + file.getName() + " is existed.\n");
					writer.flush();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// The previous writer is closed before it is replaced, under the lock the writes take.
		lock.lock();
		try {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Opened in append mode, so reopening an existing day's file keeps its content.
			writer = new FileWriter(nowUsedFile, true);
		} finally {
			lock.unlock();
		}
	}

	static void delete7DaysBeforeFiles(long currentTime) {
		// Starts 7 days back and steps one day at a time while still newer than 37 days, so 30
		// dates (7 through 36 days ago) are checked; older files are not reached.
		for (long i = currentTime - 7 * 24 * 60 * 60 * 1000L; i > currentTime - (7 + 30) * 24 * 60 * 60 * 1000L; i = i - 24 * 60 * 60 * 1000L) {
			// Besides naming the file, getDateStr overwrites logTime, nextSecondTime and
			// nextDayTime with this past date.
			String dataStr = getDateStr(i);
			nowUsedFile = logPath + getLogFileName(dataStr);
			try {
				File logfile = new File(nowUsedFile);
				if (logfile.exists()) {
					logfile.delete();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static void writeLog(String level, String tag, String msg, Throwable tr) {
		long currentTime = System.currentTimeMillis();
		// Unlocked fast path; checkNextSecondTime repeats the test under its lock.
		if (currentTime >= nextSecondTime) {
			checkNextSecondTime(currentTime);
		}
		long threadId = Thread.currentThread().getId();
		// For level "I", thread 12, tag "Log" and msg "hi" this is logTime + "|I|12|Log|hi\n".
		String info = logTime + "|" + level +"|"+ String.valueOf(threadId) +"|"+ tag + "|" + msg + "\n";
		if (tr != null) {
			String str = Log.getStackTraceString(tr);
			// With a throwable, the time, level, thread and tag are dropped and the line is the
			// message followed by the stack trace.
			info = "" + msg + "\n" + str + "\n";
		}
		// The result of addLogToCache is ignored, so a full deque loses the line without notice.
		addLogToCache(info);
	}
	
	private static boolean addLogToCache(String info) {
		try {
			logDeque.add(info);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	private static boolean insertLogToCacheHead(String info) {
		try {
			// Used only to requeue a line the writer thread took but could not write; addFirst
			// throws on a full deque, which gives false.
			logDeque.addFirst(info);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
