/*
 * Feeds CodecWrapper's receive path a byte stream cut into pieces that do not line up with frame
 * edges, and checks that the callback given to CodecWrapper.init reports exactly three messages,
 * in order. The stream holds two encrypted server answers and a short ping frame. answer() builds
 * each answer as an outer header, then a Crypt-encrypted inner header with seq and command, then a
 * length-prefixed body.
 */
package com.tencent.qcloud.netcore.codec;

import static org.junit.Assert.assertEquals;

import com.tencent.qcloud.netcore.utils.QLog;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs outside the Robolectric sandbox, so the decoder state it drives is not the one of the live
 * link; with the log level off, nothing reaches android.util.Log.
 */
public class CodecWrapperTest {
    private final List<FromServiceMsg> decoded = new ArrayList<>();

    /**
     * A server answer as it comes off the link, encrypted with the empty key (enc 2).
     */
    private static byte[] answer(int seq, String cmd, String body) {
        byte[] cmdBytes = cmd.getBytes(StandardCharsets.US_ASCII);
        byte[] payload = body.getBytes(StandardCharsets.UTF_8);
        // The inner header holds its own length, the seq and a zero, then two length-prefixed
        // fields whose prefixes count their own 4 bytes; for "im_open_msg.msg_send" (20 bytes),
        // headLen is 24 + 20 = 44.
        int headLen = 4 + 4 + 4 + 4 + 4 + cmdBytes.length + 4;
        ByteBuffer plain = ByteBuffer.allocate(headLen + 4 + payload.length);
        plain.putInt(headLen).putInt(seq).putInt(0).putInt(4).putInt(4 + cmdBytes.length).put(cmdBytes).putInt(4);
        // The body's length prefix also counts itself; with "first", the plain block comes to 44 +
        // 4 + 5 = 53 bytes.
        plain.putInt(4 + payload.length).put(payload);
        ByteBuffer encrypted = ByteBuffer.allocate(Crypt.encryptLen(plain.capacity()));
        Crypt.encrypt(plain, plain.capacity(), new byte[16], encrypted);
        // The outer header is 15 bytes, and the leading int is the length of the whole frame,
        // header included.
        int total = 4 + 4 + 1 + 1 + 4 + 1 + encrypted.capacity();
        return ByteBuffer.allocate(total).putInt(total).putInt(2000).put((byte) 2).put((byte) 0).putInt(5).put((byte) '0')
                .put(encrypted.array()).array();
    }

    @Test
    public void splitAndConcatenatedPacketsAreDecodedOneByOne() {
        QLog.setOutputLevel(1);
        CodecWrapper.init(new CodecCallback() {
            @Override
            public void onInvalidData(int code, int size) {
                throw new AssertionError("invalid data " + code);
            }

            @Override
            public void onResponse(int code, FromServiceMsg msg, int size) {
                decoded.add(msg);
            }
        });
        CodecWrapper.clean();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] first = answer(7, "im_open_msg.msg_send", "first");
        stream.write(first, 0, first.length);
        byte[] second = answer(8, "im_open_msg.msg_sync", "second, a little longer");
        stream.write(second, 0, second.length);
        // A 21-byte frame that holds only its length and one int, with the rest left zero; it must
        // decode as the third message, with command "MSF".
        byte[] ping = ByteBuffer.allocate(21).putInt(21).putInt(20140601).array();
        stream.write(ping, 0, ping.length);
        byte[] all = stream.toByteArray();

        // 13 bytes are fewer than the 15-byte outer header, so this first call must deliver
        // nothing.
        int split = 13;
        byte[] head = new byte[split];
        System.arraycopy(all, 0, head, 0, split);
        CodecWrapper.onRecvData(head);
        assertEquals(0, decoded.size());
        // The rest goes in 40-byte pieces, with the last one shorter, so frames end and begin in
        // the middle of a piece.
        for (int i = split; i < all.length; i += 40) {
            byte[] piece = new byte[Math.min(40, all.length - i)];
            System.arraycopy(all, i, piece, 0, piece.length);
            CodecWrapper.onRecvData(piece);
        }

        assertEquals(3, decoded.size());
        assertEquals(7, decoded.get(0).getRequestSsoSeq());
        assertEquals("im_open_msg.msg_send", decoded.get(0).getServiceCmd());
        // Offset 4 skips the body's own length prefix written by answer(), which the wup buffer
        // keeps.
        assertEquals("first", new String(decoded.get(0).getWupBuffer(), 4, 5, StandardCharsets.UTF_8));
        assertEquals(8, decoded.get(1).getRequestSsoSeq());
        assertEquals("im_open_msg.msg_sync", decoded.get(1).getServiceCmd());
        assertEquals("MSF", decoded.get(2).getServiceCmd());
    }
}
