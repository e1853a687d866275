/*
 * Drives the system-message flow end to end: a new user is logged in, a message for them is
 * created through the backend helper, and the unread count on the message tab is read before and
 * after the message is opened. The test opens the system message list from that tab and taps the
 * first row. It then checks the detail screen's title, body and timestamp shape. Finally it starts
 * the main activity afresh and expects the count to have dropped by exactly one.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysMsgInfoActivityTest {

    /** The message tab's unread count, once loaded. */
    private static int unread(View tab) {
        // The badge text can be empty before the count arrives, and Integer.parseInt throws on an
        // empty string, so the read waits for some text first.
        until(() -> !text(tab, R.id.un_num).isEmpty());
        return Integer.parseInt(text(tab, R.id.un_num));
    }

    @Test
    public void readingAMessageShowsItAndLowersTheUnreadCount() {
        Steps.User user = loginAsNewUser();
        backend("message?summary=hello&content=world&user=" + user.id);
        View tab = tab(start(CHMainActivity.class), R.id.btn_message, MessageFragment.class);
        int before = unread(tab);

        tab.findViewById(R.id.system_message).performClick();
        until(() -> tab.findViewById(R.id.systemmessage_list) != null);
        ListView list = tab.findViewById(R.id.systemmessage_list);
        until(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SysMsgInfoActivity info = follow(SysMsgInfoActivity.class);
        until(() -> text(info.getWindow().getDecorView(), R.id.title_text).equals("hello"));
        assertEquals("world", text(info.getWindow().getDecorView(), R.id.title_context));
        // The pattern takes a four-digit year and two-digit month, day, hour and minute, in the
        // shape yyyy-MM-dd HH:mm.
        assertTrue(text(info.getWindow().getDecorView(), R.id.title_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // A fresh main activity is started so the count is loaded again rather than read from the
        // tab view the test already holds.
        assertEquals(before - 1, unread(tab(start(CHMainActivity.class), R.id.btn_message, MessageFragment.class)));
    }
}
