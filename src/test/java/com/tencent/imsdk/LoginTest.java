package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void twoUsersLogInAndOutAndHearOfTheLink() {
        final AtomicInteger connected = new AtomicInteger();
        final AtomicInteger disconnected = new AtomicInteger();
        ImTestSupport.init(new TIMConnListener() {
            @Override
            public void onConnected() {
                connected.incrementAndGet();
            }

            @Override
            public void onDisconnected(int code, String desc) {
                disconnected.incrementAndGet();
            }
        });
        ImTestSupport.login("login_a", new TIMUserConfig());
        ImTestSupport.login("login_b", new TIMUserConfig());
        assertEquals("login_a", TIMManager.getInstanceById("login_a").getLoginUser());
        assertEquals("login_b", TIMManager.getInstanceById("login_b").getLoginUser());

        ImTestSupport.server("dropConnections");
        ImTestSupport.await("link down and up again", 10000, () -> disconnected.get() > 0 && connected.get() > 0);

        ImTestSupport.logout("login_a");
        assertEquals("", TIMManager.getInstanceById("login_a").getLoginUser());
        assertEquals("login_b", TIMManager.getInstanceById("login_b").getLoginUser());
        ImTestSupport.logout("login_b");
        assertEquals("", TIMManager.getInstanceById("login_b").getLoginUser());
    }

    @Test
    public void userTakenOfflineByTheServerIsToldAndLoggedOut() {
        ImTestSupport.init(null);
        final AtomicInteger forced = new AtomicInteger();
        TIMUserConfig config = new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                forced.incrementAndGet();
            }

            @Override
            public void onUserSigExpired() {
            }
        });
        ImTestSupport.login("kicked", config);
        ImTestSupport.server("kick", "kicked");
        ImTestSupport.await("force offline", 10000, () -> forced.get() == 1);
        ImTestSupport.await("logged out", 10000, () -> TIMManager.getInstanceById("kicked").getLoginUser().isEmpty());
    }
}
