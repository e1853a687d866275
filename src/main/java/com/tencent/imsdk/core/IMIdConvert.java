package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.open_common;
import com.tencent.imsdk.protocol.tinyid_to_userid;
import com.tencent.imsdk.protocol.userid_to_tinyid;
import com.tencent.imsdk.utils.QualityReportHelper;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a two-way cache between string user ids and numeric tiny ids, and resolves lists in either
 * direction. Each lookup first takes what the cache already holds; if anything is left, it sends
 * one request for the rest through the first online user and merges the reply into both caches and
 * into the result. The callback gets a map from each resolved input to its counterpart, and each
 * call files one quality report. Without an online user, both lookups fail at once with 6014, even
 * when every id is already cached.
 */
public class IMIdConvert {


    private final static String TAG = IMIdConvert.class.getSimpleName();

    static IMIdConvert inst = new IMIdConvert();
    /**
     * The two maps are kept in step: put and both response handlers write each pair into both
     * directions.
     */
    ConcurrentHashMap<Long /*tinyid*/, String /*userid*/> tinyIdToUserIdMap = new ConcurrentHashMap<>();
    ConcurrentHashMap<String /*userid*/, Long/*tinyid*/> userIdToTinyIdMap = new ConcurrentHashMap<>();

    private IMIdConvert() {
    }

    public static IMIdConvert get() {
        return inst;
    }


    /**
     * Re-mapping a user id leaves the old reverse entry in place: put("a", 1) then put("a", 2)
     * gives user "a" -> 2, while tiny ids 1 and 2 both map back to "a".
     */
    public void put(String userId, long tinyId) {
        tinyIdToUserIdMap.put(tinyId, userId);
        userIdToTinyIdMap.put(userId, tinyId);
    }

    /**
     * Moves every cache hit from the list into userMap and removes it through the iterator, so
     * afterwards the list holds only misses; it changes the list passed in.
     */
    private void localUserIdToTinyId(List<String> userId, Map<String, Long> userMap) {

        for (Iterator<String> it = userId.iterator(); it.hasNext(); ) {
            String user = it.next();
            if (userIdToTinyIdMap.containsKey(user)) {
                userMap.put(user, userIdToTinyIdMap.get(user));
                it.remove();
            }
        }
    }

    /**
     * A timeout of 0 is forwarded unchanged to sendSSOMsg.
     */
    public void userIdToTinyId(List<String> userIds, final TIMValueCallBack<Map<String, Long>> cb) {

        userIdToTinyId(userIds, cb, 0);
    }

