package com.tencent.imsdk.utils;

import android.content.Context;
import android.provider.Settings;

import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMUser;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.im_quality_report;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One quality event: what was done (the event id), its result and how long it took. Reports are
 * queued and sent in batches by the ReportWorker.
 */
public class QualityReportHelper {
    private static final String TAG = QualityReportHelper.class.getSimpleName();
    static final String CMD_QUALITY_REPORT = "im_open_status.stat_quality_report";

    private final int eventId;
    private final long startTime = System.currentTimeMillis();
    private int code;
    private String msg = "";

    public QualityReportHelper(int eventId) {
        this.eventId = eventId;
    }

    public void init(int code, String msg) {
        this.code = code;
        this.msg = msg == null ? "" : msg;
    }

    public void report() {
        IMContext.getInstance().getReportWorker().offer(buildItem(false));
    }

    /**
     * The same report with the device's Android id attached.
     */
    public void reportDeviceID() {
        IMContext.getInstance().getReportWorker().offer(buildItem(true));
    }

    private byte[] buildItem(boolean withDevice) {
        im_quality_report.EvtItem item = newItem(UUID.randomUUID().toString(), eventId);
        item.msg_cmd_error_code.setHasFlag(true);
        item.msg_cmd_error_code.uint32_code.set(code);
        item.msg_cmd_error_code.bytes_err_msg.set(ByteStringMicro.copyFromUtf8(msg));
        item.uint32_delay_ms.set((int) (System.currentTimeMillis() - startTime));
        Context context = IMContext.getInstance().getContext();
        if (withDevice && context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            item.msg_device_id.setHasFlag(true);
            item.msg_device_id.bytes_android_id.set(ByteStringMicro.copyFromUtf8(androidId == null ? "" : androidId));
        }
        return item.toByteArray();
    }

    /**
     * An event item with its unique key, its event id and now as its report time.
     */
    static im_quality_report.EvtItem newItem(String key, int eventId) {
        im_quality_report.EvtItem item = new im_quality_report.EvtItem();
        item.bytes_uniq_key.set(ByteStringMicro.copyFromUtf8(key));
        item.uint32_event_id.set(eventId);
        item.uint32_report_time.set((int) (System.currentTimeMillis() / 1000));
        return item;
    }

    /**
     * Sends the items in one request under cmd as identifier, and logs the outcome under tag as
     * that of a "kind report".
     */
    static void send(String identifier, String cmd, List<byte[]> items, final String tag, final String kind) {
        im_quality_report.ReqBody req = new im_quality_report.ReqBody();
        for (byte[] item : items) {
            req.rpt_msg_evt_item.add(ByteStringMicro.copyFrom(item));
        }
        NetworkHelper.sendSSOMsg(identifier, cmd, req.toByteArray(), new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int code, String desc) {
                QLog.e(tag, kind + " report failed, code: " + code + "|desc: " + desc);
            }

            @Override
            public void onSuccess(byte[] data) {
                QLog.d(tag, kind + " report sent");
            }
        });
    }

    /**
     * Sends queued reports in batches as any logged-in user, waiting while nobody is logged in.
     * At most 200 reports wait; more are dropped.
     */
    public static class ReportWorker extends Thread {
        private static final long WAIT_FOR_USER_MS = 5000;
        private final LinkedBlockingQueue<byte[]> items = new LinkedBlockingQueue<>(200);

        public ReportWorker() {
            super("ReportWorker");
            setDaemon(true);
        }

        void offer(byte[] item) {
            items.offer(item);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    List<byte[]> batch = new ArrayList<>();
                    batch.add(items.take());
                    IMUser user;
                    while ((user = IMContext.getInstance().getAnyOnlineUser()) == null) {
                        TimeUnit.MILLISECONDS.sleep(WAIT_FOR_USER_MS);
                    }
                    items.drainTo(batch);
                    send(user.getIdentifier(), CMD_QUALITY_REPORT, batch, TAG, "quality");
                } catch (InterruptedException e) {
                    QLog.e(TAG, "report worker interrupted");
                }
            }
        }
    }
}
