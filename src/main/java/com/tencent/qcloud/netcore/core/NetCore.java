/*
 * Runs the process's single SSO request cycle on top of the socket engine and the codec.
 * sendSsoMsg stamps each request with an SSO seq, records it in pending, schedules its timeout and
 * either sends it or parks it in waiting. onConnOpened pings the new link and flushes waiting,
 * onResponse matches answers to pending by seq, and onConnClosed fails what was in flight. Each
 * outcome ends as a MsfMessagePair on msfMessagePairs, and init must run before any send.
 */
package com.tencent.qcloud.netcore.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.qcloud.netcore.codec.CodecCallback;
import com.tencent.qcloud.netcore.codec.CodecWrapper;
import com.tencent.qcloud.netcore.codec.FromServiceMsg;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.manager.ConfigManager;
import com.tencent.qcloud.netcore.sdk.MsfMessagePair;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.socket.LongLinkSocketEngine;
import com.tencent.qcloud.netcore.utils.CloseConnReason;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenter;
import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process's SSO core. It keeps every sent request until its answer or its timeout, holds
 * requests made while the link is down until it is up again, and queues answers, pushes and link
 * events as message pairs for the client side.
 */
public class NetCore implements CodecCallback {
    private static final String TAG = "MSF.C.NetCore";
    /** Result code of a request that got no answer in time. */
    public static final int CODE_TIMEOUT = 1002;
    /**
     * Used when a request's timeout is unset or not positive.
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000L;
    /** Marker of the ping: u32 length 21, this value, then 13 zero bytes. */
    private static final int PING_MAGIC = 20140601;

    private static final NetCore core = new NetCore();
    private static final AtomicInteger seqFactory = new AtomicInteger();

    public Context mContext;
    public LongLinkMsgManager mLongLinkMsgManager;
    public ConfigManager configManager;

    private final AccountCenter accountCenter = new AccountCenter();
    private final BlockingQueue<MsfMessagePair> msfMessagePairs = new LinkedBlockingQueue<>();
    /**
     * Holds each request by SSO seq until an answer, its timeout or its link's close removes it;
     * whichever path removes the entry first is the only one that acts.
     */
    private final Map<Integer, ToServiceMsg> pending = new ConcurrentHashMap<>();
    /**
     * Holds requests not yet written to a link. It is guarded by its own monitor, which also
     * covers the matching changes to pending, so sending, flushing and closing cannot interleave.
     */
    private final List<ToServiceMsg> waiting = new ArrayList<>();
    /**
     * Set on open and cleared on close, so one onConnClosed event goes out per opened link.
     */
    private final AtomicBoolean linkOpen = new AtomicBoolean(false);
    private ScheduledExecutorService timeoutChecker;
    /**
     * The ping of the latest link, kept so its echo and its pending entry can be found.
     */
    private volatile ToServiceMsg hello;
    private boolean inited;

    public static NetCore getCore() {
        return core;
    }

    /**
     * Never 0, which is the seq of server pushes and of the ping echo.
     */
    public static int getNextSeq() {
        int seq;
        do {
            // Masking the sign bit keeps seqs positive after the counter overflows:
            // Integer.MIN_VALUE masks to 0, which the loop skips, and MIN_VALUE + 1 gives 1.
            seq = seqFactory.incrementAndGet() & Integer.MAX_VALUE;
        } while (seq == 0);
        return seq;
    }

