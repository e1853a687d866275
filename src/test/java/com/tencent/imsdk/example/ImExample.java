package com.tencent.imsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The IM library's example, run against the IM server replacement under Robolectric:
 * {@code mvn -q test -Dtest=ImExample}. Two users log in, exchange a C2C text, one creates a group,
 * the other joins, and they exchange a group message. Every message received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImExample {
    private final AtomicInteger received = new AtomicInteger();

    @Test
    public void twoUsersChat() {
        TIMManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new TIMSdkConfig(1400000001).setAccoutType("792").setLogLevel(TIMLogLevel.OFF));
        logIn("alice");
        logIn("bob");

        send("alice", TIMConversationType.C2C, "bob", "Hi Bob!");
        waitFor(1);
        send("bob", TIMConversationType.C2C, "alice", "Hi Alice, nice to meet you.");
        waitFor(2);

        Value<String> created = new Value<>("create group");
        TIMGroupManager.getInstanceById("alice").createGroup(new TIMGroupManager.CreateGroupParam("Public", "match fans"), created);
        String groupId = created.await();
        System.out.println("alice created group " + groupId);
        Done joined = new Done("join group");
        TIMGroupManager.getInstanceById("bob").applyJoinGroup(groupId, "hello", joined);
        joined.await();
        System.out.println("bob joined group " + groupId);
        waitFor(3);

        send("bob", TIMConversationType.Group, groupId, "Hello everyone in the group!");
        waitFor(4);
        send("alice", TIMConversationType.Group, groupId, "Welcome, Bob.");
        waitFor(5);

        Done destroyed = new Done("destroy group");
        TIMGroupManager.getInstanceById("alice").deleteGroup(groupId, destroyed);
        destroyed.await();
        for (String user : new String[] {"alice", "bob"}) {
            Done loggedOut = new Done(user + " logout");
            TIMManager.getInstanceById(user).logout(loggedOut);
            loggedOut.await();
        }
    }

    private void logIn(final String user) {
        TIMManager.getInstanceById(user).addMessageListener(msgs -> {
            for (TIMMessage msg : msgs) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < msg.getElementCount(); i++) {
                    TIMElem elem = msg.getElement(i);
                    if (elem instanceof TIMTextElem) {
                        text.append(((TIMTextElem) elem).getText());
                    } else if (elem instanceof TIMGroupTipsElem) {
                        text.append("[tips: ").append(((TIMGroupTipsElem) elem).getTipsType()).append(' ')
                                .append(((TIMGroupTipsElem) elem).getOpUser()).append(']');
                    } else if (elem instanceof TIMGroupSystemElem) {
                        text.append("[system: ").append(((TIMGroupSystemElem) elem).getSubtype()).append(']');
                    }
                }
                String where = msg.getConversation().getType() == TIMConversationType.Group
                        ? " in group " + msg.getConversation().getPeer() : "";
                System.out.println(user + " received from " + msg.getSender() + where + ": " + text);
                received.incrementAndGet();
            }
            return false;
        });
        Done loggedIn = new Done(user + " login");
        TIMManager.getInstanceById(user).login(user, "sig-of-" + user, new TIMUserConfig(), loggedIn);
        loggedIn.await();
        System.out.println(user + " logged in");
    }

    private static void send(String from, TIMConversationType type, String peer, String content) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText(content);
        msg.addElement(text);
        TIMManager.getInstanceById(from).getConversation(type, peer).sendMessage(msg, new Value<TIMMessage>(from + " send"));
    }

    private void waitFor(int count) {
        idleUntil(() -> received.get() >= count, "message " + count);
    }

    /**
     * The library calls back on the main looper, which Robolectric runs only when idled.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class Done implements TIMCallBack {
        private final String what;
        private volatile boolean done;

        Done(String what) {
            this.what = what;
        }

        @Override
        public void onError(int code, String desc) {
            throw new AssertionError(what + " failed: " + code + " " + desc);
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        void await() {
            idleUntil(() -> done, what);
        }
    }

    private static class Value<T> implements TIMValueCallBack<T> {
        private final String what;
        private final AtomicReference<T> value = new AtomicReference<>();

        Value(String what) {
            this.what = what;
        }

        @Override
        public void onError(int code, String desc) {
            throw new AssertionError(what + " failed: " + code + " " + desc);
        }

        @Override
        public void onSuccess(T t) {
            value.set(t);
        }

        T await() {
            idleUntil(() -> value.get() != null, what);
            return value.get();
        }
    }
}
