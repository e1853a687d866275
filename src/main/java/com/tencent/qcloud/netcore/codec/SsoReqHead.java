/*
 * Builds and parses SSO heads. init gathers request fields, takes A2 from AuthDataMap and marks
 * uins found in SimpleUinSet as simple. serialize then writes the request head at the buffer's
 * current position, starting with length() as the total size, so length() and serialize must
 * describe the same layout. deSerialize reads a different layout, a response head of length, seq,
 * return code, return string, service command, cookie and optional flag, from absolute offsets,
 * and returns the bytes consumed or -1.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;

public class SsoReqHead {

    private static final String TAG = "#SsoReqHead";
    public static final int SSOREQHEAD_DESERIALIZE_FAILED = -1;

    /**
     * LC is written as a raw block with no length prefix, and length() counts exactly this many
     * bytes for it, so m_LC must stay 11 bytes long.
     */
    private static final int KLCLength = 11;

    /**
     * Set only by init; when true, serialize writes empty A2, IMEI and KSID fields and drops
     * ClientVerInfo, and length() leaves them out too.
     */
    private boolean gUinSimple = false;
    public int m_AppId = -1;
    public int m_MsfAppId = -1;
    public int m_Seq;
    public byte m_networkType = 2;
    public byte[] m_LC = new byte[KLCLength];
    public byte[] m_A2 = new byte[0];
    public String m_ServiceCmd = "";
    public byte[] m_Cookie = new byte[0];
    public String m_IMEI = "";
    public ByteBuffer m_ClientVerInfo = ByteBuffer.allocate(0);
    public String m_TimeStat = "";
    public String m_Ksid = "";

    /**
     * Filled by deSerialize from a response; serialize does not write these.
     */
    public int m_RetCode = 0;
    public String m_RetString = "";
    public int m_Flag = 0;

    public void init(String uin, byte networkType, int seq, int appID, int msfAppID, String imei, String clientVerInfoName, String clientVerInfoVar, String timestat, String ksid, String ServiceCmd, byte[] cookie, int SB_encode, int flag) {
        QLog.i(TAG, "Init");
        m_Seq = seq;
        m_AppId = appID;
        m_MsfAppId = msfAppID;
        m_networkType = networkType;
        m_IMEI = imei;

        // serialize writes this buffer's whole backing array, so its allocated size decides how
        // many bytes go out.
        m_ClientVerInfo = ByteBuffer.allocate(clientVerInfoName.length() + 2 + clientVerInfoVar.length());
        m_ClientVerInfo.put(clientVerInfoName.getBytes());
        m_ClientVerInfo.put((byte)0x7C);
        m_ClientVerInfo.put((byte)0x41);
        m_ClientVerInfo.put(clientVerInfoVar.getBytes());

        m_TimeStat = timestat;
        m_Ksid = ksid;
        m_ServiceCmd = ServiceCmd;
        // init does not touch m_LC, so it keeps whatever it holds, initially 11 zero bytes.
        m_Cookie = cookie;
        m_Flag = flag;

        // Get A2 with uin
        AuthData authData = AuthDataMap.get(uin);
        // m_A2 is replaced only when the uin has an AuthDataMap entry; otherwise it keeps its
        // previous value.
        if (authData != null) {
            m_A2 = authData.A2;
        }
        // For a simple uin, A2, imei, ksid and clientVerInfo are left out when serializing
        if (SimpleUinSet.contains(uin)) {
            gUinSimple = true;
        } else {
            gUinSimple = false;
        }
    }

    public int deSerialize(ByteBuffer data, int dataLen, int dataBaseIndex) {
        QLog.i(TAG, "### deserialize begin ### dataLen = " + dataLen + " dataBaseIndex = " + dataBaseIndex);
        int baseIndex = dataBaseIndex;
        int orgBaseIndex = dataBaseIndex;
        if (data == null) {
            QLog.e(TAG, "deSerialize: data is null!");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no rspHeadLen.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        // rspHeadLen is measured from dataBaseIndex and includes its own 4 bytes; it bounds the
        // packet here and later decides whether the optional flag is present.
        int rspHeadLen = data.getInt(baseIndex);
        baseIndex += 4;

        // 检测包长度
        if (dataLen - orgBaseIndex < rspHeadLen) {
            QLog.e(TAG, "deSerialize: rspHeadLen is too large.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }

        // 读取seq
        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no seq.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        m_Seq = data.getInt(baseIndex);
        baseIndex += 4;

        // 读取retCode
        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no retCode.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        m_RetCode = data.getInt(baseIndex);
        baseIndex += 4;

        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no retStrLen.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        // Like the other string fields, the stored length includes the 4-byte prefix; the body is
        // copied only when it is positive and fewer than the remaining bytes, otherwise
        // m_RetString keeps its previous value.
        int retStrLen = data.getInt(baseIndex)-4;
        baseIndex += 4;
        if (retStrLen > 0 && dataLen - baseIndex > retStrLen) {
            byte[] bytes = new byte[retStrLen];
            CodecUtils.getBytesFromByteBuffer(data, baseIndex, bytes, retStrLen);
            m_RetString = new String(bytes);
            baseIndex += retStrLen;
        }

        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no serviceCmdLen.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        int serviceCmdLen = data.getInt(baseIndex)-4;
        baseIndex += 4;
        if (serviceCmdLen > 0 && dataLen - baseIndex > serviceCmdLen) {
            byte[] bytes = new byte[serviceCmdLen];
            CodecUtils.getBytesFromByteBuffer(data, baseIndex, bytes, serviceCmdLen);
            m_ServiceCmd = new String(bytes);
            baseIndex += serviceCmdLen;
        }

        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no cookieLen.");
            return SSOREQHEAD_DESERIALIZE_FAILED;
        }
        int cookieLen = data.getInt(baseIndex)-4;
        baseIndex += 4;
        if (cookieLen > 0 && dataLen - baseIndex > cookieLen) {
            byte[] bytes = new byte[cookieLen];
            CodecUtils.getBytesFromByteBuffer(data, baseIndex, bytes, cookieLen);
            m_Cookie = bytes;
            baseIndex += cookieLen;
        }

        // 可能不带
        if (baseIndex - orgBaseIndex < rspHeadLen && dataLen - baseIndex >= 4) {
            m_Flag = data.getInt(baseIndex);
            baseIndex += 4;
        }

        int length = baseIndex - orgBaseIndex;
        QLog.i(TAG, "rspHeadLen = " + rspHeadLen + " seq = " + m_Seq + " retCode = " + m_RetCode + " retStrLen = " + retStrLen + " retStr = " + m_RetString
                + " serviceCmdLen = " + serviceCmdLen + " serviceCmd = " + m_ServiceCmd
                + " cookieLen = " + cookieLen + " cookie = " + m_ServiceCmd + " flag = " + m_Flag + " length = " + length);
        QLog.i(TAG, "### deserialize end ###");

        return length;
    }

    /**
     * gUinSimple comes from the last init call, and the buffer needs at least length() bytes
     * remaining or ByteBuffer.put throws BufferOverflowException.
     */
    public void serialize(ByteBuffer data) {
        QLog.i(TAG, "### serialize begin ###");
        // 写入整个头长度
        data.putInt(length());
        // 写入Seq
        data.putInt(m_Seq);
        // 写入App ID
        data.putInt(m_AppId);
        // 写入 Msf App ID
        data.putInt(m_MsfAppId);
        // 写入 Network Type
        data.put(m_networkType);
        // 写入 LC
        data.put(m_LC);
        // 写入 A2，简单 uin 不需要 A2
        if (!gUinSimple && m_A2 != null && m_A2.length > 0) {
            // Prefixed fields use a 4-byte length that includes itself, so an omitted A2 is
            // written as just the value 4.
            data.putInt(4 + m_A2.length);
            data.put(m_A2);
        } else {
            data.putInt(4);
        }
        // 写入 ServiceCmd
        data.putInt(4 + m_ServiceCmd.length());
        data.put(m_ServiceCmd.getBytes());
        // 写入 Cookie
        if (m_Cookie != null && m_Cookie.length > 0) {
            data.putInt(4 + m_Cookie.length);
            data.put(m_Cookie);
        } else {
            data.putInt(4);
        }
        // 写入 IMEI，简单 uin 不需要
        if (!gUinSimple && m_IMEI != null && m_IMEI.length() > 0) {
            data.putInt(4 + m_IMEI.length());
            data.put(m_IMEI.getBytes());
        } else {
            data.putInt(4);
        }
        // 写入 KSID，简单 uin 不需要
        if (!gUinSimple && m_Ksid != null && m_Ksid.length() > 0) {
            data.putInt(4 + m_Ksid.length());
            data.put(m_Ksid.getBytes());
        } else {
            data.putInt(4);
        }
        // 写入 TimeStat 与 ClientVerInfo，简单 uin 只写 TimeStat
        if (!gUinSimple && m_ClientVerInfo != null && m_ClientVerInfo.array().length > 0) {
            // This block uses a 2-byte length that counts itself and the separator byte; e.g. an
            // empty TimeStat and a 10-byte ClientVerInfo give 2+0+1+10 = 13.
            data.putShort((short)(2 + m_TimeStat.length() + 1 + m_ClientVerInfo.array().length));
            data.put(m_TimeStat.getBytes());
            data.put((byte)0x7c);
            data.put(m_ClientVerInfo.array());
        } else  {
            data.putShort((short)(2 + m_TimeStat.length()));
            data.put(m_TimeStat.getBytes());
        }
        QLog.i(TAG, "### serialize end ###");
    }

    public int length() {
        // 32 is head length 4, seq 4, app ID 4, MSF app ID 4, network type 1, LC 11 and the A2
        // prefix 4.
        int length = 32;
        if (!gUinSimple && m_A2 != null) length += m_A2.length;
        length += 4;
        length += m_ServiceCmd.length();
        length += 4;
        if (m_Cookie != null) length += m_Cookie.length;
        length += 4;
        // IMEI and KSID are read without null checks here, so for non-simple heads they must be
        // non-null.
        if (!gUinSimple) length += m_IMEI.length();
        length += 4;
        if (!gUinSimple) length += m_Ksid.length();
        length += 2;
        // e.g. a non-simple head with 16-byte A2, 3-character command, no cookie, 15-character
        // IMEI, empty KSID and TimeStat and 10-byte ClientVerInfo gives 32+16+4+3+4+4+15+4+2+1+10
        // = 95.
        if (!gUinSimple) length += m_TimeStat.length() + 1 + m_ClientVerInfo.array().length;
        else length += m_TimeStat.length();
        return length;
    }
}
