/*
 * Robolectric tests of login state, the link, Wi-Fi detection and log setup on the shared library.
 * Users log in and out by id, and the server replacement drops links or kicks users through
 * ImTestSupport.server, while counters fed by listeners record the callbacks that follow. One test
 * feeds NetConnInfoCenter network states through Robolectric shadows of the Wi-Fi and connectivity
 * services. Another counts open file descriptors under /proc/self/fd, so it needs a system that
 * provides that directory, as Linux does.
 */
package com.tencent.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.imsdk.log.LogLevel;
import com.tencent.imsdk.log.QLog;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenter;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void twoUsersLogInAndOutAndHearOfTheLink() {
        // Atomic counters, because the anonymous listener must change them while they stay final
        // captures.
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

        // The server closes its links, and the test waits for at least one disconnect and one
        // reconnect.
        ImTestSupport.server("dropConnections");
        ImTestSupport.await("link down and up again", 10000, () -> disconnected.get() > 0 && connected.get() > 0);

        ImTestSupport.logout("login_a");
        // A logged-out user reads as the empty string, while the other user stays logged in.
        assertEquals("", TIMManager.getInstanceById("login_a").getLoginUser());
        assertEquals("login_b", TIMManager.getInstanceById("login_b").getLoginUser());
        ImTestSupport.logout("login_b");
        assertEquals("", TIMManager.getInstanceById("login_b").getLoginUser());
    }

    @Test
    public void backOnTheSameWifiTheLinkCountsAsWifi() {
        ImTestSupport.init(null);
        Context context = RuntimeEnvironment.getApplication();
        // The Wi-Fi info carries a fixed SSID and BSSID, so both Wi-Fi rounds report the same
        // network.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("home");
        shadowOf(home).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        // Goes Wi-Fi, then mobile, then Wi-Fi again, calling checkConnInfo on each active network.
        // After returning to the same network, the link must count as Wi-Fi.
        for (NetworkInfo active : new NetworkInfo[] {wifi, mobile, wifi}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
            NetConnInfoCenter.checkConnInfo(context);
        }
        assertTrue(NetConnInfoCenterImpl.isWifiConn());
    }

    @Test
    public void logSetUpTwiceEndsWithOneFileOpen() throws IOException {
        ImTestSupport.init(null);
        // Canonical, so it matches the resolved paths that the /proc/self/fd links point to.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "imlog").getCanonicalFile();
        for (int i = 0; i < 2; i++) {
            // Sets up logging twice into the same directory, with a trailing slash added.
            QLog.init(RuntimeEnvironment.getApplication(), LogLevel.OFF, dir.getPath() + "/");
            // Waits until no thread named QLogInitThread remains, so each round has finished
            // before the next round or the count.
            ImTestSupport.await("log set up", 10000, () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("QLogInitThread")));
        }
        // Exactly one open file in the log directory: the second setup must not leave the first
        // one's file open as well.
        assertEquals(1, openFilesIn(dir));
    }

    private static long openFilesIn(File dir) throws IOException {
        // Each entry is a symbolic link to an open file. An entry that can't be read counts as
        // outside dir.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(dir.toPath());
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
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
        // The server takes the binding away from "kicked".
        ImTestSupport.server("kick", "kicked");
        // The listener must fire exactly once.
        ImTestSupport.await("force offline", 10000, () -> forced.get() == 1);
        // After being forced offline, the user ends up logged out, so getLoginUser returns an
        // empty string.
        ImTestSupport.await("logged out", 10000, () -> TIMManager.getInstanceById("kicked").getLoginUser().isEmpty());
    }
}
