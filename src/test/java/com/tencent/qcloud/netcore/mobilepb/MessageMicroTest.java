/*
 * Round-trips generated micro protobuf messages through toByteArray and mergeFrom, and parses
 * hand-written wire bytes. Together these cover the field kinds, repeated and nested fields,
 * skipping of unknown fields, packed repeats and the rejection of cut-off input.
 */
package com.tencent.qcloud.netcore.mobilepb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.protocol.group_elem;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.tinyid_to_userid;

import org.junit.Test;

import java.util.Arrays;

public class MessageMicroTest {

    @Test
    public void everyFieldKindRepeatedAndNestedSurviveARoundTrip() throws Exception {
        msg_local.Msg msg = new msg_local.Msg();
        // This value has the top bit set, so the field must bring back the same negative int.
        msg.status.set(0xFFFFFFF0);
        msg.is_self.set(true);
        msg.client_time.set(Long.MAX_VALUE);
        msg.sender.set("发送者");
        msg.rpt_business_cmd.add(ByteStringMicro.copyFromUtf8("a"));
        // The empty entry must still be written, so the list reads back with two entries.
        msg.rpt_business_cmd.add(ByteStringMicro.EMPTY);
        msg_local.Msg.Elem elem = new msg_local.Msg.Elem();
        elem.type.set(2);
        elem.content.set(ByteStringMicro.copyFrom(new byte[] {0, 1, (byte) 0xFF}));
        msg.elem.add(elem);
        // Nested messages are written only once they are flagged; msg_apns_info is left unflagged
        // and must read back as absent.
        msg.offline_push_info.setHasFlag(true);
        msg.offline_push_info.msg_android_info.setHasFlag(true);
        msg.offline_push_info.msg_android_info.bytes_sound.set(ByteStringMicro.copyFromUtf8("ding"));
        group_elem.GroupTipsElem tips = new group_elem.GroupTipsElem();
        tips.type.set(-2);
        head.C2CInfo c2c = new head.C2CInfo();
        c2c.enum_to_uin_type.set(5);

        msg_local.Msg back = new msg_local.Msg().mergeFrom(msg.toByteArray());
        assertEquals(0xFFFFFFF0, back.status.get());
        assertTrue(back.is_self.get());
        assertEquals(Long.MAX_VALUE, back.client_time.get());
        assertEquals("发送者", back.sender.get());
        // server_time was never set, so has() must stay false after the round trip.
        assertFalse(back.server_time.has());
        assertEquals(Arrays.asList("a", ""), Arrays.asList(back.rpt_business_cmd.get().get(0).toStringUtf8(),
                back.rpt_business_cmd.get().get(1).toStringUtf8()));
        assertEquals(1, back.elem.size());
        assertEquals(2, back.elem.get(0).type.get());
        assertArrayEquals(new byte[] {0, 1, (byte) 0xFF}, back.elem.get(0).content.get().toByteArray());
        assertTrue(back.offline_push_info.has());
        assertEquals("ding", back.offline_push_info.msg_android_info.bytes_sound.get().toStringUtf8());
        assertFalse(back.offline_push_info.msg_apns_info.has());
        assertEquals(-2, new group_elem.GroupTipsElem().mergeFrom(tips.toByteArray()).type.get());
        // A negative int32 is written as a sign-extended 10-byte varint plus one tag byte, which
        // gives 11.
        assertEquals(11, tips.toByteArray().length);
        assertEquals(5, new head.C2CInfo().mergeFrom(c2c.toByteArray()).enum_to_uin_type.get());
    }

    @Test
    public void unknownFieldsAreSkippedAndPackedRepeatsRead() throws Exception {
        // 0x96 0x01 is the varint 150. It uses content's field number but the varint wire type,
        // and it must be passed over rather than read as the string.
        byte[] wire = {
                0x08, (byte) 0x96, 0x01,           // field 1 varint: unknown to TextElem
                0x11, 1, 2, 3, 4, 5, 6, 7, 8,       // field 2 fixed64
                0x1d, 1, 2, 3, 4,                   // field 3 fixed32
                0x0a, 2, 'h', 'i',                  // field 1 string: content
                0x22, 1, 'x'                        // field 4 bytes
        };
        assertEquals("hi", new msg_local.Msg.TextElem().mergeFrom(wire).content.get());

        // Tag 0x0a is field 1 with length-delimited wire type; its 3 bytes hold the varints 1, 2
        // and 127, read as a packed repeat.
        byte[] packed = {0x0a, 3, 1, 2, (byte) 0x7F};
        tinyid_to_userid.ReqBody req = new tinyid_to_userid.ReqBody().mergeFrom(packed);
        assertEquals(Arrays.asList(1L, 2L, 127L), req.rpt_uint64_tiny_id.get());
    }

    @Test(expected = InvalidProtocolBufferMicroException.class)
    public void truncatedInputIsRejected() throws Exception {
        // The length byte promises 5 bytes, but only 1 follows.
        new msg_local.Msg.TextElem().mergeFrom(new byte[] {0x0a, 5, 'h'});
    }
}