    /**
     * A null cb returns without doing anything. An empty list skips the network entirely and
     * succeeds with an empty map.
     */
    public void userIdToTinyId(List<String> userId, final TIMValueCallBack<Map<String, Long>> cb, long timeout) {

        if (cb == null) {
            return;
        }


        // One report per call: error paths call init and then report, while the success path calls
        // report alone.
        final QualityReportHelper reportHelper =
                new QualityReportHelper(13);

        IMUser onlineUser = IMContext.getInstance().getAnyOnlineUser();

        if (onlineUser == null) {

            IMErrInfo err = new IMErrInfo(6014, "no user online");
            QLog.e(TAG, "no user online");
            cb.onError(err.getCode(), err.getMsg());

            reportHelper.init(err.getCode(), err.getMsg());
            reportHelper.report();
            return;
        }


        // Works on a copy so the caller's list is left unchanged by localUserIdToTinyId.
        List<String> leftUserId = new ArrayList<>(userId);
        Map<String, Long> userMap = new HashMap<>();

        localUserIdToTinyId(leftUserId, userMap);
        // When every id was cached, the callback runs synchronously on the calling thread;
        // otherwise it runs later from the network response.
        if (leftUserId.isEmpty()) {
            for (Map.Entry<String, Long> entry : userMap.entrySet()) {
                QLog.d(TAG, "userIdToTinyId, local get,  userid: "
                        + entry.getKey() + "|tinyid: " + entry.getValue());
            }
            cb.onSuccess(userMap);
            return;
        }


        userid_to_tinyid.ReqBody body = new userid_to_tinyid.ReqBody();

        // Only the misses are put in the request; each entry carries the same app id and account
        // type from the SDK config.
        for (String user : leftUserId) {
            open_common.TIMUserId uid = new open_common.TIMUserId();

            TIMSdkConfig config = IMContext.getInstance().getSdkConfig();
            uid.uint32_open_app_id.set(config.getSdkAppId());
            uid.bytes_open_id.set(ByteStringMicro.copyFromUtf8(user));
            uid.bytes_account_type.set(ByteStringMicro.copyFromUtf8(
                    String.valueOf(config.getAccoutType())));

            body.rpt_msg_tim_user_id.add(uid);
        }

        // Captures cb and reportHelper; it gets userMap, which already holds the cache hits, so
        // the final map merges local and server results.
        class UserIdToTinyIdCallBack implements TIMValueCallBack<byte[]> {

            private Map<String, Long> rspUserMap;

            public UserIdToTinyIdCallBack(Map<String, Long> rspUserMap) {
                this.rspUserMap = rspUserMap;
            }

            @Override
            public void onError(int code, String errInfo) {

                IMErrInfo err = new IMErrInfo(code, errInfo);
                cb.onError(err.getCode(), err.getMsg());

                reportHelper.init(err.getCode(), err.getMsg());
                reportHelper.report();
            }

            @Override
            public void onSuccess(byte[] data) {

                userid_to_tinyid.RspBody rsp = new userid_to_tinyid.RspBody();
                try {
                    // A reply that cannot be parsed is reported as 6001, and no cache entries are
                    // added.
                    rsp.mergeFrom(data);
                } catch (Throwable e) {
                    QLog.e(TAG, "build rsp failed, " + IMFunc.getExceptionInfo(e));
                    IMErrInfo err = new IMErrInfo(6001,
                            "build rsp failed");
                    cb.onError(err.getCode(), err.getMsg());

                    reportHelper.init(err.getCode(), err.getMsg());
                    reportHelper.report();
                    return;
                }

                String userid;
                long tinyid;
                // Ids the server does not return are simply missing from the result map; no error
                // is raised for them.
                for (open_common.TIMUserId timUserId : rsp.rpt_msg_tim_user_id.get()) {

                    userid = timUserId.bytes_open_id.get().toStringUtf8();
                    tinyid = timUserId.uint64_tiny_id.get();

                    rspUserMap.put(userid, tinyid);
                    // Caching both directions lets later calls for the same ids finish locally
                    // without a request.
                    userIdToTinyIdMap.put(userid, tinyid);
                    tinyIdToUserIdMap.put(tinyid, userid);
                }

                for (Map.Entry<String, Long> entry : rspUserMap.entrySet()) {
                    QLog.d(TAG, "useridToTinyid, userid: "
                            + entry.getKey() + "|tinyid: " + entry.getValue());
                }

                cb.onSuccess(rspUserMap);

                reportHelper.report();
            }
        }

        // Sent under the online user's identifier with the serialised request; the response bytes
        // reach the callback above.
        NetworkHelper.sendSSOMsg(onlineUser.getIdentifier(),
                "openim.pbuseridtotinyid",
                body.toByteArray(),
                timeout,
                new UserIdToTinyIdCallBack(userMap));
    }

    /**
     * Same as localUserIdToTinyId in the other direction: hits go into userMap and are removed
     * from the list, leaving only misses.
     */
    private void localTinyIdToUserId(List<Long> tinyId, Map<Long, String> userMap) {

        for (Iterator<Long> it = tinyId.iterator(); it.hasNext(); ) {
            Long tid = it.next();
            if (tinyIdToUserIdMap.containsKey(tid)) {
                userMap.put(tid, tinyIdToUserIdMap.get(tid));
                it.remove();
            }
        }
    }


