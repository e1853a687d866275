/*
 * Turns outgoing requests into serialized SsoData frames, and reassembles incoming bytes into
 * frames that are decoded and passed to the registered CodecCallback. Received chunks are appended
 * to one shared static buffer. onRecvData keeps calling parseRecvData until no further whole frame
 * is available, so partial frames wait for later chunks. Each frame begins with a 4-byte
 * big-endian length that counts the whole frame, and each frame is cut from the front of the
 * buffer once it has been reported. Account keys and the simple-head choice are stored per uin in
 * AuthDataMap and SimpleUinSet.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;

public class CodecWrapperImpl {
    private static final String TAG = "#CodecWrapperImpl";
    /**
     * Holds bytes received but not yet consumed; the full length of the backing array is the data
     * length, and positions are never used.
     */
    private static ByteBuffer m_recvData = ByteBuffer.allocate(0);
    /**
     * Upper bound on a frame's declared size (1 MiB); a larger value makes the whole buffer be
     * discarded.
     */
    private static int maxPktSize = 1024 * 1024;
    /**
     * Set by init; parseRecvData, packagePing and ParseOtherResp call it without a null check, so
     * init must run before data arrives.
     */
    private static CodecCallback callback;

    /**
     * Builds a new buffer holding both arrays in order, so each append copies everything still
     * buffered.
     */
    private static ByteBuffer appendByteBuffer(ByteBuffer byteBuffer, byte[] indata) {
        ByteBuffer merged = ByteBuffer.allocate(byteBuffer.array().length + indata.length);
        merged.put(byteBuffer.array());
        merged.put(indata);
        return merged;
    }

    /**
     * Returns a new buffer without the cnt bytes starting at index, or null when that range runs
     * past the end. Example: with length 30, index 0 and cnt 21, the last 9 bytes remain.
     */
    private static ByteBuffer eraseByteBuffer(ByteBuffer byteBuffer, int index, int cnt) {
        if (byteBuffer.array().length < index + cnt) {
            QLog.w(TAG, "eraseByteBuffer: index out of bound.");
            return null;
        }
        ByteBuffer tmpBuffer = ByteBuffer.allocate(byteBuffer.array().length - cnt);
        for (int i = 0, j = 0; i < byteBuffer.array().length; i++) {
            if (i < index || i >= index + cnt) {
                tmpBuffer.put(j++, byteBuffer.get(i));
            }
        }
        return tmpBuffer;
    }

    public static void clean() {
        m_recvData = eraseAll();
    }

    private static ByteBuffer eraseAll() {
        return ByteBuffer.allocate(0);
    }

    public static void init(CodecCallback cb) {
        callback = cb;
    }

    public static synchronized void setAccountKey(String uin, byte[] a1, byte[] a2, byte[] a3, byte[] d1, byte[] d2, byte[] s2, byte[] key, byte[] cookie, String sid) {
        // A null uin is ignored, and a later call for the same uin replaces its earlier AuthData.
        if (uin == null)
            return;
        AuthData authData = new AuthData();
        authData.A1 = a1;
        authData.A2 = a2;
        authData.A3 = a3;
        authData.D1 = d1;
        authData.D2 = d2;
        authData.S2 = s2;
        authData.key = key;
        authData.cookie = cookie;
        authData.sid = sid;
        AuthDataMap.put(uin, authData);
    }

    public static void setUseSimpleHead(String uin, boolean isSimpleHead) {
        if (uin == null)
            return;
        if (isSimpleHead) {
            SimpleUinSet.add(uin);
        } else {
            SimpleUinSet.remove(uin);
        }
    }

    public static byte[] encodeRequest(int ssoSeq, String imei, String longImsi, String revision, String timeStat, String serviceCmd, byte[] cookie, int appId, int msfAppId, String uin, byte uinType, byte networkType, byte[] body) {
        // Returns null when serviceCmd, uin or imei is missing; a null cookie or body is passed on
        // with length 0.
        if (serviceCmd == null || uin == null || imei == null) return null;
        int cookieLen = 0, bodyLen = 0;
        if (cookie != null)
            cookieLen = cookie.length;
        if (body != null)
            bodyLen = body.length;
        SsoData ssoData = new SsoData();
        ssoData.init(uinType, uin, networkType, ssoSeq, appId, msfAppId,
            imei, longImsi, revision, timeStat, "", serviceCmd, cookie, cookieLen, body, bodyLen, 0);
        // The buffer is sized from ssoData.length() before serialize writes into it, and its whole
        // backing array is returned as the encoded request.
        ByteBuffer out = ByteBuffer.allocate(ssoData.length());
        ssoData.serialize(out);
        return out.array();
    }

    public static void onRecvData(byte[] indata) {
        // Appending must come first so a frame split across chunks becomes whole. Example: a
        // 21-byte ping followed by 10 bytes of the next frame dispatches the ping and keeps the 10
        // bytes.
        m_recvData = appendByteBuffer(m_recvData, indata);
        while (parseRecvData()) ;
    }

    /**
     * Returns true only after one whole frame has been reported and removed, which lets onRecvData
     * loop. False means more bytes are needed, or the buffer was discarded after an error.
     */
    private static boolean parseRecvData() {
        if (m_recvData.array().length == 0) {
            QLog.d(TAG, "parseRecvData: data size is 0");
            return false;
        }
        // The 4-byte length prefix must be complete before it can be read.
        if (m_recvData.array().length < Integer.SIZE / Byte.SIZE) {
            QLog.d(TAG, "parseRecvData: data size < Integer.SIZE / 8");
            return false;
        }
        int totalSize = m_recvData.getInt(0);
        // An oversized length gives no way to locate the next frame, so all buffered bytes are
        // dropped after reporting.
        if (totalSize > maxPktSize) {
            QLog.e(TAG, "parseRecvData: totalSize " + totalSize + " > maxPktSize " + maxPktSize);
            callback.onInvalidData(CodecWrapper.CODE_FAIL_DECRYPT_DATA_LEN_ERROR, totalSize);
            m_recvData = eraseAll();
            return false;
        }
        // The length counts the whole frame including its prefix, since the same count is later
        // erased from the front.
        if (totalSize > m_recvData.array().length) {
            QLog.d(TAG, "parseRecvData: totalSize " + totalSize + " > bufferSize " + m_recvData.array().length);
            return false;
        }

        // A 21-byte frame with a fixed marker value at offset 4 is reported through packagePing
        // and removed without being decoded.
        if (21 == totalSize && 20140601 == m_recvData.getInt(4)) {
            packagePing();
            m_recvData = eraseByteBuffer(m_recvData, 0, totalSize);
            return true;
        }

        SsoData outData = new SsoData();
        int ret = outData.deSerialize(m_recvData, totalSize, true);
        // trytimes feeds both getParseErrorCode and getParseSuccCode, so the reported code shows
        // whether the second pass ran.
        int trytimes = 1;
        if (0 != ret) {
            // with an encrypted head, try a second pass before giving up
            if (1 == outData.m_Head.m_Enc) {
                ret = outData.deSerialize(m_recvData, totalSize, false);
                trytimes = 2;
            }
            if (0 != ret) {
                int code = getParseErrorCode(trytimes, outData.m_Head.m_Enc, ret);
                callback.onInvalidData(code, totalSize);
                // A frame that fails to decode is not skipped on its own; every buffered byte is
                // dropped.
                m_recvData = eraseAll();
                return false;
            }
        }
        QLog.d(TAG, "parseRecvData: ssoData decode succeeded");
        ParseOtherResp(getParseSuccCode(trytimes), outData, totalSize);
        m_recvData = eraseByteBuffer(m_recvData, 0, totalSize);
        return true;
    }

    private static void packagePing() {
        // Carries no uin, command cookie or payload, and is reported with code 0 and size 21.
        FromServiceMsg msg = constructFromServiceMsg(0, 0, "", "MSF",
            null, 0, 0, "", null, 0);
        callback.onResponse(0, msg, 21);
    }

    private static void ParseOtherResp(int code, SsoData data, int totalSize) {
        // Copies the decoded head fields into a FromServiceMsg; the payload is the whole backing
        // array of m_BusiBuf.
        FromServiceMsg msg = constructFromServiceMsg(data.m_ReqHead.m_AppId, data.m_ReqHead.m_Seq,
            new String(data.m_Head.m_Uin), new String(data.m_ReqHead.m_ServiceCmd), data.m_ReqHead.m_Cookie,
            data.m_ReqHead.m_RetCode, data.m_ReqHead.m_Flag, data.m_ReqHead.m_RetString,
            data.m_BusiBuf.array(), data.m_BusiBuf.array().length);
        callback.onResponse(code, msg, totalSize);
    }

    private static FromServiceMsg constructFromServiceMsg(int appid, int requestID, String uin,
                                                          String cmd, byte[] cookie, int retCode, int flag,
                                                          String retString, byte[] busiBuffer, int busiBufferLen) {
        FromServiceMsg fromMsg = new FromServiceMsg(appid, requestID, uin, cmd, cookie);
        int retCodeType;
        // Five return codes are remapped and any other value passes through unchanged; only 1000
        // marks success. Example: retCode 0 becomes 1000 and succeeds, while 6 becomes 1002 and is
        // recorded as a business failure with retString. A raw 1000 also counts as success.
        switch (retCode) {
            case 0:
                retCodeType = 1000;
                break;
            case 6:
                retCodeType = 1002;
                break;
            case 9:
                retCodeType = 2001;
                break;
            case 12:
                retCodeType = 2002;
                break;
            case 13:
                retCodeType = 2003;
                break;
            default:
                retCodeType = retCode;
                break;
        }
        if (retCodeType == 1000) {
            fromMsg.setMsgSuccess();
        } else {
            fromMsg.setBusinessFail(retCodeType, retString);
        }

        fromMsg.setFlag(flag);
        // No buffer is attached when the payload is empty, as with pings.
        if (busiBufferLen > 0) {
            fromMsg.putWupBuffer(busiBuffer);
        }
        return fromMsg;
    }

    /**
     * Example: m_Enc 1 with both passes failing at ret -1 gives trytimes 2 and
     * CODE_FAIL_DECRYPT_TWICE. A first-pass failure with m_Enc 0 falls through to CODE_FAIL.
     */
    private static int getParseErrorCode(int tryTimes, int enc, int ret) {
        if (1 == tryTimes && 2 == enc) {
            return CodecWrapper.CODE_FAIL_DECRYPT_EMPTY;
        } else if (2 == tryTimes && ret == -6) { //解析失败
            return CodecWrapper.CODE_FAIL_DECRYPT_ONCE;
        } else if (2 == tryTimes && ret == -1) {
            return CodecWrapper.CODE_FAIL_DECRYPT_TWICE;
        }
        return CodecWrapper.CODE_FAIL;
    }

    /**
     * Passed to onResponse as the success code: 2 when the second deSerialize pass was needed,
     * otherwise 1.
     */
    private static int getParseSuccCode(int tryTimes) {
        if (2 == tryTimes) {
            return 2;
        }
        return 1;
    }
}
