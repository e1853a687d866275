package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class C2CMessageTest {
    private final List<TIMMessage> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        ImTestSupport.init(null);
    }

    private TIMMessageListener listener(String id) {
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

        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("你好 b");
        msg.addElement(text);
        TIMCustomElem custom = new TIMCustomElem();
        custom.setData("{\"gift\":3}".getBytes(StandardCharsets.UTF_8));
        custom.setDesc("gift");
        msg.addElement(custom);
        TIMMessageOfflinePushSettings push = new TIMMessageOfflinePushSettings();
        push.setTitle("from a");
        msg.setOfflinePushSettings(push);
        ImTestSupport.Result<TIMMessage> sent = new ImTestSupport.Result<>();
        TIMManager.getInstanceById("c2c_a").getConversation(TIMConversationType.C2C, "c2c_b").sendMessage(msg, sent);
        assertEquals(TIMMessageStatus.SendSucc, sent.awaitSuccess("send").status());

        ImTestSupport.await("message at b", 10000, () -> !received.isEmpty());
        TIMMessage got = received.get(0);
        assertEquals("c2c_a", got.getSender());
        assertEquals("c2c_a", got.getConversation().getPeer());
        assertEquals(2, got.getElementCount());
        assertEquals("你好 b", ((TIMTextElem) got.getElement(0)).getText());
        assertEquals("gift", ((TIMCustomElem) got.getElement(1)).getDesc());
        assertEquals("{\"gift\":3}", new String(((TIMCustomElem) got.getElement(1)).getData(), StandardCharsets.UTF_8));
        assertTrue(Math.abs(got.timestamp() - System.currentTimeMillis() / 1000) < 60);
        assertEquals("from a", got.getOfflinePushSettings().getTitle());
    }
}
