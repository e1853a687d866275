/*
 * Holds the single process-wide messaging front end and picks its kind on the first init: a
 * bound-service client when isUseQal is true, otherwise the in-process direct client. Callers must
 * call init before sdk() returns anything but null.
 */
package com.tencent.qcloud.netwrapper.remote;

import android.content.Context;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.utils.QLog;

public abstract class MsfSdkWrapper {
    private static final String TAG = MsfSdkWrapper.class.getSimpleName();
    private static MsfSdkWrapper inst;

    protected MsfSdkWrapper() {
    }

    public static MsfSdkWrapper sdk() {
        return inst;
    }

    public static void init(Context context) {
        init(context, false);
    }

    public static void init(Context context, boolean isUseQal) {
        init(context, isUseQal, 0);
    }

    public static void init(Context context, boolean isUseQal, int env) {
        QLog.d(TAG, "start msf sdk, need service " + isUseQal);
        // Only the first init creates the instance; later calls, even with another mode or env,
        // leave it unchanged.
        if (isUseQal) {
            if (inst == null) {
                inst = new MsfServiceSdk(context, env);
            }
        } else {
            if (inst == null) {
                inst = new MsfDirectSdk(context);
            }
        }
    }

    public abstract void sendSsoMessage(ToServiceMsg msg);

    public abstract boolean isInitFinished();

}
