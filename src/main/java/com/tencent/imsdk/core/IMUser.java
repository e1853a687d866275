/*
 * Manages the session of one IM account. login binds the identifier and sig through NetworkHelper.
 * When the bind succeeds, it stores the tinyid and A2 ticket, sets status 2, queues a message sync
 * and starts a periodic hello heartbeat. logout stops that heartbeat and unbinds the identifier.
 * Status goes from 0 to 1 when login starts and from 1 to 2 when the bind succeeds. clearUser
 * resets it to 0 when the user switches or an unbind succeeds. setOfflinePushToken works only
 * while logged in and delivers every result to its callback on the main thread.
 */
package com.tencent.imsdk.core;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.app_hello;
import com.tencent.imsdk.protocol.stat_settoken;
import com.tencent.imsdk.utils.BuglyUtils;
import com.tencent.imsdk.utils.QualityReportHelper;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class IMUser {
    private static final String TAG = IMUser.class.getSimpleName();

    private String mIdentifier = "";
    /**
     * Zero means the server has not assigned an id yet, and isLoggedIn treats that as logged out
     * even when the status is 2.
     */
    private long mTinyid = 0L;
    // 0 = logged out, 1 = logging in, 2 = logged in
    private int mLoginStatus = 0;
    private int autoReport;
    /**
     * Starts as an empty array rather than null, so getCookie has something to return before
     * setCookie is called.
     */
    private byte[] cookie = "".getBytes();
    /**
     * Filled from NetworkHelper.getA2 for the current identifier when a bind succeeds.
     */
    private byte[] mA2Ticket;
    /**
     * Being a set, it stores a listener that is added twice only once, so it is notified only
     * once.
     */
    private HashSet<TIMMessageListener> mMsgListeners = new HashSet<TIMMessageListener>();
    /**
     * Set up for a specific identifier by init, which login calls on every attempt.
     */
    private IMMsgDupCache mMsgDupCache = new IMMsgDupCache();
    private TIMUserConfig config;
    private TIMOfflinePushListener offlinePushListener;
    /**
     * A daemon timer, so pending hello tasks do not keep the process alive. cancelHelloHeartbeat
     * replaces it, because a cancelled Timer cannot schedule again.
     */
    private Timer mHelloTimer = new Timer(true);

    /**
     * The constructor only records the identifier; the duplicate cache and Bugly are set up later,
     * when login calls init.
     */
    public IMUser(String identifier) {
        mIdentifier = identifier;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public IMMsgDupCache getMsgDupCache() {
        return mMsgDupCache;
    }

    public int getAutoReport() {
        return autoReport;
    }

    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    /**
     * Both conditions must hold: status 2 with a tinyid of 0, or a nonzero tinyid while still
     * logging in (status 1), both count as logged out.
     */
    public boolean isLoggedIn() {
        return mLoginStatus == 2 && mTinyid != 0;
    }

    public long getTinyid() {
        return mTinyid;
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    /**
     * Returns an empty string, not null, whenever isLoggedIn is false.
     */
    public String getLoginUser() {
        if (isLoggedIn()) {
            return mIdentifier;
        } else {
            return "";
        }
    }

    public void init(String identifier){
        mMsgDupCache.init(identifier);
        BuglyUtils.getInstance().init(identifier);
    }

    public TIMUserConfig getUserConfig(){
        return config;
    }

    /**
     * A nonzero result from IMFunc.preCheck, here for an empty identifier or sig, ends the call at
     * once. Otherwise the status becomes 1 and the bind result decides what follows. On failure
     * the status stays at 1 and only the converted error is reported.
     */
    public void login(String identifier, String sig, TIMUserConfig userConfig, final TIMCallBack cb) {
        final QualityReportHelper helper = new QualityReportHelper(1);
        if (IMFunc.preCheck(TextUtils.isEmpty(identifier) || TextUtils.isEmpty(sig), cb, helper) != 0){
            return;
        }
        QLog.i(TAG, "Login|1-Begin|Succ|identifer=" + identifier + ", sdkappid=" + IMContext.getInstance().getSdkConfig().getSdkAppId());
        // When the identifier changes, clearUser resets the previous user's state first. logout
        // captures the old identifier before mIdentifier is overwritten, so its asynchronous
        // unbind still targets the old account.
        if (!identifier.equals(mIdentifier)){
            clearUser(mIdentifier);
            if (!mIdentifier.isEmpty()){
                logout(null);
            }
            mIdentifier = identifier;
            IMContext.getInstance().updateDefaultUser(mIdentifier, this);
        }
        // After the switch, so the user logging in is the one set up.
        init(mIdentifier);
        config = userConfig;
        mLoginStatus = 1;
        // Both callbacks run later and read mIdentifier when they fire, not when login was called.
        NetworkHelper.bindID(identifier, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                IMErrInfo errInfo = new IMErrInfo(code, desc);
                // Maps the raw network code onto the SDK's error codes before the code reaches the
                // caller and the quality report.
                BaseConstants.covertErrorCode(errInfo);
                if (cb != null){
                    QLog.i(TAG, "Login|4-Callback|Succ|login failed! code: " + code + ", desc: " + desc);
                    IMContext.getInstance().notifyError(errInfo, cb);
                }else{
                    QLog.e(TAG, "Login|4-Callback|Fail|user not set login callback");
                }

                helper.init(errInfo.getCode(), errInfo.getMsg());
                helper.report();
            }

            @Override
            public void onSuccess() {
                // Reads the tinyid and ticket that NetworkHelper holds for this identifier once
                // the bind has succeeded; isLoggedIn depends on this tinyid.
                mTinyid = NetworkHelper.getTinyid(mIdentifier);
                mA2Ticket = NetworkHelper.getA2(mIdentifier);
                mLoginStatus = 2;
                if (cb != null){
                    QLog.i(TAG, "Login|4-Callback|Succ|login succ");
                    IMContext.getInstance().notifySuccess(null, cb);
                }else{
                    QLog.e(TAG, "Login|4-Callback|Fail|user not set login callback");
                }

                IMContext.getInstance().getMsgProcessor().offerSyncMsgInfo(new IMMsgProcessor.SyncMsgInfo(mIdentifier, false));
                // The heartbeat starts only after a successful bind, never for a failed login.
                scheduleHelloHeartbeat();
                helper.report();
            }
        });
    }

    /**
     * Acts only when the given identifier is still current. For example, if logout of "a" is
     * followed by login of "b" before the unbind returns, clearUser("a") leaves the state of "b"
     * untouched.
     */
    private void clearUser(String identifier){
        if (identifier.equals(mIdentifier)){
            mTinyid = 0L;
            mLoginStatus = 0;
        }
    }

    /**
     * With no identifier set, logout reports success at once without a network call. Otherwise the
     * heartbeat is stopped before the unbind, whatever the unbind result.
     */
    public void logout(final TIMCallBack cb) {
        final String curIdentifier = mIdentifier;
        QLog.i(TAG, "Logout|1-Begin|Succ|mIdentifier: " + curIdentifier);
        if (TextUtils.isEmpty(curIdentifier)){
            if (cb != null){
                QLog.i(TAG, "Logout|2-Callback|Succ|logout succ");
                IMContext.getInstance().notifySuccess(null, cb);
            }else {
                QLog.e(TAG, "Logout|2-Callback|Fail|user not set logout callback");
            }
            return;
        }

        //cancelling heart beat timer of hello
        cancelHelloHeartbeat();

        NetworkHelper.unbindID(curIdentifier, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A failed unbind leaves the tinyid and status as they were, so the user still
                // counts as logged in.
                IMErrInfo errInfo = new IMErrInfo(code, desc);
                BaseConstants.covertErrorCode(errInfo);
                QLog.e(TAG, "unBindId failed. code: " + errInfo.getCode() + "|desc: " + errInfo.getMsg());

                if (cb != null){
                    QLog.i(TAG, "Logout|2-Callback|Succ|logout failed! code: " + code + ", desc: " + desc);
                    IMContext.getInstance().notifyError(errInfo, cb);
                }else{
                    QLog.e(TAG, "Logout|2-Callback|Fail|user not set logout callback");
                }
            }

            @Override
            public void onSuccess() {
                QLog.d(TAG, "unBindId succ");
                clearUser(curIdentifier);

                if (cb != null){
                    QLog.i(TAG, "Logout|2-Callback|Succ|logout succ");
                    IMContext.getInstance().notifySuccess(null, cb);
                }else{
                    QLog.e(TAG, "Logout|2-Callback|Fail|user not set logout callback");
                }
            }
        });
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void addMessageListener(TIMMessageListener l) {
        QLog.i(TAG, "addMessageListener: " + l);
        // Adding and removing lock this instance, so concurrent changes cannot corrupt the
        // HashSet.
        synchronized (this) {
            mMsgListeners.add(l);
        }
    }

    public void removeMessageListener(TIMMessageListener l) {
        QLog.i(TAG, "removeMessageListener: " + l);
        synchronized (this) {
            mMsgListeners.remove(l);
        }
    }

    /**
     * Returns the same set object that add and remove change, not a snapshot.
     */
    public Set<TIMMessageListener> getMessageListeners() {
        return mMsgListeners;
    }

    /**
     * Keeps the listener for getOfflinePushListener and also hands it to NetworkHelper.
     */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        QLog.d(TAG, "registering offline push listener");
        this.offlinePushListener = listener;
        NetworkHelper.setOfflinePushListener(offlinePushListener);
    }

    public TIMOfflinePushListener getOfflinePushListener(){
        return offlinePushListener;
    }

    /**
     * The first hello is sent 10 seconds after scheduling and then every 3 minutes (10,000 ms and
     * 180,000 ms). Each run reads mIdentifier at send time and reports app status 1.
     */
    private void scheduleHelloHeartbeat(){
        TimerTask helloTask = new TimerTask() {
            @Override
            public void run() {
                app_hello.ReqBody req = new app_hello.ReqBody();
                req.uint32_app_status.set(1);

                NetworkHelper.sendSSOMsg(mIdentifier, "im_open_status.stat_app_hello", req.toByteArray(), new TIMValueCallBack<byte[]>() {
                    @Override
                    public void onError(int code, String desc) {
                        QLog.e(TAG, "app_hello failed, code: " + code + "|desc: " + desc);
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        app_hello.RspBody rsp = new app_hello.RspBody();
                        try {
                            rsp.mergeFrom(data);
                        } catch (InvalidProtocolBufferMicroException e) {
                            QLog.e(TAG, "app_hello failed, failed to parse rsp");
                            e.printStackTrace();
                            return;
                        }

                        // A nonzero server code in a parsed response is only logged; nothing
                        // retries and no state changes.
                        if (rsp.uint32_error_code.get() != 0) {
                            QLog.e(TAG, "app_hello failed, code: " + rsp.uint32_error_code.get() + "|desc: " + rsp.str_err_msg.get());
                            return;
                        }

                        QLog.i(TAG, "app_hello, succ");
                    }
                });
            }
        };

        mHelloTimer.schedule(helloTask, TimeUnit.SECONDS.toMillis(10), TimeUnit.MINUTES.toMillis(3));
    }

    private void cancelHelloHeartbeat(){
        // Cancelling drops every task scheduled on this timer, including tasks from earlier
        // logins.
        mHelloTimer.cancel();
        // a cancelled Timer cannot be reused, so prepare a fresh one for the next login
        mHelloTimer = new Timer(true);
    }

    /**
     * Checks run in a fixed order, each ending the call with its own code: not logged in gives
     * 6014, an invalid token gives 6017, token encoding failure gives 6002, an unparsable response
     * gives 6001, and a nonzero server code is passed through. Network errors go to the callback
     * without a quality report.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack cb){
        final QualityReportHelper qualityReportHelper = new QualityReportHelper(22);
        if (!isLoggedIn()){
            final IMErrInfo errInfo = new IMErrInfo(6014, "current user not login. id: " + mIdentifier);
            QLog.e(TAG, errInfo.getMsg());
            qualityReportHelper.init(errInfo.getCode(), errInfo.getMsg());
            qualityReportHelper.report();
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (cb != null){
                        cb.onError(errInfo.getCode(), errInfo.getMsg());
                    }
                }
            });
            return;
        }

        // Rejects a null token, an empty token string and a business id of 0.
        if (token == null || TextUtils.isEmpty(token.getToken()) || 0 == token.getBussid()){
            final IMErrInfo errInfo = new IMErrInfo(6017, "setToken failed, busisid=0 or token is empty");
            QLog.e(TAG, errInfo.getMsg());
            qualityReportHelper.init(errInfo.getCode(), errInfo.getMsg());
            qualityReportHelper.report();
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (cb != null){
                        cb.onError(errInfo.getCode(), errInfo.getMsg());
                    }
                }
            });
            return;
        }

        QLog.i(TAG, "setToken, token: " + token.getToken() + "|bussid: " + token.getBussid() + "|vendor: " + Build.MANUFACTURER);
        int instType = IMFunc.getClientType();

        stat_settoken.ReqBody req = new stat_settoken.ReqBody();
        // getBussid is narrowed to int for the uint32 field.
        req.uint32_busiid.set((int) token.getBussid());
        try {
            // Encodes the token as UTF-8 bytes. getBytes with a charset name declares a checked
            // exception, which the catch turns into error 6002.
            req.bytes_token_id.set(ByteStringMicro.copyFrom(token.getToken().getBytes("utf-8")));
        } catch (Throwable throwable) {
            final IMErrInfo errInfo = new IMErrInfo(6002, "setToken failed, req serialize failed");
            QLog.e(TAG, errInfo.getMsg());
            qualityReportHelper.init(errInfo.getCode(), errInfo.getMsg());
            qualityReportHelper.report();
            QLog.e(TAG, errInfo.getMsg());
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (cb != null){
                        cb.onError(errInfo.getCode(), errInfo.getMsg());
                    }
                }
            });
            return;
        }
        // The install type comes from IMFunc.getClientType, and the enter-version field carries
        // the SDK app id from the SDK config.
        req.uint32_inst_type.set(instType);
        req.uint32_enter_version.set(IMContext.getInstance().getSdkConfig().getSdkAppId());
        //设置推送开关
        req.uint32_push_msg.set(1);

        NetworkHelper.sendSSOMsg(mIdentifier, "im_open_status.stat_settoken", req.toByteArray(), new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int code, String desc) {
                QLog.e(TAG, "settoken request failed, code: " + code + "|desc: " + desc);
                IMContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null){
                            cb.onError(code, desc);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(byte[] data) {
                stat_settoken.RspBody rsp = new stat_settoken.RspBody();
                try {
                    rsp.mergeFrom(data);
                } catch (Throwable throwable) {
                    final IMErrInfo errInfo = new IMErrInfo(6001, "setToken failed, parse response failed, " + IMFunc.getExceptionInfo(throwable));
                    QLog.e(TAG, errInfo.getMsg());
                    qualityReportHelper.init(errInfo.getCode(), errInfo.getMsg());
                    qualityReportHelper.report();
                    QLog.e(TAG, errInfo.getMsg());
                    IMContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null){
                                cb.onError(errInfo.getCode(), errInfo.getMsg());
                            }
                        }
                    });
                    return;
                }

                //open callback server error code
                if (rsp.enum_cmd_error_code.has()){
                    // A response without an error-code field goes straight to the success path, as
                    // does one whose code is 0.
                    final int code = rsp.enum_cmd_error_code.get().uint32_code.get();
                    if (code != 0) {
                        // The server message arrives as bytes and is decoded as UTF-8 for the log,
                        // the report and the callback.
                        final String desc = rsp.enum_cmd_error_code.get().bytes_err_msg.get().toStringUtf8();
                        QLog.e(TAG, "settoken failed, code: " + code + "|desc: " + desc);
                        qualityReportHelper.init(code, desc);
                        qualityReportHelper.report();
                        IMContext.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cb != null){
                                    cb.onError(code, desc);
                                }
                            }
                        });
                        return;
                    }
                }

                QLog.i(TAG, "settoken succ");
                // Success is reported with code 0 and an empty message.
                qualityReportHelper.init(0, "");
                qualityReportHelper.report();
                IMContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null){
                            cb.onSuccess();
                        }
                    }
                });
            }
        });
    }

}
