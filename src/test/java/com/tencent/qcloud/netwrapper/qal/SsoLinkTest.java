/*
 * Checks the long SSO link against the test IM server: it connects to the configured address, and
 * a command gets an answer. An idle link sends heartbeats on the same connection, a dropped link
 * is rebuilt, and a clock change makes the client fetch the server time again. ImTestSupport.init
 * runs before each test, engine() reaches the long link's socket engine, and ImTestSupport.await
 * polls a condition until the given timeout.
 */
package com.tencent.qcloud.netwrapper.qal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.imsdk.ImTestSupport;
import com.tencent.imsdk.protocol.userid_to_tinyid;
import com.tencent.qcloud.netcore.core.NetCore;
import com.tencent.qcloud.netcore.manager.ConfigManager;
import com.tencent.qcloud.netcore.socket.LongLinkSocketEngine;
import com.tencent.qcloud.netcore.utils.NetConnInfoCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SSO link's own jobs, against the IM server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLinkTest {

    @Before
    public void setUp() {
        ImTestSupport.init(null);
    }

    private static LongLinkSocketEngine engine() {
        return NetCore.getCore().mLongLinkMsgManager.getSocketEngine();
    }

    @Test
    public void connectsToTheConfiguredServer() {
        ImTestSupport.await("link up", 10000, () -> engine().isConned());
        // The configured server is on the loopback address.
        assertEquals("127.0.0.1", engine().getServerIP());
    }

    @Test
    public void commandIsAnswered() throws Exception {
        // An empty request names no users, so the parsed answer lists none.
        assertEquals(0, new userid_to_tinyid.RspBody().mergeFrom(ask()).rpt_msg_tim_user_id.size());
    }

    private static byte[] ask() {
        final AtomicReference<byte[]> answer = new AtomicReference<>();
        // onError fails the test, while onSuccess stores the reply bytes that the await below
        // waits for.
        QALSDKManager.getInstance().sendMsg("", "openim.pbuseridtotinyid", new userid_to_tinyid.ReqBody().toByteArray(), 5000,
                new QALValueCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        throw new AssertionError(code + " " + desc);
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        answer.set(data);
                    }
                });
        ImTestSupport.await("answer", 10000, () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void idleLinkSendsHeartbeats() {
        ImTestSupport.await("link up", 10000, () -> engine().isConned());
        // Robolectric empties the handler queues between tests; a send schedules the next beat.
        ask();
        // This is the count of heartbeats the server has seen so far; the wait below needs at
        // least one more.
        int beats = (Integer) ImTestSupport.server("count", "Heartbeat.Alive");
        long connectedAt = engine().getNowConnTime();
        // Any send puts the next beat a full interval off, so the idle time is repeated until one
        // interval passes without traffic.
        final long[] lastAdvance = {0};
        ImTestSupport.await("heartbeat", 15000, () -> {
            // The clock is moved on at most once per 500 ms of real time, each time by one
            // heartbeat interval plus 1 ms.
            if (System.currentTimeMillis() - lastAdvance[0] > 500) {
                lastAdvance[0] = System.currentTimeMillis();
                ShadowSystemClock.advanceBy(Duration.ofMillis(ConfigManager.getHeartBeatTimeInterval() + 1));
            }
            return (Integer) ImTestSupport.server("count", "Heartbeat.Alive") > beats;
        });
        // An unchanged connect time shows the beats went over the original link, not a new one.
        assertEquals(connectedAt, engine().getNowConnTime());
    }

    @Test
    public void reconnectsAfterTheServerDropsTheLink() {
        ImTestSupport.await("link up", 10000, () -> engine().isConned());
        long connectedAt = engine().getNowConnTime();
        ImTestSupport.server("dropConnections");
        // A new connect time tells a rebuilt link apart from the old one still counted as
        // connected.
        ImTestSupport.await("new link", 10000, () -> engine().isConned() && engine().getNowConnTime() != connectedAt);
    }

    @Test
    public void clockChangeFetchesTheServerTime() {
        ImTestSupport.await("link up", 10000, () -> engine().isConned());
        try {
            // Sets the server 3600 s ahead; the finally block puts the offset back to 0 even when
            // the wait fails.
            correctTo(3600);
        } finally {
            correctTo(0);
        }
    }

    /**
     * Sets the server clock ahead, lets the throttle pass and delivers the clock-change broadcast.
     */
    private static void correctTo(long offset) {
        ImTestSupport.server("setTimeOffset", offset);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ConfigManager.getCheckServerTimeInterval() + 1));
        // The broadcast goes straight to a new receiver instance instead of through the system.
        new NetConnInfoCenter().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_CHANGED));
        ImTestSupport.await("server time " + offset, 10000,
                () -> Math.abs(QALSDKManager.getInstance().getServetTimeSecondInterv() - offset) <= 2);
    }
}
