/*
 * Holds a binary header made of version, encryption flag, uin type, uin and D2 token. init fills
 * the uin fields and takes D2 and the encryption flag from the shared AuthDataMap entry for that
 * uin. serialize appends the header at the buffer's current position, and length() reports its
 * size so callers can size buffers. deSerialize reads a header from absolute offsets and returns
 * the number of bytes consumed, or -1.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;

public class SsoHead {

    private static final String TAG = "#SsoHead";
    public static final int SSOHEAD_DESERIALIZE_FAILED = -1;
    public int m_Version = 2000;
    public byte m_Enc = 2;
    public byte m_UinType = 20;
    public String m_Uin = "";
    public byte[] m_D2 = new byte[0];

    public void init(byte uinType, String uin) {
        m_UinType = uinType;
        m_Uin = uin;
        // m_D2 and m_Enc change only when the uin has an AuthDataMap entry; otherwise they keep
        // their current values.
        AuthData authData = AuthDataMap.get(m_Uin);
        if (authData != null) {
            m_D2 = authData.D2;
            if (authData.key == null || authData.key.length == 0) {
                m_Enc = 2;
            } else {
                m_Enc = 1;
            }
        }
    }

    public int deSerialize(ByteBuffer data, int dataLen, int dataBaseIndex) {
        QLog.i(TAG, "### deserialize begin ### dataLen = " + dataLen + " dataBaseIndex = " + dataBaseIndex);
        int baseIndex = dataBaseIndex;
        int orgBaseIndex = dataBaseIndex;
        if (data == null) {
            QLog.e(TAG, "deSerialize: data is null!");
            return SSOHEAD_DESERIALIZE_FAILED;
        }
        // dataLen is compared with absolute indices, so it acts as the end offset in the buffer,
        // and each field is bounds-checked before it is read.
        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no version.");
            return SSOHEAD_DESERIALIZE_FAILED;
        }
        m_Version = data.getInt(baseIndex);
        baseIndex += 4;

        if (dataLen - baseIndex < 1) {
            QLog.e(TAG, "deSerialize: no enc.");
            return SSOHEAD_DESERIALIZE_FAILED;
        }
        m_Enc = data.get(baseIndex);
        baseIndex += 1;

        if (dataLen - baseIndex < 1) {
            QLog.e(TAG, "deSerialize: no uinType.");
            return SSOHEAD_DESERIALIZE_FAILED;
        }
        m_UinType = data.get(baseIndex);
        baseIndex += 1;


        if (dataLen - baseIndex < 4) {
            QLog.e(TAG, "deSerialize: no uinLen.");
            return SSOHEAD_DESERIALIZE_FAILED;
        }
        // The length field counts its own 4 bytes, so a value of 9 means 5 uin bytes, and a value
        // below 4 fails the next check.
        int uinLen = data.getInt(baseIndex)-4;
        baseIndex += 4;

        if (uinLen < 0 || dataLen - baseIndex < uinLen) {
            QLog.e(TAG, "deSerialize: failed!");
            return SSOHEAD_DESERIALIZE_FAILED;
        }

        byte[] bytes = new byte[uinLen];
        CodecUtils.getBytesFromByteBuffer(data, baseIndex, bytes, uinLen);
        m_Uin = new String(bytes);
        baseIndex += uinLen;

        // Bytes consumed from dataBaseIndex, e.g. 4+1+1+4+5 = 15 for a 5-byte uin.
        int length = baseIndex - orgBaseIndex;
        QLog.i(TAG, "version = " + m_Version + " enc = " + m_Enc + " uinType = " + m_UinType + " uinLen = " + uinLen + " uin = " + m_Uin + " length = " + length);
        QLog.i(TAG, "### deserialize end ###");

        return length;
    }

    public void serialize(ByteBuffer data) {
        QLog.i(TAG, "### serialize begin ###");
        data.putInt(m_Version);
        data.put(m_Enc);
        // Variable fields are a 4-byte length that includes itself followed by the bytes; an empty
        // or null field is written as just the value 4.
        if (m_D2 != null && m_D2.length > 0) {
            data.putInt(4 + m_D2.length);
            data.put(m_D2);
        } else {
            data.putInt(4);
        }
        data.put(m_UinType);
        if (m_Uin != null && m_Uin.length() > 0) {
            data.putInt(4 + m_Uin.length());
            data.put(m_Uin.getBytes());
        } else {
            data.putInt(4);
        }
        QLog.i(TAG, "### serialize end ###");
    }

    public int length() {
        // 9 is 4 for version, 1 for enc and 4 for the D2 prefix; e.g. a 16-byte D2 and a
        // 5-character uin give 9+16+1+4+5 = 35.
        int length = 9;
        if (m_D2 != null && m_D2.length > 0) length += m_D2.length;
        length += 1;
        length += 4;
        if (m_Uin != null && m_Uin.length() > 0) length += m_Uin.length();
        return length;
    }
}
