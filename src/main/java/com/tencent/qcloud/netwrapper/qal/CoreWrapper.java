/*
 * Carries QAL traffic over the SSO link through one shared instance. sendMsg, login and unBindID
 * build ToServiceMsg requests, and send files each callback in callbacks under the message's app
 * sequence number. Answers, pushes and link events arrive in the responses queue, which one daemon
 * thread drains into dispatch; there answers are matched to their callback by sequence and run on
 * callbackPool. login stores a Session per identifier, and registration marks it bound; sessions
 * then supply the uin of later requests, the re-registration on each new link and the routing of
 * pushes. init must run before any other call.
 */
package com.tencent.qcloud.netwrapper.qal;

import android.content.Context;

import com.tencent.qcloud.netcore.codec.FromServiceMsg;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.core.LongLinkMsgManager;
import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;
import com.tencent.qcloud.netcore.sdk.CommandCallbackerInfo;
import com.tencent.qcloud.netcore.sdk.MsfMessagePair;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.sdk.NetSdkUtils;
import com.tencent.qcloud.netcore.utils.QLog;
import com.tencent.qcloud.netwrapper.openpb.sdk_init;
import com.tencent.qcloud.netwrapper.remote.MsfSdkWrapper;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Client side of the SSO link: sends QAL requests, keeps each user's session (tinyid, tickets,
 * bound or not) and dispatches what comes back. Answers run on a pool, so a callback that blocks
 * holds up no other; pushes and link events run one by one on the "QalResponseHandler" thread.
 */
public class CoreWrapper {
    private static final String TAG = "QAL.CoreWrapper";
    /** Drops the server binding of a user; its session stays for offline pushes. */
    private static final String CMD_UNREGISTER = "push.cmdUnRegister";
    /** Pushed by the server when it takes a user's binding away. */
    private static final String CMD_FORCE_OFFLINE = "push.forceOffline";
    /**
     * Error code passed to login's callback when the sign-in reply cannot be parsed.
     */
    private static final int CODE_PARSE_FAILED = 6001;
    /**
     * Ten seconds, used for both the sign-in request and the unregister request.
     */
    private static final long LOGIN_TIMEOUT = 10 * 1000L;

    /**
     * Created once at class load; instance() returns this same object on every call.
     */
    private static final CoreWrapper inst = new CoreWrapper();

