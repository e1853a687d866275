package com.tencent.imsdk.core;

import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.utils.QualityReportHelper;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class IMFunc {
    private static final Random random = new Random();
    private static final AtomicLong msgSeq = new AtomicLong(random.nextInt(0x10000));

    /**
     * Returns 0 to go on. Otherwise the error (6013 SDK not initialised, 6017 invalid parameters)
     * has gone to cb, a TIMCallBack or TIMValueCallBack, and to the report.
     */
    public static int preCheck(boolean invalid, Object cb, QualityReportHelper helper) {
        IMErrInfo err = null;
        if (!IMContext.getInstance().isInited()) {
            err = new IMErrInfo(6013, "sdk not initialized");
        } else if (invalid) {
            err = new IMErrInfo(6017, "invalid parameters");
        }
        if (err == null) {
            return 0;
        }
        fail(err, cb, helper);
        return err.getCode();
    }

    /**
     * False, after telling cb and the report (6014), when the user is not logged in.
     */
    public static boolean isLoginCheck(String identifier, Object cb, QualityReportHelper helper) {
        if (IMContext.getInstance().getUser(identifier).isLoggedIn()) {
            return true;
        }
        fail(new IMErrInfo(6014, "current user not login. id: " + identifier), cb, helper);
        return false;
    }

    private static void fail(IMErrInfo err, Object cb, QualityReportHelper helper) {
        IMContext.getInstance().notifyError(err, cb);
        if (helper != null) {
            helper.init(err.getCode(), err.getMsg());
            helper.report();
        }
    }

    /**
     * Server time in seconds.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() / 1000 + NetworkHelper.getServerTimeDiff();
    }

    /**
     * Message seqs count up from a random start and stay below 2^31.
     */
    public static long genMsgSeq() {
        return msgSeq.incrementAndGet() & 0x7FFFFFFFL;
    }

    /**
     * A random high part over the seq's low 16 bits, below 2^31.
     */
    public static long genMsgRand(long seq) {
        return ((long) random.nextInt(0x8000) << 16) | (seq & 0xFFFF);
    }

    public static String byte2hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String getExceptionInfo(Throwable t) {
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    /**
     * The instance type of this platform, the same value InstInfo.platform carries.
     */
    public static int getClientType() {
        return 2;
    }
}