    /**
     * Only the first call does anything. The link comes up at once when waitConnected, otherwise in
     * the background.
     */
    public synchronized void init(Context context, boolean waitConnected) {
        if (inited) {
            return;
        }
        inited = true;
        mContext = context.getApplicationContext();
        configManager = new ConfigManager();
        timeoutChecker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "NetCoreTimeoutChecker");
            t.setDaemon(true);
            return t;
        });
        NetStore.init(mContext);
        CodecWrapper.init(this);
        mLongLinkMsgManager = new LongLinkMsgManager(this);
        NetConnInfoCenter.init(this);
        registerConnInfoReceiver();
        NetConnInfoCenter.checkConnInfo(mContext);
        if (waitConnected) {
            mLongLinkMsgManager.getSocketEngine().runConnection();
        } else {
            mLongLinkMsgManager.getSocketEngine().makeSureConnected();
        }
    }

    private void registerConnInfoReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(new NetConnInfoCenter(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(new NetConnInfoCenter(), filter);
        }
    }

    public int getNetAppid() {
        return mLongLinkMsgManager.getLastAppid();
    }

    public AccountCenter getAccountCenter() {
        return accountCenter;
    }

    public BlockingQueue<MsfMessagePair> getMsfMessagePairs() {
        return msfMessagePairs;
    }

    public void onNetworkChange() {
        LongLinkSocketEngine engine = mLongLinkMsgManager.getSocketEngine();
        if (engine.isConned()) {
            engine.closeConn(CloseConnReason.closeByNetworkChanged);
        } else {
            engine.makeSureConnected(false);
        }
    }

    /**
     * Sends at once when the link is up, otherwise keeps the request for the next link. Either way
     * it waits for its answer until its timeout (30 s when unset), or until the link it went out on
     * closes.
     */
    public void sendSsoMsg(final ToServiceMsg msg) {
        // -1 is the unset seq from ToServiceMsg; a request that is sent again keeps the seq it
        // already has.
        if (msg.getRequestSsoSeq() == -1) {
            msg.setRequestSsoSeq(getNextSeq());
        }
        if (msg.getTimeout() <= 0) {
            msg.setTimeout(DEFAULT_TIMEOUT);
        }
        final int seq = msg.getRequestSsoSeq();
        boolean sent;
        // The request enters pending before it is written, so an answer read on the socket thread
        // right after the write still finds it.
        synchronized (waiting) {
            pending.put(seq, msg);
            // A negative result from the engine means the request was not written and must wait
            // for a link.
            sent = mLongLinkMsgManager.sendSsoMsg(msg) >= 0;
            if (!sent) {
                waiting.add(msg);
            }
        }
        // Scheduled whether or not the request was sent, so a request held in waiting also gives
        // up after its timeout.
        timeoutChecker.schedule(new Runnable() {
            @Override
            public void run() {
                onTimeout(seq, msg);
            }
        }, msg.getTimeout(), TimeUnit.MILLISECONDS);
        if (!sent) {
            mLongLinkMsgManager.getSocketEngine().makeSureConnected();
        }
    }

    private void onTimeout(int seq, ToServiceMsg msg) {
        // The two-argument remove succeeds only while this same request is still pending under
        // seq, so a request already answered or failed on close is left alone.
        if (!pending.remove(seq, msg)) {
            return;
        }
        synchronized (waiting) {
            waiting.remove(msg);
        }
        QLog.w(TAG, "no answer in time, cmd: " + msg.getServiceCmd() + " seq: " + seq);
        // Heartbeat and ping timeouts close the link. Any other request gets a CODE_TIMEOUT
        // answer: with no timeout set and nothing back after 30000 ms, it is answered with 1002
        // and "timeout".
        if (msg.getMsfCommand() == NetCommand._msf_HeartbeatAlive) {
            mLongLinkMsgManager.getSocketEngine().closeConn(CloseConnReason.continueWaitRspTimeout);
        } else if (msg.getMsfCommand() == NetCommand.qal_Hello) {
            mLongLinkMsgManager.getSocketEngine().closeConn(CloseConnReason.closeByNetDetectFailed);
        } else {
            fail(msg, CODE_TIMEOUT, "timeout");
        }
    }

    /**
     * Answers a request that wants an answer with an error.
     */
    private void fail(ToServiceMsg msg, int code, String desc) {
        // Heartbeats never get an answer pair, even when they ask for one.
        if (msg.isNeedCallback() && msg.getMsfCommand() != NetCommand._msf_HeartbeatAlive) {
            FromServiceMsg from = new FromServiceMsg(msg.getAppId(), msg.getRequestSsoSeq(), msg.getUin(), msg.getServiceCmd(), null);
            from.setBusinessFail(code, desc);
            from.setMsfCommand(msg.getMsfCommand());
            msfMessagePairs.add(new MsfMessagePair(msg, from));
        }
    }

    /**
     * Pings the new link, sends what waited for it and refreshes the server time.
     */
    public void onConnOpened() {
        linkOpen.set(true);
        // The ping asks for no callback. With the 10 s heart-beat timeout, the link is closed as
        // failed net detection if no echo comes back in time.
        ToServiceMsg ping = new ToServiceMsg("", "0", "qal.hello");
        ping.setMsfCommand(NetCommand.qal_Hello);
        ping.setNeedCallback(false);
        ping.setTimeout(ConfigManager.getHeartBeatTimeout());
        // ByteBuffer.allocate zero-fills, so only the first eight bytes need writing.
        ping.putWupBuffer(ByteBuffer.allocate(21).putInt(21).putInt(PING_MAGIC).array());
        // Set before sending, because the echo can be read before sendSsoMsg returns.
        hello = ping;
        sendSsoMsg(ping);
        synchronized (waiting) {
            // The list is copied and cleared first, so anything the engine refuses again goes back
            // into waiting; flushed requests keep their pending entries and timeouts.
            List<ToServiceMsg> queued = new ArrayList<>(waiting);
            waiting.clear();
            for (ToServiceMsg msg : queued) {
                if (mLongLinkMsgManager.sendSsoMsg(msg) < 0) {
                    waiting.add(msg);
                }
            }
        }
        NetConnInfoCenter.impl.checkServerTime();
    }

    public void onConnClosed(CloseConnReason reason) {
        ToServiceMsg ping = hello;
        if (ping != null) {
            // The ping is dropped first, so its later timeout finds nothing and does not close the
            // next link.
            pending.remove(ping.getRequestSsoSeq());
        }
        // What went out on this link is answered on no other, so it fails now rather than at its
        // timeout; what still waits for a link stays.
        synchronized (waiting) {
            for (ToServiceMsg msg : pending.values()) {
                // contains compares with equals, which ToServiceMsg does not override, so this is
                // an identity check.
                if (!waiting.contains(msg) && pending.remove(msg.getRequestSsoSeq(), msg)) {
                    fail(msg, LongLinkSocketEngine.SOCKETENGINE_ERROR_CONNCLOSED, reason.name());
                }
            }
        }
        // getAndSet yields one event per opened link and none for a link that never opened.
        if (linkOpen.getAndSet(false)) {
            msfMessagePairs.add(new MsfMessagePair(null,
                    linkEvent(NetCommand.onConnClosed, LongLinkSocketEngine.SOCKETENGINE_ERROR_CONNCLOSED, reason.name())));
        }
    }

    @Override
    public void onInvalidData(int code, int size) {
        QLog.e(TAG, "invalid data from server, code: " + code + " size: " + size);
        mLongLinkMsgManager.getSocketEngine().closeConn(CloseConnReason.invalidData);
    }

    /**
     * Runs on the socket reader. Answers are matched to their request by SSO seq; anything
     * unmatched is a push.
     */
    @Override
    public void onResponse(int code, FromServiceMsg msg, int size) {
        // Echoes are recognised by cmd MSF and seq 0, a seq getNextSeq never hands out.
        if ("MSF".equals(msg.getServiceCmd()) && msg.getRequestSsoSeq() == 0) {
            ToServiceMsg ping = hello;
            // Only the first echo while the ping is still pending opens the link for the client; a
            // late or repeated echo is ignored.
            if (ping != null && pending.remove(ping.getRequestSsoSeq()) != null) {
                msfMessagePairs.add(new MsfMessagePair(null, linkEvent(NetCommand.onConnOpened, 0, "")));
            }
            return;
        }
        // Any non-empty cookie is kept, from answers and pushes alike, because this runs before
        // the push check.
        byte[] cookie = msg.getMsgCookie();
        if (cookie != null && cookie.length > 0) {
            mLongLinkMsgManager.setMsgCookie(cookie);
        }
        // A seq with no pending request, including one whose request already timed out, is passed
        // up as a push.
        ToServiceMsg to = pending.remove(msg.getRequestSsoSeq());
        if (to == null) {
            msg.setMsfCommand(NetCommand.onRecvPushMsg);
            msfMessagePairs.add(new MsfMessagePair(null, msg));
            return;
        }
        msg.setMsfCommand(to.getMsfCommand());
        // After a successful answer for a real uin, the codec is told it may use the simple head
        // for that uin.
        if (msg.isSuccess() && !"0".equals(msg.getUin())) {
            CodecWrapper.setUseSimpleHead(msg.getUin(), true);
        }
        if (to.getMsfCommand() == NetCommand.getServerTime) {
            byte[] body = msg.getWupBuffer();
            // The server time is the unsigned 32-bit value at bytes 4 to 7, so bytes FF FF FF FF
            // give 4294967295, not -1. This answer goes no further.
            if (msg.isSuccess() && body.length >= 8) {
                NetConnInfoCenter.handleGetServerTimeResp(ByteBuffer.wrap(body).getInt(4) & 0xFFFFFFFFL);
            }
        } else if (to.getMsfCommand() != NetCommand._msf_HeartbeatAlive && to.isNeedCallback()) {
            msfMessagePairs.add(new MsfMessagePair(to, msg));
        }
    }

    private static FromServiceMsg linkEvent(NetCommand command, int code, String desc) {
        FromServiceMsg event = new FromServiceMsg(0, 0, "0", "MSF", null);
        if (code != 0) {
            event.setBusinessFail(code, desc);
        }
        event.setMsfCommand(command);
        return event;
    }
}
