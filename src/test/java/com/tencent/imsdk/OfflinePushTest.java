/*
 * Checks offline push on the IM test setup. A C2C text sent to a user whose instance has logged
 * out must reach that instance's offline push listener as a notification. Setting a push token and
 * then reporting a push event must raise the server's count of push reports.
 */
package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflinePushTest {

    @Before
    public void setUp() {
        ImTestSupport.init(null);
    }

    @Test
    public void messageToLoggedOutUserOnTheLinkBecomesANotification() {
        ImTestSupport.login("push_a", new TIMUserConfig());
        ImTestSupport.login("push_b", new TIMUserConfig());
        final List<TIMOfflinePushNotification> notifications = new CopyOnWriteArrayList<>();
        // The listener is set while push_b is still logged in. The list is copy-on-write because
        // the test thread polls it while notifications may be added from elsewhere.
        TIMManager.getInstanceById("push_b").setOfflinePushListener(notifications::add);
        ImTestSupport.logout("push_b");

        ImTestSupport.send("push_a", "push_b", ImTestSupport.text("are you there?")).awaitSuccess("send");

        // Waits, with a limit of 10000, until at least one notification has been collected.
        ImTestSupport.await("notification", 10000, () -> !notifications.isEmpty());
        TIMOfflinePushNotification notification = notifications.get(0);
        assertEquals("push_b", notification.getIdentifier());
        assertEquals(TIMConversationType.C2C, notification.getConversationType());
        assertEquals("push_a", notification.getConversationId());
        assertEquals("push_a", notification.getSenderIdentifier());
        // For this C2C message the title, the conversation id and the sender are all the sending
        // user's identifier.
        assertEquals("push_a", notification.getTitle());
        assertEquals("are you there?", notification.getContent());
    }

    @Test
    public void pushTokenIsRegisteredAndPushEventReported() {
        ImTestSupport.login("token_a", new TIMUserConfig());
        ImTestSupport.Done done = new ImTestSupport.Done();
        TIMManager.getInstanceById("token_a").setOfflinePushToken(new TIMOfflinePushToken(2661, "vendor-token-1"), done);
        done.awaitSuccess("set token");

        // Reads the server's count of push report rows before reporting. The wait below then
        // passes only once this report raises it, however many rows earlier runs left.
        int reports = (Integer) ImTestSupport.server("count", "im_open_status.stat_push_report");
        TIMManager.getInstanceById("token_a").reportPushEvent("2661");
        // The event is reported with the same value used as the token's first argument, written as
        // a string.
        ImTestSupport.await("push report", 10000,
                () -> (Integer) ImTestSupport.server("count", "im_open_status.stat_push_report") > reports);
    }
}
