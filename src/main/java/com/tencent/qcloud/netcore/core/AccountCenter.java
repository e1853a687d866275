package com.tencent.qcloud.netcore.core;

import com.tencent.qcloud.netcore.codec.CodecWrapper;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.sdk.AccountInfo;
import com.tencent.qcloud.netcore.sdk.PushUtil;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users registered on this link, by uin. Pushes are routed to a user id through it.
 */
public class AccountCenter {
    private final Map<String, AccountInfo> accounts = new ConcurrentHashMap<>();

    public Map<String, AccountInfo> getAccountsMap() {
        return accounts;
    }

    /**
     * Takes the tickets of a registration message (tinyid, A2, D2 and key, each but the first with
     * a u16 length, in upper-case hex) into the codec, so the uin's packets are encrypted with its
     * key from now on.
     */
    void register(ToServiceMsg msg) {
        String ticket = (String) msg.getAttribute(PushUtil.ATTR_TICKET);
        if (ticket != null) {
            byte[] raw = new byte[ticket.length() / 2];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = (byte) Integer.parseInt(ticket.substring(2 * i, 2 * i + 2), 16);
            }
            ByteBuffer buf = ByteBuffer.wrap(raw);
            buf.getLong();
            byte[] a2 = next(buf);
            byte[] d2 = next(buf);
            byte[] key = next(buf);
            CodecWrapper.setAccountKey(msg.getUin(), null, a2, null, null, d2, null, key, null, null);
        }
        accounts.put(msg.getUin(), new AccountInfo((String) msg.getAttribute(PushUtil.ATTR_USER_ID)));
    }

    private static byte[] next(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getShort()];
        buf.get(bytes);
        return bytes;
    }
}
