/*
 * Receives responses from QalService across the binder and queues them for the app's core wrapper.
 * The single eagerly created instance is what MsfServiceSdk registers with each new service
 * connection.
 */
package com.tencent.qcloud.netwrapper.remote;

import android.os.RemoteException;

import com.tencent.qcloud.netcore.codec.FromServiceMsg;
import com.tencent.qcloud.netcore.codec.IMsfServiceCallbacker;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.sdk.MsfMessagePair;
import com.tencent.qcloud.netcore.utils.QLog;
import com.tencent.qcloud.netwrapper.qal.CoreWrapper;

/**
 * msf service callback handler
 */

public class ServiceCallback extends IMsfServiceCallbacker.Stub {
    private static ServiceCallback inst = new ServiceCallback();
    private static final String TAG = ServiceCallback.class.getSimpleName();

    private ServiceCallback() {

    }

    public static ServiceCallback getInst() {
        return inst;
    }

    @Override
    public void onResponse(ToServiceMsg toServiceMsg, FromServiceMsg fromServiceMsg)
            throws RemoteException {
        QLog.d(TAG, "onResponse from service");
        // Request and response stay together in one pair, the same shape the service took from its
        // core.
        CoreWrapper.instance().putRspFromService(
                new MsfMessagePair(toServiceMsg, fromServiceMsg));
    }

    @Override
    public void onRecvPushResp(FromServiceMsg msg) throws RemoteException {
        // Push responses are only logged here; the service delivers its responses through
        // onResponse.
        QLog.d(TAG,"onRecvPushResp");
    }
}
