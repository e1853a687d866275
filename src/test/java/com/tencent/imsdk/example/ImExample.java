/*
 * Runs a scripted two-user chat on the IM library. Alice and bob log in and exchange C2C texts,
 * alice creates a group, and bob joins it. Both then post to the group before alice deletes it and
 * both log out. Each user's message listener prints every received message and bumps one shared
 * counter. After each step the script blocks until that counter reaches the next expected total,
 * so the steps are strictly ordered.
 */
package com.tencent.imsdk.example;

import com.tencent.imsdk.ImTestSupport;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM library's example, run against the IM server replacement under Robolectric:
 * {@code mvn -q test -Dtest=ImExample}. Two users log in, exchange a C2C text, one creates a group,
 * the other joins, and they exchange a group message. Every message received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImExample {
    /**
     * One running total for both listeners together, so every waitFor target is cumulative over
     * the whole test rather than per user.
     */
    private final AtomicInteger received = new AtomicInteger();

    @Test
    public void twoUsersChat() {
        ImTestSupport.init(null);
        logIn("alice");
        logIn("bob");

        send("alice", TIMConversationType.C2C, "bob", "Hi Bob!");
        // A total of 1 here can only be bob's receipt of alice's text, since nothing else has been
        // sent yet.
        waitFor(1);
        send("bob", TIMConversationType.C2C, "alice", "Hi Alice, nice to meet you.");
        waitFor(2);

        ImTestSupport.Result<String> created = new ImTestSupport.Result<>();
        // The callback's success value is the new group's id, which the join, the sends and the
        // delete below all use.
        TIMGroupManager.getInstanceById("alice").createGroup(new TIMGroupManager.CreateGroupParam("Public", "match fans"), created);
        String groupId = created.awaitSuccess("create group");
        System.out.println("alice created group " + groupId);
        ImTestSupport.Done joined = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById("bob").applyJoinGroup(groupId, "hello", joined);
        joined.awaitSuccess("join group");
        System.out.println("bob joined group " + groupId);
        // No group text has been sent yet, so reaching 3 depends on the join itself delivering a
        // message (printed as tips or system) to one of the listeners.
        waitFor(3);

        send("bob", TIMConversationType.Group, groupId, "Hello everyone in the group!");
        waitFor(4);
        send("alice", TIMConversationType.Group, groupId, "Welcome, Bob.");
        waitFor(5);

        ImTestSupport.Done destroyed = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById("alice").deleteGroup(groupId, destroyed);
        destroyed.awaitSuccess("destroy group");
        // The users log out only after the delete has succeeded.
        for (String user : new String[] {"alice", "bob"}) {
            ImTestSupport.logout(user);
        }
    }

    private void logIn(final String user) {
        // The listener is registered before logging in, so it is already in place for anything
        // delivered as the login completes.
        TIMManager.getInstanceById(user).addMessageListener(msgs -> {
            for (TIMMessage msg : msgs) {
                StringBuilder text = new StringBuilder();
                // Text, group tips and group system elements are rendered. Any other element adds
                // nothing, so such a message prints an empty text but is still counted.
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
                // For a group the peer is the group id, shown as the location. A C2C message
                // prints no location.
                String where = msg.getConversation().getType() == TIMConversationType.Group
                        ? " in group " + msg.getConversation().getPeer() : "";
                System.out.println(user + " received from " + msg.getSender() + where + ": " + text);
                received.incrementAndGet();
            }
            return false;
        });
        ImTestSupport.login(user, new TIMUserConfig());
        System.out.println(user + " logged in");
    }

    private static void send(String from, TIMConversationType type, String peer, String content) {
        ImTestSupport.Result<TIMMessage> sent = new ImTestSupport.Result<>();
        // The same helper serves both kinds: for C2C the peer is a user, for Group it is the group
        // id. The send must succeed before the script moves on.
        TIMManager.getInstanceById(from).getConversation(type, peer).sendMessage(ImTestSupport.text(content), sent);
        sent.awaitSuccess(from + " send");
    }

    private void waitFor(int count) {
        // Uses >= so that extra deliveries, such as more group tips than expected, never leave a
        // later wait stuck below its target.
        ImTestSupport.await("message " + count, 20000, () -> received.get() >= count);
    }
}
