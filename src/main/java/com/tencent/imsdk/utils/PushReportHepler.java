package com.tencent.imsdk.utils;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMUser;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_common;

import java.util.Collections;

/**
 * Push statistics, sent as quality report events: a click on a third-party push notification, and
 * the arrival of each message, online or by sync.
 */
public class PushReportHepler {
    private static final String TAG = PushReportHepler.class.getSimpleName();
    static final String CMD_PUSH_REPORT = "im_open_status.stat_push_report";
    private static final int EVENT_THIRDPARTY_CLICK = 1;
    private static final int EVENT_RECV_ONLINE = 2;
    private static final int EVENT_RECV_SYNC = 3;

    /**
     * Sent as any logged-in user; dropped when nobody is logged in.
     */
    public static void thirdpartyReport(String busiId) {
        IMUser user = IMContext.getInstance().getAnyOnlineUser();
        if (user == null) {
            QLog.e(TAG, "no user online, push click not reported");
            return;
        }
        send(user.getIdentifier(), EVENT_THIRDPARTY_CLICK, busiId == null ? "" : busiId);
    }

    /**
     * The key names the message by sender, seq and rand.
     */
    public static void internalReport(String identifier, msg_common.Msg msg, boolean onlineOrPush) {
        head.ContentHead contentHead = msg.msg_msg_head.msg_content_head;
        head.RoutineHead routineHead = msg.msg_msg_head.msg_routine_head;
        long from = routineHead.msg_group_info.has() ? routineHead.msg_group_info.uint64_from_uin.get()
                : routineHead.msg_c2c_info.uint64_from_uin.get();
        String key = from + "_" + (contentHead.uint32_seq.get() & 0xFFFFFFFFL) + "_" + (contentHead.uint32_rand.get() & 0xFFFFFFFFL);
        send(identifier, onlineOrPush ? EVENT_RECV_ONLINE : EVENT_RECV_SYNC, key);
    }

    private static void send(String identifier, int eventId, String key) {
        byte[] item = QualityReportHelper.newItem(key, eventId).toByteArray();
        QualityReportHelper.send(identifier, CMD_PUSH_REPORT, Collections.singletonList(item), TAG, "push");
    }
}
