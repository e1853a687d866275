/*
 * Moves IM messages between the network and the app using three worker threads and one endless
 * task-thread loop, each fed by its own blocking deque. Raw push bytes go through manualPush,
 * which may ack the push, may queue a sync, and hands a RecvMsgInfo to this Observable's
 * observers. The sync thread pulls batches from the server, passes C2C-type messages to
 * IMC2CParser, queues the ones it builds for listener delivery, and finally asks the server to
 * remove them. Outgoing messages are queued by sendMessage and then run by every registered
 * IMSendMsgHandler, which share one latch. init must run before anything is offered, because only
 * init creates the deques and starts the threads.
 */
package com.tencent.imsdk.core;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessagePriority;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_push;
import com.tencent.imsdk.protocol.msg_remove;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.imsdk.protocol.msg_sync;
import com.tencent.imsdk.utils.PushReportHepler;
import com.tencent.imsdk.utils.QualityReportHelper;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As an Observable, it passes each push-parsed RecvMsgInfo to observers on the thread that called
 * manualPush; init registers the C2C observer.
 */
public class IMMsgProcessor extends java.util.Observable {
    private static final String TAG = IMMsgProcessor.class.getSimpleName();

    /**
     * 接受收到的消息的数据队列
     */
    private LinkedBlockingDeque<RecvMsgInfo> msgDeque;

    /**
     * 接受的消息队列
     */
    private LinkedBlockingDeque<IMRawData> recvRawDataDeque;

    /**
     * 发送的消息队列
     */
    private LinkedBlockingDeque<IMSendMessageData> sendMessageDeque;

    /**
     * 同步消息队列
     */
    private LinkedBlockingDeque<SyncMsgInfo> syncMsgInfoDeque;

    /**
     * 收到消息的处理线程
     */
    private RawDataWorker rawDataWorker = new RawDataWorker();
    /**
     * The worker's loop reads this flag each round, so it must be true before the thread starts,
     * or the loop exits at once.
     */
    private AtomicBoolean rawDataWorkerRunning = new AtomicBoolean(false);

    /**
     * 发消息的处理线程
     */
    private SendMessageWorker messageWorker = new SendMessageWorker();
    private AtomicBoolean sendMessageWorkerRunning = new AtomicBoolean(false);

    /**
     * 同步消息的处理线程
     */
    private SyncMsgWorker syncMsgWorker = new SyncMsgWorker();
    private AtomicBoolean syncMsgWorkerRunning = new AtomicBoolean(false);

    /**
     * C2C消息通知管理
     * 负责通知上层接口
     */
    private IMMsgObserverC2C c2c = new IMMsgObserverC2C();

    /**
     * Each entry runs once per outgoing message. The list is copy-on-write, so addSendMsgWorker
     * can run while the send thread is iterating.
     */
    private List<IMSendMsgHandler> mSendMsgWorkers = new CopyOnWriteArrayList<>();