    public void tinyIdToUserId(List<Long> tinyId, final TIMValueCallBack<Map<Long, String>> cb) {

        tinyIdToUserId(tinyId, cb, 0);
    }

    /**
     * Follows the same steps as userIdToTinyId: null cb, no online user, all cached, or one
     * request for the misses. Here the request body is just the list of tiny ids.
     */
    public void tinyIdToUserId(List<Long> tinyId,
                               final TIMValueCallBack<Map<Long, String>> cb,
                               long timeout) {

        if (cb == null) {
            return;
        }


        final QualityReportHelper reportHelper =
                new QualityReportHelper(14);

        IMUser onlineUser = IMContext.getInstance().getAnyOnlineUser();

        if (onlineUser == null) {

            IMErrInfo err = new IMErrInfo(6014,
                    "no user online");
            QLog.e(TAG, "no user online");
            cb.onError(err.getCode(), err.getMsg());

            reportHelper.init(err.getCode(), err.getMsg());
            reportHelper.report();
            return;
        }

        List<Long> leftTinyId = new ArrayList<>(tinyId);
        Map<Long, String> user = new HashMap<>();
        localTinyIdToUserId(leftTinyId, user);

        if (leftTinyId.isEmpty()) {
            for (Map.Entry<Long, String> entry : user.entrySet()) {
                QLog.d(TAG, "local, tinyid: "
                        + entry.getKey() + "|senderId: " + entry.getValue());
            }
            cb.onSuccess(user);
            return;
        }


        tinyid_to_userid.ReqBody body = new tinyid_to_userid.ReqBody();

        for (Long tid : leftTinyId) {
            body.rpt_uint64_tiny_id.add(tid);
        }

        class TinyIdToUserIdCallBack implements TIMValueCallBack<byte[]> {

            private Map<Long, String> rspT2UMap;

            public TinyIdToUserIdCallBack(Map<Long, String> rspT2UMap) {
                this.rspT2UMap = rspT2UMap;
            }

            @Override
            public void onError(int code, String errInfo) {

                IMErrInfo err = new IMErrInfo(code, errInfo);
                cb.onError(err.getCode(), err.getMsg());

                reportHelper.init(err.getCode(), err.getMsg());
                reportHelper.report();
            }

            @Override
            public void onSuccess(byte[] data) {

                tinyid_to_userid.RspBody rsp = new tinyid_to_userid.RspBody();
                try {
                    rsp.mergeFrom(data);
                } catch (Throwable e) {
                    QLog.e(TAG, "build rsp failed, " + IMFunc.getExceptionInfo(e));
                    IMErrInfo err = new IMErrInfo(6001, "build rsp failed");
                    cb.onError(err.getCode(), err.getMsg());

                    reportHelper.init(err.getCode(), err.getMsg());
                    reportHelper.report();
                    return;
                }
                String userid;
                long tinyid;
                // The reply holds full TIMUserId entries, so each one yields both ids and fills
                // both caches.
                for (open_common.TIMUserId timUserId : rsp.rpt_msg_tim_user_id.get()) {

                    userid = timUserId.bytes_open_id.get().toStringUtf8();
                    tinyid = timUserId.uint64_tiny_id.get();

                    // The result is keyed by tiny id, the reverse of userIdToTinyId.
                    rspT2UMap.put(tinyid, userid);
                    userIdToTinyIdMap.put(userid, tinyid);
                    tinyIdToUserIdMap.put(tinyid, userid);
                }

                for (Map.Entry<Long, String> entry : rspT2UMap.entrySet()) {
                    QLog.d(TAG, "tinyIdToUserId, tinyid: "
                            + entry.getKey() + "|userid: " + entry.getValue());
                }

                cb.onSuccess(rspT2UMap);

                reportHelper.report();
            }
        }

        NetworkHelper.sendSSOMsg(onlineUser.getIdentifier(),
                "openim.pbtinyidtouserid",
                body.toByteArray(),
                timeout,
                new TinyIdToUserIdCallBack(user));
    }

}
