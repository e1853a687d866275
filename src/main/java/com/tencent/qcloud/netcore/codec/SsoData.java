package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A whole SSO packet: u32 total length (counting itself), the session head in clear, then the
 * request or response head and the body, TEA-encrypted together. Enc 1 uses the uin's login key,
 * enc 2 a key of 16 zero bytes. The body already carries its own u32 length prefix.
 */
public class SsoData {
    private static final String TAG = "#SsoData";
    private static final byte[] EMPTY_KEY = new byte[Crypt.KEYLEN];

    public SsoHead m_Head = new SsoHead();
    public SsoReqHead m_ReqHead = new SsoReqHead();
    public ByteBuffer m_BusiBuf = ByteBuffer.allocate(0);
    private byte[] m_Body = new byte[0];

    public void init(byte uinType, String uin, byte networkType, int seq, int appId, int msfAppId,
                     String imei, String longImsi, String revision, String timeStat, String ksid,
                     String serviceCmd, byte[] cookie, int cookieLen, byte[] body, int bodyLen, int flag) {
        m_Head.init(uinType, uin);
        m_ReqHead.init(uin, networkType, seq, appId, msfAppId, imei, longImsi, revision, timeStat, ksid,
                serviceCmd, cookieLen > 0 ? Arrays.copyOf(cookie, cookieLen) : null, 0, flag);
        m_Body = bodyLen > 0 ? Arrays.copyOf(body, bodyLen) : new byte[0];
    }

    public int length() {
        return 4 + m_Head.length() + Crypt.encryptLen(m_ReqHead.length() + m_Body.length);
    }

    public void serialize(ByteBuffer out) {
        out.putInt(length());
        m_Head.serialize(out);
        ByteBuffer plain = ByteBuffer.allocate(m_ReqHead.length() + m_Body.length);
        m_ReqHead.serialize(plain);
        plain.put(m_Body);
        ByteBuffer encrypted = ByteBuffer.allocate(Crypt.encryptLen(plain.capacity()));
        Crypt.encrypt(plain, plain.capacity(), key(m_Head.m_Enc, m_Head.m_Uin, true), encrypted);
        out.put(encrypted.array());
    }

    /**
     * Reads the packet in data[0, totalSize). A first try with enc 1 decrypts with the login key;
     * the second try, and enc 2, use the empty key. Returns 0, -1 for a malformed packet or -6
     * when decryption fails.
     */
    public int deSerialize(ByteBuffer data, int totalSize, boolean firstTry) {
        int headLen = m_Head.deSerialize(data, totalSize, 4);
        if (headLen < 0) {
            return -1;
        }
        int start = 4 + headLen;
        int encLen = totalSize - start;
        ByteBuffer encrypted = ByteBuffer.allocate(Math.max(encLen, 0));
        CodecUtils.copyByteBuffer(data, encrypted, start, totalSize);
        ByteBuffer plain = ByteBuffer.allocate(Math.max(encLen, 0));
        int plainLen = Crypt.decrypt(encrypted, encLen, key(m_Head.m_Enc, m_Head.m_Uin, firstTry), plain);
        if (plainLen < 0) {
            QLog.e(TAG, "decrypt failed, enc: " + m_Head.m_Enc);
            return -6;
        }
        if (m_ReqHead.deSerialize(plain, plainLen, 0) < 0) {
            return -1;
        }
        int bodyStart = plain.getInt(0);
        if (bodyStart < 0 || bodyStart > plainLen) {
            return -1;
        }
        m_BusiBuf = ByteBuffer.wrap(Arrays.copyOfRange(plain.array(), bodyStart, plainLen));
        return 0;
    }

    private static byte[] key(byte enc, String uin, boolean firstTry) {
        AuthData authData = AuthDataMap.get(uin);
        if (enc == 1 && firstTry && authData != null && authData.key != null) {
            return authData.key;
        }
        return EMPTY_KEY;
    }
}
