/*
 * Holds process-wide SDK state as a lazily created singleton. That state is the application
 * context, configuration, message processor, report worker, a cached thread pool, a main-thread
 * handler and a map of users keyed by identifier. init sets the configuration on every call, and
 * on its first successful call only it starts logging, the processors and quality reporting.
 * Callbacks reach the app through notifySuccess and notifyError, which dispatch on the main
 * thread.
 */
package com.tencent.imsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.utils.QualityReportHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM SDK 运行上下文。<br>
 * 管理SDK运行所需的状态、数据。
 * 包括登录用户map、SDK基础配置、初始化流程、主线程执行器、异步线程池等。
 */
public class IMContext {
    private static final String TAG = IMContext.class.getSimpleName();

    private Context mContext;
    /**
     * Created at class load with the main looper, so posted tasks run on the UI thread whichever
     * thread posts them.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mThreadPool;
    private IMMsgProcessor mMsgProcessor;
    private QualityReportHelper.ReportWorker mReportWorker;
    private String defaultUser;
    private ConcurrentHashMap<String, IMUser> mUsermap;
    private boolean isInited;
    private TIMSdkConfig mSdkConfig;
    /**
     * The holder class defers building the instance until getInstance first touches it. JVM class
     * initialization makes that single creation thread-safe.
     */
    private static class Holder {
        static IMContext instance = new IMContext();
    }

    private IMContext() {
        mThreadPool = Executors.newCachedThreadPool();
        mMsgProcessor = new IMMsgProcessor();
        mReportWorker = new QualityReportHelper.ReportWorker();
        defaultUser = "";
        mUsermap = new ConcurrentHashMap<>();
        isInited = false;
        // A default config keeps mSdkConfig non-null before init; isInited still reports false
        // because the flag is false.
        mSdkConfig = new TIMSdkConfig(0);
    }

    public static IMContext getInstance() {
        return Holder.instance;
    }

    public boolean isInited() {
        return isInited && mSdkConfig != null;
    }

    public boolean init(Context ctx, final TIMSdkConfig config) {
        // A null context or config fails without changing any state.
        if(ctx == null || config == null) {
            return false;
        }
        // The application context is kept rather than the one passed in, so no activity is held.
        mContext = ctx.getApplicationContext();
        mSdkConfig = config;

        QLog.e(TAG, "initSDK,  " +config.toString());
        // Context, config and network setup are refreshed on every call, even repeated ones; only
        // the steps after the check below run once.
        NetworkHelper.init(mContext, config);
        if (isInited()) {
            return true;
        }
        QualityReportHelper qualityReportHelper = new QualityReportHelper(0);
        QLog.init(mContext, config.getLogLevel().convert(), config.getLogPath());
        mMsgProcessor.init();
        IMElemProcessor.getInstance().init();
        mReportWorker.start();

        qualityReportHelper.init(0, "");
        qualityReportHelper.report();
        qualityReportHelper.reportDeviceID();

        // Set last, so a call that throws partway leaves the SDK reported as not initialized.
        isInited = true;
        return true;
    }

    public Context getContext(){
        return mContext;
    }

    public IMUser getUser(String userId) {
        // An empty id falls back to the default user id.
        if (TextUtils.isEmpty(userId)) {
            userId = defaultUser;
        }
        if (mUsermap.containsKey(userId)) {
            return mUsermap.get(userId);
        }
        // When the default user id is empty and an entry exists under it, that entry is renamed to
        // userId and becomes the default. For example, a user stored under the empty default and
        // then fetched as alice is moved to key alice, and defaultUser becomes alice.
        if (TextUtils.isEmpty(defaultUser) && mUsermap.containsKey(defaultUser)) {
            IMUser user = mUsermap.get(defaultUser);
            user.setIdentifier(userId);
            updateDefaultUser(userId, user);
            return user;
        } else {
            // Any other unknown id gets a fresh user that is stored in the map, so this method
            // never returns null.
            IMUser user = new IMUser(userId);
            mUsermap.put(userId, user);
            return user;
        }
    }

    public IMUser getAnyOnlineUser() {
        // Map iteration order is unspecified, so with several logged-in users any one of them may
        // be returned; null means no user is logged in.
        for (Map.Entry<String, IMUser> entry : mUsermap.entrySet()) {
            if (entry.getValue().isLoggedIn()) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void updateDefaultUser(String newUserId, IMUser user) {
        // newUserId must be non-null. The same id is a no-op; otherwise the old default key is
        // removed and the user is re-keyed under the new id.
        if (!newUserId.equals(defaultUser)) {
            mUsermap.remove(defaultUser);
            mUsermap.put(newUserId, user);
            defaultUser = newUserId;
        }
    }

    public QualityReportHelper.ReportWorker getReportWorker() {
        return mReportWorker;
    }

    public IMMsgProcessor getMsgProcessor() {
        return mMsgProcessor;
    }

    public TIMSdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    public void runOnMainThread(Runnable r) {
        // Always posts, so the task runs later even when the caller is already on the main thread.
        mMainHandler.post(r);
    }

    public void runOnTaskThread(Runnable r) {
        // The cached pool starts new threads as needed and reuses idle ones.
        mThreadPool.execute(r);
    }

    public void notifySuccess(final Object data, final Object cb) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null callback is ignored.
                if (cb == null) {
                    return;
                }
                // A TIMCallBack gets onSuccess without data, and a TIMValueCallBack gets the data.
                // A callback of any other type is ignored without notice.
                if (cb instanceof TIMCallBack) {
                    ((TIMCallBack) cb).onSuccess();
                } else if (cb instanceof TIMValueCallBack) {
                    ((TIMValueCallBack) cb).onSuccess(data);
                }
            }
        });

    }

    public void notifyError(final IMErrInfo info, final Object cb) {
        // Logged at once on the caller's thread; info must be non-null because it is read here.
        QLog.e(TAG, "notifyError: code: " + info.getCode() + "|descr: " + info.getMsg());
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                // Both callback kinds receive the same code and message.
                if (cb instanceof TIMCallBack) {
                    ((TIMCallBack) cb).onError(info.getCode(), info.getMsg());
                } else if (cb instanceof TIMValueCallBack) {
                    ((TIMValueCallBack) cb).onError(info.getCode(), info.getMsg());
                }
            }
        });

    }
}
