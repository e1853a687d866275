/*
 * Connects the app to QalService over a binder and forwards outgoing messages to it. The
 * constructor starts the service if it is not already running, then binds. onServiceConnected
 * stores the remote interface, registers ServiceCallback for responses and watches for the binder
 * dying. On death, the death recipient clears the interface and binds again, so sends are dropped
 * until the new connection arrives.
 */
package com.tencent.qcloud.netwrapper.remote;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qcloud.netcore.codec.IBaseService;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;

/**
 * wrapper for connection to msf service
 */
public class MsfServiceSdk extends MsfSdkWrapper implements ServiceConnection {
    private static final String TAG = MsfServiceSdk.class.getSimpleName();
    private Context mContext;
    private IBaseService baseService;
    private volatile boolean initFinished = false;
    /**
     * It unlinks first so the dead binder holds no reference to this recipient; the rebind leads
     * back to onServiceConnected, which links the new binder.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (baseService != null) {
                baseService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                baseService = null;
                Intent intent = new Intent(mContext, QalService.class);
                mContext.bindService(intent, MsfServiceSdk.this, Context.BIND_AUTO_CREATE);
            }
        }
    };

    MsfServiceSdk(Context context) {
        this(context, 0);
    }

    public MsfServiceSdk(Context context, int env) {
        this.mContext = context;
        // env travels only in the start intent, so it reaches the service only when this call
        // starts it; a service that is already running keeps its earlier env.
        if (!serviceRunning(QalService.class, context)) {
            Intent intent = new Intent(context, QalService.class);
            intent.putExtra("env", env);
            context.startService(intent);
        }
        Intent intent = new Intent(context, QalService.class);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // This is set as soon as bindService is called, before onServiceConnected has run, so
        // ready does not mean connected.
        initFinished = true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        baseService = IBaseService.Stub.asInterface(service);
        if (baseService != null) {
            try {
                baseService.setCallback(ServiceCallback.getInst());
                service.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void sendSsoMessage(ToServiceMsg msg) {
        // With no connection yet, or after a binder death, the message is silently dropped.
        if (baseService == null) {
            return;
        }
        try {
            baseService.sendToServiceMsg(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInitFinished() {
        return initFinished;
    }

    private boolean serviceRunning(Class<?> serivceClass, Context context) {
        ActivityManager manager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serivceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