    /**
     * The deques are created before any thread starts, because each worker calls take on its deque
     * at once. Calling any offer method before this point would hit a null field.
     */
    public void init() {
        msgDeque = new LinkedBlockingDeque<>();
        recvRawDataDeque = new LinkedBlockingDeque<>();
        sendMessageDeque = new LinkedBlockingDeque<>();
        syncMsgInfoDeque = new LinkedBlockingDeque<>();

        // The flag is set before start(), which guarantees the first while check in run() sees
        // true.
        rawDataWorkerRunning.set(true);
        rawDataWorker.start();

        sendMessageWorkerRunning.set(true);
        messageWorker.start();

        syncMsgWorkerRunning.set(true);
        syncMsgWorker.start();

        addObserver(c2c);
        addSendMsgWorker(new IMSendC2CMsgHandler());

        // The group implementation is loaded by name and its static init is invoked. Any failure,
        // such as the class being absent, is only printed, and setup goes on to start the
        // prepared-message loop.
        Class imGroupImplClass = null;
        try {
            imGroupImplClass = Class.forName("com.tencent.imsdk.IMGroupImpl");
            if (imGroupImplClass == null) {
                return;
            }
            Method initMethod = imGroupImplClass.getMethod("init");
            initMethod.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //处理缓存的预消息
        processPreparedMsg();
    }

    /**
     * Handlers added after a message has been taken are not counted in that message's latch.
     */
    public void addSendMsgWorker(IMSendMsgHandler worker) {
        mSendMsgWorkers.add(worker);
    }

    /**
     * 解析Push消息
     */
    public void manualPush(final String identify, final byte[] data) {
        // Runs on RawDataWorker or on any direct caller. An empty identifier or unparsable bytes
        // end the call before any ack or notification is sent.
        QLog.i(TAG, "RecvMsg|1-OnlinePush" + "|identifier: " + identify);
        if (TextUtils.isEmpty(identify)) {
            return;
        }
        //解析PUSH消息
        msg_push.ReqBody reqBody = new msg_push.ReqBody();
        try {
            reqBody.mergeFrom(data);
        } catch (InvalidProtocolBufferMicroException e) {
            e.printStackTrace();
            QLog.e(TAG, "RecvMsg|2-MsgParse|build push failed");
            return;
        }

        // For a user who is not logged in, the whole payload goes to the offline parser instead,
        // so no ack is sent, no sync is queued and no observers are notified.
        IMUser im = IMContext.getInstance().getUser(identify);
        //未登录时按离线消息解析
        if (!im.isLoggedIn()) {
            IMOfflineMsgParser.parseOfflineMsg(identify, IMContext.getInstance().getContext(), data);
            return;
        }
        // An ack is sent unless the push sets no_need_ack to exactly 1. The ack echoes back the
        // push's session data, and no reply is awaited.
        if (reqBody.uint32_no_need_ack.get() != 1) {
            msg_push.RspBody rspBody = new msg_push.RspBody();
            rspBody.bytes_session_data.setHasFlag(true);
            rspBody.bytes_session_data.set(ByteStringMicro.copyFrom(reqBody.bytes_session_data.get().toByteArray()));
            NetworkHelper.sendSSOMsg(identify, "im_open_push.msg_push", rspBody.toByteArray(), null);
        }

        // Only bit 0 is tested. For example, a flag of 3 gives 3 & 1 = 1, so an online sync is
        // queued, while a flag of 2 gives 0, so none is queued.
        if ((reqBody.uint32_flag.get() & 0x01) > 0) {
            //需要主动拉取一下消息
            offerSyncMsgInfo(new SyncMsgInfo(identify, true));
        }

        //最后在处理msg_push中的消息
        RecvMsgInfo info = new RecvMsgInfo(identify);
        info.pbServerMsg = reqBody.msg_msg.get();
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears the flag again after notifying.
        setChanged();
        notifyObservers(info);
    }

    /**
     * 内部同步消息流程
     */
    public void offerSyncMsgInfo(SyncMsgInfo syncMsgInfo) {
        try {
            // The deque is unbounded by default, so put does not block in practice. If the thread
            // is interrupted, the item is dropped and only a stack trace is printed.
            syncMsgInfoDeque.put(syncMsgInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void offerRecvMsgInfo(RecvMsgInfo recvMsgInfo) {
        try {
            msgDeque.put(recvMsgInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void offerRawData(IMRawData info) {
        try {
            recvRawDataDeque.put(info);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void offerSendMessage(IMSendMessageData sendMessageData) {
        try {
            sendMessageDeque.put(sendMessageData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理预消息
     */
    public void processPreparedMsg() {
        // The posted runnable never returns. It holds one task thread for as long as the process
        // lives, taking each queued RecvMsgInfo and passing it on to notifyPreparedMessage.
        IMContext.getInstance().runOnTaskThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        RecvMsgInfo info = msgDeque.take();
                        if (info == null) {
                            continue;
                        }

                        if (info.isSave) {

                        }
                        notifyPreparedMessage(info);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 通知消息的处理
     */
    public void notifyPreparedMessage(final RecvMsgInfo msg) {
        // Returns quietly when the user is unknown or has no listeners. Otherwise delivery happens
        // later on the main thread, not on the caller's thread.
        IMUser user = IMContext.getInstance().getUser(msg.identifier);
        if (user == null) {
            return;
        }
        final Set<TIMMessageListener> listeners = user.getMessageListeners();
        if (listeners.isEmpty()) {
            QLog.i(TAG, "RecvMsg|5-Callback|failed, msg listener not found");
            return;
        }
        // The snapshot is taken under the user's lock. Listeners added or removed afterwards do
        // not change this delivery.
        final List<TIMMessageListener> listenersCopy = new ArrayList<>();
        synchronized (user) {
            listenersCopy.addAll(listeners);
        }

        //通知列表，遇上返回true就直接不让下层收到消息
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                QLog.i(TAG, "RecvMsg|5-Callback" + "|listener size: " + listenersCopy.size());
                // Listeners are called in the set's iteration order, and one that returns true
                // stops the rest. For example, with A, B and C, if B returns true then C never
                // sees the message.
                for (TIMMessageListener listener : listenersCopy) {
                    if (listener != null) {
                        if (listener.onNewMessages(Collections.singletonList(msg.msg))) {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 构造消息头部
     */
    public void encodeCommonMsgHead(String identify, TIMMessage msg, msg_common.Msg pbMsg) {
        // Fills pbMsg's head from the TIMMessage's local protobuf. The head has three parts: extra
        // info (priority, business commands, identifier, offline push), a content head
        // (conversation type and the client time, rand and seq values) and a routine head naming
        // the sending instance.
        pbMsg.msg_msg_head.setHasFlag(true);
        pbMsg.msg_msg_head.set(new head.MsgHead());

        head.MsgHead msg_head = pbMsg.msg_msg_head.get();
        msg_head.msg_extra_info.setHasFlag(true);
        msg_head.msg_extra_info.set(new head.MsgExtraInfo());

        head.MsgExtraInfo extra_info = msg_head.msg_extra_info.get();

        msg_local.Msg pb = msg.getPbMsg();

        // Only a zero lifetime is copied. Any other value leaves the field unset in the outgoing
        // head.
        if (pb.lifetime.get() == 0) {
            extra_info.uint32_msg_lifetime.set(0);
        }

        // The business commands are appended, so calling this twice on the same pbMsg would list
        // them twice.
        extra_info.rpt_business_cmd.addAll(pb.rpt_business_cmd.get());
        extra_info.uint32_msg_priority.set(pb.priority.get());

        extra_info.bytes_identifier.set(ByteStringMicro.copyFromUtf8(identify));
        // The offline push block and its Android and APNs parts are each created only when the
        // local message has them. A missing part stays unflagged rather than being sent empty.
        if (pb.offline_push_info.has()) {
            extra_info.msg_offline_push_info.setHasFlag(true);
            extra_info.msg_offline_push_info.set(new head.OfflinePushInfo());
            head.OfflinePushInfo offlinePushInfo = extra_info.msg_offline_push_info.get();
            offlinePushInfo.uint32_push_flag.set(pb.offline_push_info.uint32_push_flag.get());
            offlinePushInfo.uint32_notify_mode.set(pb.offline_push_info.uint32_notify_mode.get());
            offlinePushInfo.bytes_desc.set(pb.offline_push_info.bytes_desc.get());
            offlinePushInfo.bytes_ext.set(pb.offline_push_info.bytes_ext.get());
            offlinePushInfo.bytes_title.set(pb.offline_push_info.bytes_title.get());
            if (pb.offline_push_info.msg_android_info.has()) {
                offlinePushInfo.msg_android_info.setHasFlag(true);
                offlinePushInfo.msg_android_info.set(new head.AndroidOfflineInfo());
                offlinePushInfo.msg_android_info.get().bytes_sound.set(pb.offline_push_info.msg_android_info.bytes_sound.get());
            }
            if (pb.offline_push_info.msg_apns_info.has()) {
                offlinePushInfo.msg_apns_info.setHasFlag(true);
                offlinePushInfo.msg_apns_info.set(new head.ApnsOfflineInfo());
                offlinePushInfo.msg_apns_info.get().bytes_sound.set(pb.offline_push_info.msg_apns_info.bytes_sound.get());
                offlinePushInfo.msg_apns_info.get().uint32_badge_mode.set(pb.offline_push_info.msg_apns_info.uint32_badge_mode.get());
            }
        }

        //可变包头
        msg_head.msg_content_head.setHasFlag(true);
        msg_head.msg_content_head.set(new head.ContentHead());

        head.ContentHead contentHead = msg_head.msg_content_head.get();
        TIMConversation conversation = msg.getConversation();
        // The content type comes from the conversation, so getConversation must not return null
        // here.
        contentHead.uint32_type.set(conversation.getType().getValue());
        contentHead.uint32_subtype.set(6);
        // The long values are narrowed to int, which keeps only their low 32 bits.
        contentHead.uint32_client_time.set((int) pb.client_time.get());
        contentHead.uint32_rand.set((int) pb.rand.get());
        contentHead.uint32_seq.set((int) pb.seq.get());

        //指令
        msg_head.msg_routine_head.setHasFlag(true);
        msg_head.msg_routine_head.set(new head.RoutineHead());
        head.RoutineHead routineHead = msg_head.msg_routine_head.get();
        //instctrl
        routineHead.msg_inst_ctrl.setHasFlag(true);
        routineHead.msg_inst_ctrl.set(new head.InstCtrl());
        head.InstCtrl instCtrl = routineHead.msg_inst_ctrl.get();
        instCtrl.msg_from_inst.setHasFlag(true);
        instCtrl.msg_from_inst.set(new head.InstInfo());
        head.InstInfo instInfo = instCtrl.msg_from_inst.get();
        // These are fixed values. Instance id and SSO bid both come from the same
        // NetworkHelper.getBid() call.
        instInfo.uint32_apppid.set(1023);
        instInfo.uint32_instid.set(NetworkHelper.getBid());
        instInfo.uint32_platform.set(IMFunc.getClientType());
        instInfo.uint32_productid.set(IMContext.getInstance().getSdkConfig().getSdkAppId());
        instInfo.uint32_sso_bid.set(NetworkHelper.getBid());
    }

    /**
     * 组成服务器扩展包消息
     */
    public void encodeServerMsgBody(TIMMessage message, msg_common.Msg pbMsg) {
        // A message with no elements gets no body at all. Otherwise each local element is
        // converted in order.
        msg_local.Msg pb = message.getPbMsg();
        if (pb.elem.size() > 0) {
            pbMsg.msg_msg_body.setHasFlag(true);
            pbMsg.msg_msg_body.set(new msg_server.MsgBody());
            msg_server.MsgBody body = pbMsg.msg_msg_body.get();
            body.rich_text.setHasFlag(true);
            body.rich_text.set(new msg_server.RichText());
            // Elements the converter cannot map (it returns null) are skipped. For example, three
            // local elements with one unmappable give a rich text of two.
            for (msg_local.Msg.Elem elem : pb.elem.get()) {
                msg_server.Elem serverElem = IMElemProcessor.getInstance().buildServerElemFromLocalElem(elem);
                if (serverElem != null) {
                    body.rich_text.elems.add(serverElem);
                }
            }
        }
    }

    /**
     * 组建消息
     */
    public void decodeServerMsgBody(RecvMsgInfo recvMsgInfo, msg_local.Msg pbMsg, final TIMCallBack callBack) {
        // Copies the server message's times, seq, rand and extra info into pbMsg, wraps pbMsg in a
        // new TIMMessage on recvMsgInfo, and then lets IMElemProcessor build the elements and
        // report through callBack.
        final msg_common.Msg serverMsg = recvMsgInfo.pbServerMsg;
        head.RoutineHead routineHead = serverMsg.msg_msg_head.msg_routine_head.get();
        head.ContentHead contentHead = serverMsg.msg_msg_head.msg_content_head.get();
        msg_server.MsgBody body = serverMsg.msg_msg_body.get();

        pbMsg.status.set(TIMMessageStatus.SendSucc.getValue());
        pbMsg.server_time.set(contentHead.uint32_server_time.get());
        pbMsg.client_time.set(contentHead.uint32_client_time.get());
        pbMsg.seq.set(contentHead.uint32_seq.get());
        pbMsg.rand.set(contentHead.uint32_rand.get());
        pbMsg.status.set(TIMMessageStatus.SendSucc.getValue());

        // Without extra info, priority, lifetime, offline push and sender are left as pbMsg
        // already had them.
        if (serverMsg.msg_msg_head.msg_extra_info.has()) {
            //优先级
            pbMsg.rpt_business_cmd.addAll(serverMsg.msg_msg_head.msg_extra_info.rpt_business_cmd.get());
            if (serverMsg.msg_msg_head.msg_extra_info.uint32_msg_priority.has()) {
                pbMsg.priority.set(serverMsg.msg_msg_head.msg_extra_info.uint32_msg_priority.get());
            } else {
                pbMsg.priority.set(TIMMessagePriority.Normal.getValue());
            }
            //消息存活时间
            if (serverMsg.msg_msg_head.msg_extra_info.uint32_msg_lifetime.has()) {
                pbMsg.lifetime.set(serverMsg.msg_msg_head.msg_extra_info.uint32_msg_lifetime.get());
            } else {
                // A missing lifetime becomes 1, while one that is present is copied as is,
                // including 0.
                pbMsg.lifetime.set(1);
            }

            if (serverMsg.msg_msg_head.msg_extra_info.msg_offline_push_info.has()) {
                head.OfflinePushInfo offlinePushInfo = serverMsg.msg_msg_head.msg_extra_info.msg_offline_push_info.get();
                msg_local.Msg.OfflinePushInfo info = new msg_local.Msg.OfflinePushInfo();
                info.bytes_desc.set(offlinePushInfo.bytes_desc.get());
                info.bytes_ext.set(offlinePushInfo.bytes_ext.get());
                info.uint32_push_flag.set(offlinePushInfo.uint32_push_flag.get());
                info.uint32_notify_mode.set(offlinePushInfo.uint32_notify_mode.get());
                info.bytes_title.set(offlinePushInfo.bytes_title.get());
                pbMsg.offline_push_info.setHasFlag(true);
                pbMsg.offline_push_info.set(info);
            }

            //消息是否被隐藏
            if (serverMsg.msg_msg_head.msg_extra_info.uint32_place_msg.get() != 0) {
                // A nonzero place_msg flag replaces the SendSucc status set above with HasDeleted.
                pbMsg.status.set(TIMMessageStatus.HasDeleted.getValue());
            }

            // The sender is overwritten only by a non-empty identifier. An empty one leaves any
            // existing sender.
            if (serverMsg.msg_msg_head.msg_extra_info.bytes_identifier.has()) {
                String identity = serverMsg.msg_msg_head.msg_extra_info.bytes_identifier.get().toStringUtf8();
                if (!TextUtils.isEmpty(identity)) {
                    pbMsg.sender.set(identity);
                }
            }
        }

        // The message is created before the elements are built and travels to the element builder
        // inside recvMsgInfo.
        recvMsgInfo.msg = new TIMMessage(pbMsg);

        //构建Elem
        IMElemProcessor.getInstance().buildLocalElemFromServerElem(recvMsgInfo, callBack);
    }

    /**
     * Each handler is given info and latch through init, but is run only when info is not null.
     * Passing null therefore only re-initialises the handlers.
     */
    private void notifySendMsgWorker(SendMsgInfo info, CountDownLatch latch) {
        for (IMSendMsgHandler worker : mSendMsgWorkers) {
            worker.init(info, latch);
            if (info != null) worker.run();
        }
    }

    /**
     * SDK内部发消息接口
     */
    public void sendMessage(final String identify, final TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        //初始化发消息QualityReport参数
        QualityReportHelper helper = new QualityReportHelper(2);

        //检查是否连接状态已初始化
        if (IMFunc.preCheck(message == null, callBack, helper) != 0) {
            return;
        }
        //是否已登录
        if (!IMFunc.isLoginCheck(identify, callBack, helper)) {
            return;
        }
        // The preChecks have passed at this point, so the rest happens on SendMessageWorker, and
        // the caller learns the result only through callBack.
        IMSendMessageData sendMessageData = new IMSendMessageData(message, identify, callBack, helper);
        offerSendMessage(sendMessageData);
    }

    /**
     * Drains raw push data one item at a time. Each item is parsed and dispatched by manualPush on
     * this thread before the next one is taken.
     */
    class RawDataWorker extends Thread {
        RawDataWorker() {
            super("RawDataWorker");
        }

        @Override
        public void run() {
            while (rawDataWorkerRunning.get()) {
                try {
                    IMRawData rawData = recvRawDataDeque.take();
                    // An interrupt while waiting only prints a trace, and the loop waits again.
                    manualPush(rawData.identify, rawData.data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 同步消息的线程
     */
    class SyncMsgWorker extends Thread {
        SyncMsgWorker() {
            super("SyncMsgWorker");
        }

        @Override
        public void run() {
            while (syncMsgWorkerRunning.get()) {
                try {
                    // One SyncMsgInfo is handled to completion, through all of its rounds, before
                    // the next one is taken.
                    final SyncMsgInfo syncMsgInfo = syncMsgInfoDeque.take();

                    final String identifier = syncMsgInfo.identifier;
                    boolean isSyncOnline = syncMsgInfo.isSyncOnline;

                    // This request is shared by every round of this sync. Keys from all rounds
                    // pile up in it and are sent together once the rounds end.
                    msg_remove.ReqBody removeMsgReqBody = new msg_remove.ReqBody();
                    while (true) {
                        // Rounds stop after the end flag has been sent or once retrytimes reaches
                        // 0. For example, the default of 3 allows three failed rounds.
                        if (syncMsgInfo.isFinished) {
                            break;
                        }
                        if (syncMsgInfo.retrytimes <= 0) {
                            break;
                        }

                        QLog.i(TAG, "SyncMsg|1-Begin" + "|SyncFlag: " + syncMsgInfo.syncFlag + "|isOnlineSync: " + syncMsgInfo.isSyncOnline);

                        // Cleared each round so an error or an answer left by an earlier round is
                        // not taken for this round's.
                        syncMsgInfo.errInfo.setCode(0);
                        syncMsgInfo.errInfo.setMsg("");
                        syncMsgInfo.rspbuf = null;

                        msg_sync.ReqBody syncMsgReqBody = new msg_sync.ReqBody();
                        syncMsgReqBody.enum_flag.set(syncMsgInfo.syncFlag);
                        // The user's stored cookie is sent each round, and a successful round
                        // replaces it. That lets the next request continue from where this one
                        // stopped.
                        syncMsgReqBody.bytes_cookie.set(ByteStringMicro.copyFrom(IMContext.getInstance().getUser(identifier).getCookie()));
                        syncMsgReqBody.uint32_need_remove_msg.set(1);
                        syncMsgReqBody.uint32_is_online_sync.set(isSyncOnline ? 1 : 0);

                        // 同步结束标志
                        if (syncMsgInfo.syncFlag == 2) {
                            // A flag of 2 from the server means the sync is done. One closing
                            // request is sent without waiting for a reply, and this SyncMsgInfo is
                            // then marked finished.
                            QLog.i(TAG, "SyncMsg|4-End" + "|sync finished");
                            NetworkHelper.sendSSOMsg(identifier, "im_open_msg.msg_sync", syncMsgReqBody.toByteArray(), null);

                            syncMsgInfo.isFinished = true;
                            break;
                        }

                        // The latch turns the asynchronous SSO reply into a blocking wait. Either
                        // callback releases it.
                        final CountDownLatch ssoSignal = new CountDownLatch(1);

                        NetworkHelper.sendSSOMsg(identifier, "im_open_msg.msg_sync", syncMsgReqBody.toByteArray(), new TIMValueCallBack<byte[]>() {
                            @Override
                            public void onError(int code, String desc) {
                                QLog.e(TAG, "SyncMsg|2-Request|failed, code: " + code + "|descr: " + desc);
                                syncMsgInfo.errInfo.setCode(code);
                                syncMsgInfo.errInfo.setMsg(desc);
                                syncMsgInfo.retrytimes--;
                                ssoSignal.countDown();
                            }

                            @Override
                            public void onSuccess(byte[] rspbuf) {
                                QLog.i(TAG, "SyncMsg|2-Request|succ");
                                syncMsgInfo.rspbuf = rspbuf;
                                ssoSignal.countDown();
                            }
                        });

                        try {
                            // The await result is ignored. A timeout is detected below by rspbuf
                            // still being null.
                            ssoSignal.await(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted wait goes back to the loop top without using up a
                            // retry.
                            continue;
                        }
                        // onError has already decremented retrytimes, so it is not decremented
                        // again here.
                        if (syncMsgInfo.errInfo.getCode() != 0) {
                            continue;
                        }
                        // No answer in time: this round counts as a failed try.
                        if (syncMsgInfo.rspbuf == null) {
                            syncMsgInfo.retrytimes--;
                            continue;
                        }
                        //解析同步消息
                        msg_sync.RspBody syncMsgRspBody = new msg_sync.RspBody();
                        try {
                            // A reply that cannot be parsed counts as one failed try.
                            syncMsgRspBody.mergeFrom(syncMsgInfo.rspbuf);
                        } catch (InvalidProtocolBufferMicroException e) {
                            e.printStackTrace();
                            //解包失败
                            QLog.e(TAG, "SyncMsg|3-Parse|failed, parse rsp failed");
                            syncMsgInfo.retrytimes--;
                            continue;
                        }

                        //检测错误
                        if (syncMsgRspBody.msg_cmd_error_code.uint32_code.get() != 0) {
                            // A nonzero command error code in the reply counts as one failed try,
                            // and its code and message are kept in errInfo.
                            QLog.e(TAG, "SyncMsg|3-Parse|failed, code: " + syncMsgRspBody.msg_cmd_error_code.uint32_code.get() + "|desc: " + syncMsgRspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
                            syncMsgInfo.errInfo.setCode(syncMsgRspBody.msg_cmd_error_code.uint32_code.get());
                            syncMsgInfo.errInfo.setMsg(syncMsgRspBody.msg_cmd_error_code.bytes_err_msg.get().toStringUtf8());
                            syncMsgInfo.retrytimes--;
                            continue;
                        }

                        QLog.i(TAG, "SyncMsg|3-Parse|succ");

                        // The cookie is saved before the messages are handled, so the next round
                        // starts after this batch even if building some of them fails.
                        IMContext.getInstance().getUser(identifier).setCookie(syncMsgRspBody.bytes_cookie.get().toByteArray());
                        // The next round's request uses the server's flag, and 2 ends the loop on
                        // the following pass.
                        syncMsgInfo.syncFlag = syncMsgRspBody.enum_flag.get();

                        for (msg_sync.UinPairMsg msg : syncMsgRspBody.rpt_msg_uin_pair_msg.get()) {
                            msg.msg_completed.get();
                            for (msg_common.Msg serverMsg : msg.rpt_msg_msg.get()) {
                                PushReportHepler.internalReport(identifier, serverMsg, false);
                                RecvMsgInfo recvMsgInfo = new RecvMsgInfo(identifier);
                                recvMsgInfo.pbServerMsg = serverMsg;
                                // Only C2C-type messages are built, queued and marked for removal.
                                // Messages of other types are only reported.
                                if (serverMsg.msg_msg_head.msg_content_head.uint32_type.get() == TIMConversationType.C2C.getValue()) {
                                    IMC2CParser parser = new IMC2CParser();
                                    parser.buildLocalMsg(recvMsgInfo, new TIMCallBack() {
                                        @Override
                                        public void onError(int code, String descr) {
                                            QLog.e(TAG, "build local msg failed, code: " + code + "|desc: " + descr);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            // Queued only after the local message has been built
                                            // successfully. A failed build is logged and dropped.
                                            offerRecvMsgInfo(recvMsgInfo);
                                        }
                                    });
                                    // The message is marked for removal as soon as its build has
                                    // started, whether or not the build succeeds.
                                    parser.addMsg2Remove(serverMsg, removeMsgReqBody);
                                }
                            }
                        }
                    }
                    //清除消息
                    if (removeMsgReqBody.rpt_msg_msg_key.size() > 0) {
                        // One removal request covers every key gathered in all rounds, and it is
                        // sent only when at least one key exists. Its outcome is only logged.
                        NetworkHelper.sendSSOMsg(identifier, "im_open_msg.msg_remove", removeMsgReqBody.toByteArray(), new TIMValueCallBack<byte[]>() {
                            @Override
                            public void onError(int code, String desc) {
                                QLog.d(TAG, "msg_remove failed, code: " + code + "|desc: " + desc);
                            }

                            @Override
                            public void onSuccess(byte[] rspBuf) {
                                msg_remove.RspBody rspRemoveMsg = new msg_remove.RspBody();
                                try {
                                    rspRemoveMsg.mergeFrom(rspBuf);
                                } catch (InvalidProtocolBufferMicroException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // A reply with no error-code block is treated as nothing to log.
                                if (!rspRemoveMsg.msg_cmd_error_code.has()) {
                                    return;
                                }
                                if (rspRemoveMsg.msg_cmd_error_code.uint32_code.get() != 0) {
                                    QLog.d(TAG, "msg_remove failed, code: " + rspRemoveMsg.msg_cmd_error_code.uint32_code.get() + "|desc: " + rspRemoveMsg.msg_cmd_error_code.bytes_err_msg.get());
                                } else {
                                    QLog.d(TAG, "msg_remove succ");
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SendMessageWorker extends Thread {
        SendMessageWorker() {
            super("SendMessageWorker");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Handlers are re-initialised with nulls before each wait, so none keeps the
                    // previous message's info or latch while the thread is idle.
                    notifySendMsgWorker(null, null);

                    // Each message is handled start to finish, through every handler and the wait,
                    // before the next one is taken, so sends go out one at a time in queue order.
                    IMSendMessageData sendMessageData = sendMessageDeque.take();
                    final String identify = sendMessageData.identify;
                    final TIMMessage message = sendMessageData.message;
                    final TIMValueCallBack<TIMMessage> callBack = sendMessageData.callBack;

                    QLog.i(TAG, "SendMsg|1-Begin|succ");

                    msg_local.Msg localMsg = message.getPbMsg();
                    // The message is stamped as the sender's own and set to Sending before any
                    // handler sees it.
                    localMsg.is_self.set(true);
                    localMsg.sender.set(identify);
                    localMsg.status.set(TIMMessageStatus.Sending.getValue());

                    // The latch count equals the number of handlers, so the wait succeeds only
                    // after that many countDown calls within 30 seconds. For example, two handlers
                    // need two calls.
                    CountDownLatch signal = new CountDownLatch(mSendMsgWorkers.size());

                    SendMsgInfo sendMsgInfo = new SendMsgInfo(identify, IMContext.getInstance().getUser(identify).getTinyid(), message);
                    notifySendMsgWorker(sendMsgInfo, signal);

                    try {
                        // A wait that times out or is interrupted sets 6012.
                        if (!signal.await(30, TimeUnit.SECONDS)) {
                            sendMsgInfo.code = 6012;
                            sendMsgInfo.descr = "sendMsg timeout";
                        }
                    } catch (InterruptedException e) {
                        sendMsgInfo.code = 6012;
                        sendMsgInfo.descr = "sendMsg timeout";
                    }

                    // A nonzero code marks the send failed. The code may come from a handler
                    // writing to sendMsgInfo or from the timeout branch above.
                    if (sendMsgInfo.code != 0) {
                        localMsg.status.set(TIMMessageStatus.SendFail.getValue());
                        IMErrInfo imErrInfo = new IMErrInfo(sendMsgInfo.code, sendMsgInfo.descr);
                        QLog.e(TAG, "SendMsg|4-Callback|succ, code: " + imErrInfo.getCode() + "|desc: " + imErrInfo.getMsg());
                        IMContext.getInstance().notifyError(imErrInfo, callBack);
                        // On failure the quality report carries the error code and text. On
                        // success it is reported with no init call.
                        sendMessageData.helper.init(imErrInfo.getCode(), imErrInfo.getMsg());
                        sendMessageData.helper.report();
                        continue;
                    }

                    // Success is reached only when the latch completed in time and no handler left
                    // a code.
                    localMsg.status.set(TIMMessageStatus.SendSucc.getValue());

                    QLog.i(TAG, "SendMsg|4-Callback" + ", callback: " + callBack);
                    IMContext.getInstance().notifySuccess(message, callBack);
                    sendMessageData.helper.report();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Carries one received message from the raw server form (pbServerMsg) to the built TIMMessage
     * (msg) and then on to listeners.
     */
    public static class RecvMsgInfo {
        public String identifier;           //消息的收件者
        public msg_common.Msg pbServerMsg;
        public TIMMessage msg;
        /**
         * Looked up once at construction from the identifier.
         */
        public long selfTinyid = 0;
        public boolean isSave = false;

        public RecvMsgInfo(String identify) {
            this.identifier = identify;
            this.selfTinyid = NetworkHelper.getTinyid(identifier);
        }
    }

    /**
     * Shared by all handlers for one send. A code of 0 means success, and any other value is
     * reported together with descr.
     */
    public static class SendMsgInfo {
        public String senderId = "";
        public long senderTinyId = 0;
        public TIMMessage msg;
        public int code = 0;
        public String descr = "";
        public msg_common.Msg server_msg;
        TIMValueCallBack<TIMMessage> callBack;
        public byte[] rspBuff = null;

        SendMsgInfo(String senderId, long tinyid, TIMMessage msg) {
            this.senderId = senderId;
            this.msg = msg;
            this.senderTinyId = tinyid;
        }
    }

    /**
     * 同步消息信息
     */
    public static class SyncMsgInfo {
        private String identifier;
        private boolean isSyncOnline;
        /**
         * Starts at 0 and is then replaced by the server's flag after each good round. A value of
         * 2 triggers the closing request.
         */
        public int syncFlag = 0;
        /**
         * Counts the failed rounds still allowed. Errors, timeouts, unparsable replies and server
         * error codes each use one.
         */
        public int retrytimes = 3;
        public boolean isFinished = false;
        public IMErrInfo errInfo = new IMErrInfo(0, "");
        public byte[] rspbuf;

        public SyncMsgInfo(String identifier, boolean fromOnline) {
            this.identifier = identifier;
            this.isSyncOnline = fromOnline;
        }
    }
}
