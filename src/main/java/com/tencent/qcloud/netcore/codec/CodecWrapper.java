/*
 * Static entry point for the codec: each method passes its arguments unchanged to
 * CodecWrapperImpl. init must be called with the callback before onRecvData can deliver frames.
 * The negative CODE_ constants are the error codes handed to CodecCallback.onInvalidData, and the
 * frame parser produces -1 through -5.
 */
package com.tencent.qcloud.netcore.codec;

public abstract class CodecWrapper {
    public static String tag = "MSF.C.CodecWarpper";
    public static final int CODE_FAIL = -1;
    public static final int CODE_FAIL_DECRYPT_ONCE = -2;
    public static final int CODE_FAIL_DECRYPT_TWICE = -3;
    public static final int CODE_FAIL_DECRYPT_EMPTY = -4;
    public static final int CODE_FAIL_DECRYPT_DATA_LEN_ERROR = -5;
    public static final int CODE_FAIL_ZLIB_DATA_LEN_SHORT = -6;
    public static final int CODE_FAIL_ZLIB_UNCOMPRESS_ERROR = -7;
    public static final int CODE_FAIL_PBUNPACK = -8;

    public static void init(CodecCallback callback) {
        CodecWrapperImpl.init(callback);
    }

    public static synchronized void setAccountKey(String uin, byte[] a1, byte[] a2, byte[] a3, byte[] d1, byte[] d2, byte[] s2, byte[] key, byte[] cookie, String sid) {
        CodecWrapperImpl.setAccountKey(uin, a1, a2, a3, d1, d2, s2, key, cookie, sid);
    }

    public static byte[] encodeRequest(int ssoSeq, String imei, String longImsi, String revision, String timeStat, String serviceCmd, byte[] cookie, int appId, int msfAppId, String uin, byte uinType, byte networkType, byte[] body) {
        return CodecWrapperImpl.encodeRequest(ssoSeq, imei, longImsi, revision, timeStat, serviceCmd, cookie, appId, msfAppId, uin, uinType, networkType, body);
    }

    /**
     * Chunks may split or join frames. Whole frames are reported through the callback, and any
     * remainder waits for the next call.
     */
    public static void onRecvData(byte[] indata) {
        CodecWrapperImpl.onRecvData(indata);
    }

    public static void setUseSimpleHead(String uin, boolean isSimpleHead) {
        CodecWrapperImpl.setUseSimpleHead(uin, isSimpleHead);
    }

    /**
     * Drops any partly received frame buffered by onRecvData; stored account keys stay in
     * AuthDataMap.
     */
    public static void clean() {
        CodecWrapperImpl.clean();
    }
}
