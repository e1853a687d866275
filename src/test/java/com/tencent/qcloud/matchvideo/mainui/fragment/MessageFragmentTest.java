/*
 * One Robolectric test of the message tab's system-message summary. Backend messages raise the
 * unread count to 99, then past it to 99+. After each pause and resume the test checks the count
 * and the latest summary. Reading the newest message must lower the count to 99, and the second
 * back press must give the exit toast.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.shown;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static com.tencent.qcloud.matchvideo.Steps.whenShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.SysMsgInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void showsTheLatestMessageAndCountsUnreadUpTo99Plus() {
        Steps.User user = loginAsNewUser();
        ActivityController<CHMainActivity> main = Robolectric.buildActivity(CHMainActivity.class).setup();
        View tab = tab(main.get(), R.id.btn_message, MessageFragment.class);
        // A new user may already have unread messages, so the loop below starts from whatever
        // count the tab shows.
        until(() -> !text(tab, R.id.un_num).isEmpty());
        // If the tab starts at 2, this sends news2 to news98, 97 messages that bring the total to
        // 99; the last one is always news98, which the summary check relies on.
        for (int i = Integer.parseInt(text(tab, R.id.un_num)); i < 99; i++) {
            backend("message?summary=news" + i + "&content=c&user=" + user.id);
        }
        // The pause and resume cycle is what makes the tab load the new count.
        main.pause().resume();
        until(() -> text(tab, R.id.un_num).equals("99"));
        assertEquals("news98", text(tab, R.id.system_messagetext));

        // The 100th unread message is shown as 99+, not as 100.
        backend("message?summary=latest&content=c&user=" + user.id);
        main.pause().resume();
        until(() -> text(tab, R.id.un_num).equals("99+"));
        assertEquals("latest", text(tab, R.id.system_messagetext));

        // Reading one from the list, back closes the list and the summary counts one fewer.
        tab.findViewById(R.id.system_message).performClick();
        ListView list = whenShown(main.get(), R.id.systemmessage_list);
        // Item 0 is the newest message, as the title check against "latest" confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SysMsgInfoActivity info = follow(SysMsgInfoActivity.class);
        until(() -> text(info.getWindow().getDecorView(), R.id.title_text).equals("latest"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.get().dispatchKeyEvent(back);
        // 100 unread minus the one just read shows as 99 again.
        until(() -> text(tab, R.id.un_num).equals("99"));
        assertNull(shown(main.get(), R.id.systemmessage_list));
        // With the list closed, a second back press on the main screen only shows the exit prompt.
        main.get().dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }
}
