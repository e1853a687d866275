/*
 * Robolectric tests of groups on the shared library: create, join, quit and destroy, member
 * messages delivered by long polling, error codes for bad joins and deletes, and the number of
 * long-poll requests the server sees. received maps each user logged in through login to the
 * messages its listener got. The create, join, destroy and send helpers wrap a group call in an
 * ImTestSupport callback and block until it succeeds, failing the test on an error. Group tips,
 * system notices and texts arrive as the first element of a message, and find returns the earliest
 * matching one.
 */
package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * One list per user, filled only for ids passed to login. find on any other user fails with a
     * NullPointerException.
     */
    private final Map<String, List<TIMMessage>> received = new ConcurrentHashMap<>();

    @Before
    public void setUp() {
        ImTestSupport.init(null);
    }

    private void login(String... ids) {
        for (final String id : ids) {
            ImTestSupport.login(id, new TIMUserConfig());
            // The list is put in before the listener is added, so a callback always finds its
            // user's entry.
            received.put(id, new CopyOnWriteArrayList<TIMMessage>());
            TIMManager.getInstanceById(id).addMessageListener(msgs -> {
                received.get(id).addAll(msgs);
                return false;
            });
        }
    }

    private static String create(String owner, String name) {
        ImTestSupport.Result<String> created = new ImTestSupport.Result<>();
        // Creates a "Public" group, and the Result carries the new group id.
        TIMGroupManager.getInstanceById(owner).createGroup(new TIMGroupManager.CreateGroupParam("Public", name), created);
        return created.awaitSuccess("create");
    }

    private static void join(String user, String groupId) {
        ImTestSupport.Done joined = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById(user).applyJoinGroup(groupId, "let me in", joined);
        joined.awaitSuccess("join");
    }

    private static void destroy(String owner, String groupId) {
        ImTestSupport.Done destroyed = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById(owner).deleteGroup(groupId, destroyed);
        destroyed.awaitSuccess("destroy");
    }

    private static void send(String from, String groupId, String text, boolean online) {
        TIMMessage msg = ImTestSupport.text(text);
        ImTestSupport.Result<TIMMessage> sent = new ImTestSupport.Result<>();
        TIMConversation conversation = TIMManager.getInstanceById(from).getConversation(TIMConversationType.Group, groupId);
        // online chooses sendOnlineMessage; otherwise sendMessage is used.
        if (online) {
            conversation.sendOnlineMessage(msg, sent);
        } else {
            conversation.sendMessage(msg, sent);
        }
        sent.awaitSuccess("group send");
    }

    private <T extends TIMElem> T awaitElem(String user, Class<T> type) {
        // Waits up to 15 s, then looks again to return the earliest matching element.
        ImTestSupport.await(type.getSimpleName() + " at " + user, 15000, () -> find(user, type) != null);
        return find(user, type);
    }

    private <T extends TIMElem> T find(String user, Class<T> type) {
        for (TIMMessage msg : received.get(user)) {
            // Only the first element of each message is checked.
            TIMElem elem = msg.getElement(0);
            if (type.isInstance(elem)) {
                return type.cast(elem);
            }
        }
        return null;
    }

    @Test
    public void createJoinQuitAndDestroy() throws InterruptedException {
        login("g_owner", "g_leaver", "g_stayer");
        String groupId = create("g_owner", "lifecycle");
        join("g_leaver", groupId);
        // The owner's first tip is g_leaver's join, and the member count is then 2: the owner and
        // g_leaver.
        TIMGroupTipsElem joinTips = awaitElem("g_owner", TIMGroupTipsElem.class);
        assertEquals(TIMGroupTipsType.Join, joinTips.getTipsType());
        assertEquals("g_leaver", joinTips.getOpUser());
        assertEquals(groupId, joinTips.getGroupId());
        assertEquals(2, joinTips.getMemberNum());

        join("g_stayer", groupId);
        ImTestSupport.Done quit = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById("g_leaver").quitGroup(groupId, quit);
        quit.awaitSuccess("quit");

        destroy("g_owner", groupId);
        // g_stayer, still a member, gets the destroy notice naming the owner.
        TIMGroupSystemElem notice = awaitElem("g_stayer", TIMGroupSystemElem.class);
        assertEquals(TIMGroupSystemElemType.GROUP_DESTROYED, notice.getSubtype());
        assertEquals("g_owner", notice.getOpUser());
        assertEquals(groupId, notice.getGroupId());
        // After the wait and one more looper pass, g_leaver, who quit before the destroy, must
        // have no system notice.
        Thread.sleep(1000);
        ImTestSupport.await("idle", 1000, () -> true);
        assertNull(find("g_leaver", TIMGroupSystemElem.class));
    }

    @Test
    public void groupMessagesReachTheOtherMembersByLongPolling() {
        login("gm_a", "gm_b");
        String groupId = create("gm_a", "chat");
        join("gm_b", groupId);
        send("gm_a", groupId, "hello group", false);
        ImTestSupport.await("message at gm_b", 15000, () -> find("gm_b", TIMTextElem.class) != null);
        TIMMessage got = received.get("gm_b").get(0);
        assertEquals("gm_a", got.getSender());
        assertEquals(groupId, got.getConversation().getPeer());
        assertEquals(TIMConversationType.Group, got.getConversation().getType());
        assertEquals("hello group", ((TIMTextElem) got.getElement(0)).getText());

        send("gm_b", groupId, "online only", true);
        // The test expects gm_a's first text to be this one, so gm_a's own earlier "hello group"
        // must not come back to it.
        TIMTextElem online = awaitElem("gm_a", TIMTextElem.class);
        assertEquals("online only", online.getText());
        destroy("gm_a", groupId);
    }

    @Test
    public void joiningAnUnknownGroupFails() {
        login("g_lost");
        ImTestSupport.Done joined = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById("g_lost").applyJoinGroup("no_such_group", null, joined);
        // Joining a group id the server does not know ends with 10010.
        assertEquals(10010, joined.awaitError("join", 10000));
    }

    @Test
    public void onlyTheOwnerDestroysTheGroup() {
        login("g_boss", "g_member");
        String groupId = create("g_boss", "owned");
        join("g_member", groupId);
        ImTestSupport.Done destroyed = new ImTestSupport.Done();
        TIMGroupManager.getInstanceById("g_member").deleteGroup(groupId, destroyed);
        // A non-owner's delete ends with 10007. The owner then destroys the group so it does not
        // linger.
        assertEquals(10007, destroyed.awaitError("destroy", 10000));
        destroy("g_boss", groupId);
    }

    @Test
    public void joiningAgainKeepsOnePollPerMember() throws InterruptedException {
        login("gj_a", "gj_b");
        String groupId = create("gj_a", "twice");
        join("gj_b", groupId);
        // The second join of the same group must not start a second poll for gj_b.
        join("gj_b", groupId);
        send("gj_a", groupId, "first", false);
        ImTestSupport.await("first at gj_b", 15000, () -> find("gj_b", TIMTextElem.class) != null);
        Thread.sleep(500);
        // every held poll was just answered and sent again, so none ends on its own for 3 s
        int polls = (Integer) ImTestSupport.server("count", IMGroupConstants.SSO_CMD_LONGPOLLING);
        send("gj_a", groupId, "second", false);
        ImTestSupport.await("second at gj_b", 15000,
                () -> received.get("gj_b").stream().filter(m -> m.getElement(0) instanceof TIMTextElem).count() > 1);
        Thread.sleep(500);
        // "second" answers gj_a's and gj_b's held polls, and each is sent once more, giving
        // exactly polls + 2. A duplicate poll for gj_b would make it polls + 3.
        assertEquals("one poll each for gj_a and gj_b", polls + 2,
                ImTestSupport.server("count", IMGroupConstants.SSO_CMD_LONGPOLLING));
        destroy("gj_a", groupId);
    }

    @Test
    public void longPollWithoutAnswerIsSentAgain() {
        login("gp_a", "gp_b");
        String groupId = create("gp_a", "patient");
        // Muted before the join, so gp_b's first long poll gets no answer.
        ImTestSupport.server("muteNext", "gp_b", IMGroupConstants.SSO_CMD_LONGPOLLING);
        join("gp_b", groupId);
        int polls = (Integer) ImTestSupport.server("count", IMGroupConstants.SSO_CMD_LONGPOLLING);
        // Waits up to 20 s for the poll count to pass polls + 2, for example from 10 to at least
        // 13.
        ImTestSupport.await("the lost poll to time out and go again", 20000,
                () -> (Integer) ImTestSupport.server("count", IMGroupConstants.SSO_CMD_LONGPOLLING) > polls + 2);
        send("gp_a", groupId, "still there?", false);
        // The message still reaches gp_b, so polling went on after the unanswered request.
        assertEquals("still there?", awaitElem("gp_b", TIMTextElem.class).getText());
        destroy("gp_a", groupId);
    }
}