    /**
     * Pending callbacks keyed by request app sequence. send adds entries on caller threads while
     * dispatch removes them on the handler thread, hence the concurrent map.
     */
    private final Map<Integer, QALValueCallBack> callbacks = new ConcurrentHashMap<>();
    /**
     * Sessions keyed by identifier. Login callbacks write them on pool threads while the
     * dispatcher thread reads them.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /**
     * Daemon threads, so callbacks still running never keep the process alive; the cached pool
     * starts a new thread whenever no idle one is free.
     */
    private final ExecutorService callbackPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "QalCallback");
        t.setDaemon(true);
        return t;
    });
    /**
     * Null until init runs, and init treats a non-null value as already initialized.
     */
    private BlockingQueue<MsfMessagePair> responses;
    private Context context;
    private int sdkAppId;

    /**
     * State of one signed-in user. tinyid serves as its uin on the link; a2 and ticket come from
     * the sign-in reply; bound decides whether its pushes go to the push listener or the offline
     * listener.
     */
    private static class Session {
        final long tinyid;
        final byte[] a2;
        final String ticket;
        /**
         * volatile because pool threads write it while the dispatcher thread reads it in onPush
         * and registerAgain.
         */
        volatile boolean bound;

        Session(long tinyid, byte[] a2, String ticket) {
            this.tinyid = tinyid;
            this.a2 = a2;
            this.ticket = ticket;
        }
    }

    public static CoreWrapper instance() {
        return inst;
    }

    /**
     * In direct mode the answers are taken straight from the core's queue; in service mode they
     * arrive through putRspFromService.
     */
    synchronized void init(Context ctx, int appId, boolean serviceEnabled, int env) {
        // Repeat calls return at once, so the first call's app id, mode and env stay in force.
        if (responses != null) {
            return;
        }
        context = ctx.getApplicationContext();
        sdkAppId = appId;
        LongLinkMsgManager.sdkAppid = appId;
        SpecialMsgTools.init(NetSdkUtils.getProcessName(context));
        // In direct mode the dispatcher drains the core's own queue object.
        responses = serviceEnabled ? new LinkedBlockingQueue<MsfMessagePair>() : NetCore.getCore().getMsfMessagePairs();
        MsfSdkWrapper.init(context, serviceEnabled, env);
        Thread dispatcher = new Thread("QalResponseHandler") {
            @Override
            public void run() {
                // Loops forever. An interrupt or a runtime failure in one dispatch is logged and
                // the next pair is taken, so one bad message does not stop delivery.
                while (true) {
                    try {
                        dispatch(responses.take());
                    } catch (InterruptedException e) {
                        QLog.e(TAG, "response handler interrupted");
                    } catch (RuntimeException e) {
                        QLog.e(TAG, 1, "response handling failed", e);
                    }
                }
            }
        };
        // Daemon, so the endless loop does not hold the process open.
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    public void putRspFromService(MsfMessagePair pair) {
        // Requires init to have run, since responses is null before that.
        responses.add(pair);
    }

    void sendMsg(String identifier, String cmd, byte[] data, long timeout, QALValueCallBack cb) {
        // The uin is the user's tinyid, or "0" when the identifier has no session yet.
        ToServiceMsg msg = new ToServiceMsg("", uinOf(identifier), cmd);
        msg.setTimeout(timeout);
        msg.putWupBuffer(SpecialMsgTools.addByteLen(data));
        send(msg, cb);
    }

    /**
     * Signs in, then registers the new session on the link; the user is bound once both are done.
     */
    void login(final String identifier, String userSig, final QALCallBack cb) {
        ToServiceMsg msg = SpecialMsgTools.getLoginMsg(sdkAppId, identifier, userSig);
        msg.setTimeout(LOGIN_TIMEOUT);
        send(msg, new QALValueCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(byte[] data) {
                sdk_init.RspBody rsp = new sdk_init.RspBody();
                try {
                    rsp.mergeFrom(data);
                } catch (InvalidProtocolBufferMicroException e) {
                    cb.onError(CODE_PARSE_FAILED, "parse login response failed");
                    return;
                }
                // The session keeps the tinyid, the a2 bytes and a ticket string built from the
                // whole reply; it starts unbound.
                final Session session = new Session(rsp.tinyid.get(), rsp.a2.get().toByteArray(), SpecialMsgTools.loginMsg2String(rsp));
                // A second login for the same identifier replaces the stored session before that
                // registration finishes.
                sessions.put(identifier, session);
                // bindResult marks the session bound only when registration succeeds; a failure
                // reaches cb and leaves the stored session unbound.
                register(identifier, session, bindResult(session, true, cb));
            }
        });
    }

    void unBindID(String identifier, final QALCallBack cb) {
        final Session session = sessions.get(identifier);
        // Without a session there is nothing to unbind, so cb succeeds at once and no request is
        // sent.
        if (session == null) {
            cb.onSuccess();
            return;
        }
        // Sent with the session's tinyid as uin. On success only the bound flag is cleared and the
        // session stays in sessions, so later pushes for it go to the offline listener.
        ToServiceMsg msg = new ToServiceMsg("", String.valueOf(session.tinyid), CMD_UNREGISTER);
        msg.setTimeout(LOGIN_TIMEOUT);
        // The same four-byte body that PushUtil puts on registration messages.
        msg.putWupBuffer(NetSdkUtils.convertInt2Bytes(4));
        send(msg, bindResult(session, false, cb));
    }

    /**
     * Passes an error on to cb; on success marks the session bound or not first.
     */
    private static QALValueCallBack bindResult(final Session session, final boolean bound, final QALCallBack cb) {
        return new QALValueCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(byte[] data) {
                // Set before cb runs, so cb already sees the new bound state.
                session.bound = bound;
                cb.onSuccess();
            }
        };
    }

    long getTinyId(String identifier) {
        Session session = sessions.get(identifier);
        // A result of 0 here, or null from getA2, means the identifier has no session.
        return session == null ? 0 : session.tinyid;
    }

    byte[] getA2(String identifier) {
        Session session = sessions.get(identifier);
        return session == null ? null : session.a2;
    }

    private void register(String identifier, Session session, QALValueCallBack cb) {
        CommandCallbackerInfo info = new CommandCallbackerInfo();
        // The tinyid becomes the uin that the registration ties to the identifier.
        info.uin = String.valueOf(session.tinyid);
        info.userID = identifier;
        info.ticket = session.ticket;
        send(SpecialMsgTools.getRegisterCmdCallMsg(info), cb);
    }

    private String uinOf(String identifier) {
        Session session = identifier == null ? null : sessions.get(identifier);
        return session == null ? "0" : String.valueOf(session.tinyid);
    }

    private void send(ToServiceMsg msg, QALValueCallBack cb) {
        // Every request carries the QAL app id taken from QALSDKManager.
        msg.setAppId(QALSDKManager.getInstance().getQalAppId());
        if (cb != null) {
            // Stored before the message is sent, so an answer that arrives quickly on the
            // dispatcher thread still finds its callback.
            callbacks.put(msg.getAppSeq(), cb);
        } else {
            // A message sent without a callback is marked as needing no answer.
            msg.setNeedCallback(false);
        }
        MsfSdkWrapper.sdk().sendSsoMessage(msg);
    }

    private void dispatch(MsfMessagePair pair) {
        final FromServiceMsg from = pair.fromServiceMsg;
        // Link events are checked first, then pushes, then answers; a pair without a request, or
        // one marked onRecvPushMsg, counts as a push.
        NetCommand command = from.getMsfCommand();
        QALSDKManager manager = QALSDKManager.getInstance();
        if (command == NetCommand.onConnOpened) {
            QALConnListener listener = manager.getConnListener();
            if (listener != null) {
                listener.onConnected();
            }
            // Runs after the connection listener, so the listener hears of the new link before the
            // re-registrations start.
            registerAgain();
        } else if (command == NetCommand.onConnClosed) {
            QALConnListener listener = manager.getConnListener();
            if (listener != null) {
                listener.onDisconnected(from.getResultCode(), from.getBusinessFailMsg());
            }
        } else if (pair.toServiceMsg == null || command == NetCommand.onRecvPushMsg) {
            onPush(from);
        } else {
            // remove makes each callback fire at most once; an answer whose callback is no longer
            // stored is dropped.
            final QALValueCallBack cb = callbacks.remove(pair.toServiceMsg.getAppSeq());
            if (cb != null) {
                callbackPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // onSuccess receives the business payload only when checkMsgError returns
                        // false.
                        if (!SpecialMsgTools.checkMsgError(from, cb)) {
                            cb.onSuccess(SpecialMsgTools.getBusiBuf(from));
                        }
                    }
                });
            }
        }
    }

    /**
     * A new link knows none of the bound users yet.
     */
    private void registerAgain() {
        // Only bound users are registered again, and the results go to the user status listener
        // because no caller is waiting.
        for (final Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (!entry.getValue().bound) {
                continue;
            }
            // This callback never changes the session, so a failed re-registration leaves the
            // session marked bound.
            register(entry.getKey(), entry.getValue(), new QALValueCallBack() {
                @Override
                public void onError(int code, String desc) {
                    QALUserStatusListener listener = QALSDKManager.getInstance().getUserStatusListener();
                    if (listener != null) {
                        listener.onRegisterFail(entry.getKey(), code, desc);
                    }
                }

                @Override
                public void onSuccess(byte[] data) {
                    QALUserStatusListener listener = QALSDKManager.getInstance().getUserStatusListener();
                    if (listener != null) {
                        listener.onRegisterSucc(entry.getKey());
                    }
                }
            });
        }
    }

    /**
     * Bound users get the push through the push listener of its command, the others through the
     * offline push listener.
     */
    private void onPush(FromServiceMsg from) {
        String identifier = null;
        Session session = null;
        // Scans every session for a tinyid equal to the push's uin, with no early exit; if two
        // identifiers share a tinyid, the last one seen wins.
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (String.valueOf(entry.getValue().tinyid).equals(from.getUin())) {
                identifier = entry.getKey();
                session = entry.getValue();
            }
        }
        String cmd = from.getServiceCmd();
        // A push for a uin with no session is logged and dropped.
        if (session == null) {
            QLog.w(TAG, "push for an unknown uin, cmd: " + cmd);
            return;
        }
        QALSDKManager manager = QALSDKManager.getInstance();
        // A force-offline push unbinds the session whatever its state and goes to the status
        // listener, never to a push listener.
        if (CMD_FORCE_OFFLINE.equals(cmd)) {
            session.bound = false;
            QALUserStatusListener listener = manager.getUserStatusListener();
            if (listener != null) {
                listener.onForceOffline(identifier);
            }
        } else if (session.bound) {
            QALPushListener listener = manager.getPushListener(cmd);
            if (listener != null && !SpecialMsgTools.checkPushMsgError(identifier, from, listener)) {
                listener.onSuccess(identifier, SpecialMsgTools.getBusiBuf(from));
            }
        } else {
            // An unbound user gets an offline message built from the identifier, the command, the
            // payload and the application context.
            QALOfflinePushListener listener = manager.getOfflinePushListener(cmd);
            if (listener != null) {
                QALOffLineMsg msg = new QALOffLineMsg();
                msg.setID(identifier);
                msg.setCmd(cmd);
                msg.setBody(SpecialMsgTools.getBusiBuf(from));
                msg.setContext(context);
                listener.onPushMsg(msg);
            }
        }
    }
}
