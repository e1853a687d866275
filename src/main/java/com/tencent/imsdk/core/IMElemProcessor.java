/*
 * Converts received server message elements into local message elements on one background thread,
 * and converts local elements into public element objects and back into server elements on the
 * caller's thread. Conversions go through a list of builders that are asked in the order they were
 * registered, and the first non-null result is used. buildLocalElemFromServerElem only enqueues
 * the received message and its callback; the worker takes each item, appends the converted
 * elements to the received message's local Msg, and then calls the callback. init must run once,
 * before queued work is processed, because it registers the two built-in builders and starts the
 * worker.
 */
package com.tencent.imsdk.core;

import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class IMElemProcessor {

    private final static String TAG = IMElemProcessor.class.getSimpleName();

    /**
     * Eagerly created single instance; the private constructor keeps callers on getInstance.
     */
    private static IMElemProcessor inst = new IMElemProcessor();

    /**
     * Filled by buildLocalElemFromServerElem on any thread and drained only by the worker; it is
     * unbounded, so put does not wait for space.
     */
    private LinkedBlockingQueue<ElemHandleInfo> elemHandleInfos = new LinkedBlockingQueue<>();

    /**
     * Not running until init calls start; calling init a second time would call start on the same
     * Thread, which Java rejects with IllegalThreadStateException.
     */
    private BuildLocalFromServerWorker worker = new BuildLocalFromServerWorker();

    /**
     * Order decides which builder wins when more than one could convert an element: after init,
     * the text builder is asked before the custom one, and later additions come after both.
     */
    private List<IMElemBuilder> elemBuilders = new ArrayList<>();

    private IMElemProcessor() {

    }

    public static IMElemProcessor getInstance() {
        return inst;
    }

    public void addElemBuilder(IMElemBuilder builder) {
        this.elemBuilders.add(builder);
    }


    public void init() {
        addElemBuilder(new IMElemBuilderText());
        addElemBuilder(new IMElemBuilderCustom());
        worker.start();
    }


    private void putElemHandleInfo(ElemHandleInfo info) {
        try {
            elemHandleInfos.put(info);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of serverElem and info is meaningful per call: the rich-text path passes a
     * single element with null info, and the other path passes null with the whole received
     * message. Returns null when no builder recognises the input.
     */
    private msg_local.Msg.Elem notifyLocalElemBuilders(
            int subType, msg_server.Elem serverElem, IMMsgProcessor.RecvMsgInfo info) {

        msg_local.Msg.Elem localElem = null;
        for (IMElemBuilder builder : elemBuilders) {
            localElem = builder.buildLocalElemFromServerElem(subType, serverElem, info);
            if (localElem != null) {
                break;
            }
        }
        return localElem;
    }

    /**
     * Returns at once; the conversion runs later on the worker thread, and cb is invoked from that
     * thread.
     */
    public void buildLocalElemFromServerElem(IMMsgProcessor.RecvMsgInfo recv, TIMCallBack cb) {

        ElemHandleInfo info = new ElemHandleInfo(recv, cb);
        putElemHandleInfo(info);
    }


    public TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem) {

        TIMElem timElem = null;
        for (IMElemBuilder builder : elemBuilders) {
            timElem = builder.buildTIMElemFromLocalElem(localElem);
            if (timElem != null) {
                break;
            }
        }
        return timElem;

    }


    /**
     * localElem must not be null, because its type is read for the log before any builder runs;
     * returns null, after logging an error, when no builder handles that type.
     */
    public msg_server.Elem buildServerElemFromLocalElem(msg_local.Msg.Elem localElem) {

        msg_server.Elem elem = null;

        QLog.i(TAG, "build elem type: " + localElem.type.get());


        for (IMElemBuilder builder : elemBuilders) {
            elem = builder.buildSeverElemFromLocalElem(localElem);
            if (elem != null) {
                break;
            }
        }

        if (elem == null) {
            QLog.e(TAG, "unknown elem type : " + localElem.type.get());
        }

        return elem;
    }


    private class ElemHandleInfo {
        IMMsgProcessor.RecvMsgInfo recv;
        TIMCallBack cb;

        ElemHandleInfo(IMMsgProcessor.RecvMsgInfo recv, TIMCallBack cb) {
            this.recv = recv;
            this.cb = cb;
        }
    }

    private class BuildLocalFromServerWorker extends Thread {
        BuildLocalFromServerWorker() {
            super("ElemHelper");
        }

        @Override
        public void run() {
            // The loop never ends; an interruption is logged and the next item is awaited.
            while (true) {

                try {

                    ElemHandleInfo info = elemHandleInfos.take();
                    IMMsgProcessor.RecvMsgInfo recv = info.recv;
                    TIMCallBack cb = info.cb;

                    int subType = recv.pbServerMsg.msg_msg_head
                            .msg_content_head.uint32_subtype.get();

                    msg_server.MsgBody serverElems = recv.pbServerMsg.msg_msg_body.get();

                    // Converted elements are appended to the Msg returned here, so the result is
                    // read from the received message, not passed to the callback.
                    msg_local.Msg localMsg = recv.msg.getPbMsg();

                    // subtypes 0x6 and 94 (a group message with lifetime 0) carry rich text:
                    // convert each server elem separately
                    if (subType == 0x6 || subType == 94) {

                        // A rich-text subtype without a rich_text body fails with 6001 and skips
                        // to the next item without reaching onSuccess.
                        if (!serverElems.rich_text.has()) {
                            QLog.e(TAG, "parse elem failed, null 0x6");
                            cb.onError(6001,
                                    "parse elem failed");
                            continue;
                        }

                        for (msg_server.Elem serverElem : serverElems.rich_text.elems.get()) {

                            msg_local.Msg.Elem localElem =
                                    notifyLocalElemBuilders(subType, serverElem, null);

                            // Elements that no builder recognises are dropped; the message still
                            // succeeds if at least one other element converted.
                            if (localElem != null) {
                                localMsg.elem.add(localElem);
                            }
                        }


                    } else {

                        msg_local.Msg.Elem localElem =
                                notifyLocalElemBuilders(subType, null, recv);

                        if (localElem != null) {
                            localMsg.elem.add(localElem);
                        }
                    }

                    // Every path that yields no element ends here; for example, a rich-text body
                    // of three elements that no builder recognises gives an empty list and error
                    // 6001.
                    if (localMsg.elem.isEmpty()) {
                        QLog.e(TAG, "parse elem failed, empty elem");
                        cb.onError(6001,
                                "parse elem failed");
                        continue;
                    }

                    cb.onSuccess();

                } catch (InterruptedException e) {

                    QLog.e(TAG, "parse elem failed, "
                            + Log.getStackTraceString(e));

                    e.printStackTrace();
                }

            }
        }
    }
}
