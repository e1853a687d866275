/*
 * Runs the network core inside an Android service and exposes it to client processes through a
 * binder. Clients send messages through sendToServiceMsg, which fills in sequence and timeout
 * defaults before passing them to the request handler. onStartCommand must have run first, since
 * it creates the core and the handler. A background thread takes response pairs from the core and
 * hands them to the registered client callback; with no callback, it turns push messages into
 * package broadcasts.
 */
package com.tencent.qcloud.netwrapper.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qcloud.netcore.codec.FromServiceMsg;
import com.tencent.qcloud.netcore.codec.IBaseService;
import com.tencent.qcloud.netcore.codec.IMsfServiceCallbacker;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.core.MessageReqHandler;
import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.core.NetSource;
import com.tencent.qcloud.netcore.sdk.AccountInfo;
import com.tencent.qcloud.netcore.sdk.MsfMessagePair;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.utils.QLog;

/**
 * core frame service, reached through binder
 */
public class QalService extends Service {
    private static final String TAG = QalService.class.getSimpleName();
    private NetCore mNetCore;
    private MessageReqHandler messageReqHandler;
    /**
     * Returns -1 for a null message. Otherwise it returns a newly drawn sequence number, which is
     * stored on the message only if the message had none (-1).
     */
    private IBaseService.Stub binder = new IBaseService.Stub() {
        public int sendToServiceMsg(ToServiceMsg toServiceMsg)
                throws RemoteException {
            if (toServiceMsg == null) {
                if (QLog.isColorLevel()) {
                    QLog.w(TAG, 2,  "sendToServiceMsg toServiceMsg null!");
                }
                return -1;
            }
            QLog.d(TAG, "service rcvmsg. ssoCmd:" + toServiceMsg.getServiceCmd()
                    + " msfCmd:" + toServiceMsg.getMsfCommand() + " appSeq:"
                    + toServiceMsg.getAppSeq());

            int ssoSeq = NetCore.getNextSeq();
            if (toServiceMsg.getRequestSsoSeq() == -1) {
                toServiceMsg.setRequestSsoSeq(ssoSeq);
            }
            // A timeout of -1 means unset and is replaced by 10000.
            if (toServiceMsg.getTimeout() == -1) {
                toServiceMsg.setTimeout(10000);
            }
            try {
                Binder.getCallingUid();
                toServiceMsg.addAttribute("__base_tag_isAppMsg",
                        true);
                // Commands beginning with cmd_sync_syncuser are not handled here, yet they still
                // get a sequence number returned.
                if (!toServiceMsg.getServiceCmd()
                        .startsWith("cmd_sync_syncuser")) {
                    messageReqHandler.handleMsgReq(toServiceMsg);
                }
            } catch (Exception e) {
                QLog.w(TAG, 1, "service handle msg error " + e, e);
            }
            return ssoSeq;
        }

        @Override
        public void setCallback(IMsfServiceCallbacker callbacker) {
            QLog.d(TAG, 2, "set callback");
            // The response thread reads this field and clears it there when the client process has
            // died.
            QalService.this.callbacker = callbacker;
        }
    };

    private IMsfServiceCallbacker callbacker;



    @Override
    public IBinder onBind(Intent intent) {
        QLog.d(TAG, 1,"service onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        QLog.d(TAG, 2,"serivce onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT below makes a restart redeliver this intent, so env survives a
        // restart; only env 1 changes the core's source environment.
        int env = intent.getIntExtra("env", 0);
        QLog.d(TAG, "QAL service start, env " + env);
        if (env == 1) {
            NetSource.useEnv(env);
        }
        // This runs on every start command: each call creates a new handler, re-inits the core and
        // starts one more response thread.
        mNetCore = NetCore.getCore();
        messageReqHandler = new MessageReqHandler(mNetCore);
        mNetCore.init(this, false);
        new ResponseMessageHandler().start();
        return START_REDELIVER_INTENT;
    }


    /**
     * Loops forever. Each pair goes to the client callback if one is set, otherwise to a broadcast
     * if it is a push message with a known account, and otherwise nowhere.
     */
    private class ResponseMessageHandler extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    MsfMessagePair rsp = NetCore.getCore()
                            .getMsfMessagePairs().take();
                    if (rsp != null) {
                        if (callbacker != null) {
                            callbacker.onResponse(rsp.toServiceMsg, rsp.fromServiceMsg);
                        } else {
                            // no callback registered: hand push messages over by broadcast
                            if (rsp.fromServiceMsg.getMsfCommand() == NetCommand.onRecvPushMsg){
                                final AccountInfo accountInfo = NetCore.getCore().getAccountCenter().getAccountsMap().get(rsp.fromServiceMsg.getUin());
                                if (accountInfo == null){
                                    // accountinfo 为空就也skip吧
                                    continue;
                                }
                                // The broadcast is limited to this app's package;
                                // FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the package even
                                // while it is in the stopped state.
                                final Intent intent = new Intent("com.tencent.qcloud.qal");
                                intent.setPackage(QalService.this.getPackageName());
                                intent.putExtra("offlineMsgID", accountInfo.userID);
                                intent.putExtra("offlineMsgCmd", rsp.fromServiceMsg.getServiceCmd());
                                intent.putExtra("offlineMsgContent", getBusiBuf(rsp.fromServiceMsg));
                                try {
                                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                    QalService.this.sendBroadcast(intent);
                                } catch (Exception e1) {
                                    QLog.d(TAG, 1, "sendBootAction " + e1);
                                }
                            }
                        }
                    }
                } catch (DeadObjectException e) {
                    // DeadObjectException means the client process holding the callback has died;
                    // clearing the callback sends later push messages down the broadcast path.
                    callbacker = null;
                } catch (Exception e) {
                    QLog.e(TAG, 1,"Process server message failed " + e, e);
                }
            }
        }
        /**
         * Drops the first four bytes of the buffer: a 10-byte buffer gives 6 bytes, a 4-byte
         * buffer gives an empty array, and anything shorter gives null.
         */
        private byte[] getBusiBuf(FromServiceMsg fromServiceMsg)
        {
            byte[] busibuffer = null;
            byte[] buffer = fromServiceMsg.getWupBuffer();
            if((buffer.length-4) >= 0)
            {
                busibuffer = new byte[buffer.length - 4];
                System.arraycopy(buffer, 4, busibuffer, 0, buffer.length - 4);
            }
            return busibuffer;
        }
    }

    private void setServiceServerEnv(final int serverEnv) {
        // 0 matches the default env used elsewhere in this service, so nothing is sent for it.
        if (serverEnv == 0) {
            return;
        }
        ToServiceMsg msg = new ToServiceMsg("",
                "0", "qal.setServerEnv");
        msg.setMsfCommand(NetCommand.qal_setServerEnv);
        msg.setNeedCallback(false);
        msg.addAttribute("serverEnv", serverEnv);
        messageReqHandler.handleMsgReq(msg);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        QLog.i(TAG, 1, "onTaskRemoved, restarting QalService...");
        // Broadcasts a task-removed action, including stopped packages, before the default
        // handling; this method itself only sends the broadcast.
        Intent restartService = new Intent("com.tencent.qcloud.qal.TASK_REMOVED")
                .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        getApplicationContext().sendBroadcast(restartService);
        super.onTaskRemoved(rootIntent);
    }
}
