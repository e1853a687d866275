/*
 * Covers the splash screen: fetching its picture from the server, moving on to the login screen,
 * and the version check. The backend's reported app version is switched through backend calls, and
 * each test that raises it sets it back in a finally block. That keeps later tests from seeing an
 * update.
 */
package com.tencent.qcloud.matchvideo.mainui;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.requests;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TCSplashActivityTest {

    @Test
    public void showsTheServersPictureThenTheLoginScreen() {
        start(TCSplashActivity.class);
        // The backend's request log shows the picture was asked for; the test does not wait on the
        // image being drawn.
        until(() -> backend("log").contains("GET matchvideo-server.example/static/splash.png"));
        follow(TCLoginActivity.class);
    }

    @Test
    public void asksToUpdateOnlyWhenTheServerIsNewer() {
        // Both counts are taken before the start, so requests and logs from earlier tests in the
        // process cannot satisfy the wait below.
        int asked = requests("/api/common/version"), answered = ShadowLog.getLogsForTag("版本更新").size();
        start(TCSplashActivity.class);
        // the screen has taken the server's answer (onRequestVersionSuccess logs it first), not only sent the request
        until(() -> requests("/api/common/version") > asked && ShadowLog.getLogsForTag("版本更新").size() > answered);
        follow(TCLoginActivity.class);
        // With the server at 1.0.0 the screen goes straight to login and no alert is ever made.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the server's version to 1.0.1 must bring up the update alert on the next start.
        backend("app_version?v=1.0.1");
        try {
            start(TCSplashActivity.class);
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("版本已更新，请下载安装新版本", shadowOf(dialog).getMessage().toString());
        } finally {
            backend("app_version?v=1.0.0");
        }
    }

    @Test
    public void theUpdateHoldsTheSplash() throws Exception {
        backend("app_version?v=1.0.1");
        try {
            TCSplashActivity splash = start(TCSplashActivity.class);
            // the answer is awaited on the splash's clock standing still, so it comes before the 2 s are up
            for (int waited = 0; ShadowAlertDialog.getLatestAlertDialog() == null && waited < 30_000; waited += 10) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Advancing the looper clock 3 s runs past the 2 s after which the splash would
            // otherwise move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(splash.isFinishing());
            // No activity may have been started, so the open update alert alone keeps the user on
            // the splash.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            backend("app_version?v=1.0.0");
        }
    }
}
