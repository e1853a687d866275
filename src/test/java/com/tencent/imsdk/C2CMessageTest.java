/*
 * Robolectric tests of one-to-one messages between users on the shared library, run against the
 * server replacement that ImTestSupport.server drives. Each test logs in its own user ids, so the
 * tests share the process-wide SDK but no users. Listeners add every message they see to received.
 * The tests cover live delivery of text plus custom elements, storage and sync for a logged-out
 * peer, the error codes for sending before login and on timeout, and the duplicate filter for
 * repeated pushes and for the user's own messages.
 */
package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.core.IMContext;
import com.tencent.imsdk.core.IMMsgDupCache;
import com.tencent.imsdk.net.NetworkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class C2CMessageTest {
    /**
     * Lets the test iterate over the list while listener callbacks append to it. JUnit builds a
     * fresh test object per test, so each test starts with an empty list.
     */
    private final List<TIMMessage> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, and init is asserted to return true each time, even when the
        // library is already up.
        ImTestSupport.init(null);
    }

    private TIMMessageListener listener(String id) {
        // Every batch the user receives is added to received.
        TIMMessageListener listener = msgs -> {
            received.addAll(msgs);
            return false;
        };
        TIMManager.getInstanceById(id).addMessageListener(listener);
        return listener;
    }

    @Test
    public void textAndCustomMessageReachThePeer() {
        ImTestSupport.login("c2c_a", new TIMUserConfig());
        ImTestSupport.login("c2c_b", new TIMUserConfig());
        listener("c2c_b");

        TIMMessage msg = ImTestSupport.text("你好 b");
        TIMCustomElem custom = new TIMCustomElem();
        custom.setData("{\"gift\":3}".getBytes(StandardCharsets.UTF_8));
        custom.setDesc("gift");
        msg.addElement(custom);
        TIMMessageOfflinePushSettings push = new TIMMessageOfflinePushSettings();
        push.setTitle("from a");
        msg.setOfflinePushSettings(push);
        // awaitSuccess returns the sent message from the callback, and its status must be
        // SendSucc.
        assertEquals(TIMMessageStatus.SendSucc, ImTestSupport.send("c2c_a", "c2c_b", msg).awaitSuccess("send").status());

        // await keeps idling the main looper, where callbacks run, until the listener has added
        // something.
        ImTestSupport.await("message at b", 10000, () -> !received.isEmpty());
        TIMMessage got = received.get(0);
        assertEquals("c2c_a", got.getSender());
        assertEquals("c2c_a", got.getConversation().getPeer());
        assertEquals(2, got.getElementCount());
        assertEquals("你好 b", ((TIMTextElem) got.getElement(0)).getText());
        assertEquals("gift", ((TIMCustomElem) got.getElement(1)).getDesc());
        assertEquals("{\"gift\":3}", new String(((TIMCustomElem) got.getElement(1)).getData(), StandardCharsets.UTF_8));
        // timestamp is in seconds, and it must lie within 60 s of the local clock.
        assertTrue(Math.abs(got.timestamp() - System.currentTimeMillis() / 1000) < 60);
        assertEquals("from a", got.getOfflinePushSettings().getTitle());
    }

    @Test
    public void messageToLoggedOutPeerArrivesBySyncAndIsRemoved() {
        ImTestSupport.login("sync_a", new TIMUserConfig());
        ImTestSupport.login("sync_b", new TIMUserConfig());
        listener("sync_b");
        // Logging sync_b out before the send makes the server store the message instead of pushing
        // it, so one message is stored and nothing is received yet.
        ImTestSupport.logout("sync_b");

        ImTestSupport.send("sync_a", "sync_b", ImTestSupport.text("while you were away")).awaitSuccess("send");
        assertEquals(1, ImTestSupport.server("stored", "sync_b"));
        assertTrue(received.isEmpty());

        ImTestSupport.login("sync_b", new TIMUserConfig());
        ImTestSupport.await("synced message", 10000, () -> !received.isEmpty());
        assertEquals("while you were away", ((TIMTextElem) received.get(0).getElement(0)).getText());
        assertEquals("sync_a", received.get(0).getSender());
        // Removal happens after the sync, so the stored count is polled until it drops to 0.
        ImTestSupport.await("removal on the server", 10000, () -> (Integer) ImTestSupport.server("stored", "sync_b") == 0);
    }

    @Test
    public void sendingBeforeLoginFailsWithNotLoggedIn() {
        ImTestSupport.Result<TIMMessage> result = ImTestSupport.send("nobody_yet", "c2c_b", ImTestSupport.text("hi"));
        // A user id that never logged in gets error 6014.
        assertEquals(6014, result.awaitError("send", 5000));
    }

    @Test
    public void sendWithoutAnswerTimesOut() {
        ImTestSupport.login("slow_a", new TIMUserConfig());
        ImTestSupport.login("slow_b", new TIMUserConfig());
        // The server drops slow_a's next msg_send, so no reply comes.
        ImTestSupport.server("muteNext", "slow_a", "im_open_msg.msg_send");
        // A 2 s timeout fires well inside the 10 s wait. The finally block restores 30 s, because
        // the setting is static and would otherwise carry into later tests in the JVM.
        NetworkHelper.setReqTimeout(2000);
        try {
            TIMMessage msg = ImTestSupport.text("lost");
            ImTestSupport.Result<TIMMessage> result = ImTestSupport.send("slow_a", "slow_b", msg);
            // A request with no answer ends with 1002, and the message is marked SendFail.
            assertEquals(1002, result.awaitError("send", 10000));
            assertEquals(TIMMessageStatus.SendFail, msg.status());
        } finally {
            NetworkHelper.setReqTimeout(30 * 1000);
        }
    }

    @Test
    public void repeatedPushIsDeliveredOnce() throws InterruptedException {
        ImTestSupport.login("dup_a", new TIMUserConfig());
        ImTestSupport.login("dup_b", new TIMUserConfig());
        listener("dup_b");
        // The server pushes the next message twice.
        ImTestSupport.server("repeatNextPush");
        ImTestSupport.send("dup_a", "dup_b", ImTestSupport.text("once")).awaitSuccess("send");
        ImTestSupport.await("message at dup_b", 10000, () -> !received.isEmpty());
        // The sleep gives the second copy time to arrive. The await with a true condition then
        // idles the looper once, so any queued callback runs before the check.
        Thread.sleep(1500);
        ImTestSupport.await("idle", 1000, () -> true);
        assertEquals(Collections.singletonList("once"), texts());
    }

    @Test
    public void ownMessagesMinutesApartAreEachKnownAgain() {
        ImTestSupport.login("dup_self", new TIMUserConfig());
        IMMsgDupCache cache = IMContext.getInstance().getUser("dup_self").getMsgDupCache();
        // Distinct rand values in shuffled order, reused for both conversation types.
        long[] rands = {7, 6, 4, 1, 3, 8, 5, 2};
        // The Group pass reuses the C2C pass's seq, rand and time, yet must first report no
        // duplicates. That shows the conversation type is part of what the cache compares.
        for (TIMConversationType type : new TIMConversationType[] {TIMConversationType.C2C, TIMConversationType.Group}) {
            for (int i = 0; i < rands.length; i++) {
                // First pass: nothing has been seen yet, so each check returns false. The second
                // pass returning true proves that each message was recorded.
                assertFalse(type + " message " + i, cache.checkDupMsg(own(type, i, rands[i])));
            }
            for (int i = 0; i < rands.length; i++) {
                assertTrue(type + " message " + i, cache.checkDupMsg(own(type, i, rands[i])));
            }
        }
    }

    /** The i-th message of dup_self's to dup_peer, sent 40 s after the one before. */
    private static TIMMessage own(TIMConversationType type, int i, long rand) {
        TIMMessage msg = ImTestSupport.text("mine");
        // The client times are 100, 140 … 380 for i = 0 to 7, so the first and last messages lie
        // 280 s apart.
        msg.getPbMsg().client_time.set(100 + 40 * i);
        msg.getPbMsg().seq.set(i);
        msg.getPbMsg().rand.set(rand);
        TIMConversation conversation = new TIMConversation("dup_self");
        conversation.setType(type);
        conversation.setPeer("dup_peer");
        msg.setConversation(conversation);
        return msg;
    }

    /**
     * Assumes the first element of every received message is a TIMTextElem; any other element
     * throws ClassCastException.
     */
    private List<String> texts() {
        List<String> texts = new java.util.ArrayList<>();
        for (TIMMessage msg : received) {
            texts.add(((TIMTextElem) msg.getElement(0)).getText());
        }
        return texts;
    }
}
