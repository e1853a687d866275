package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void showsTheLatestMessageAndCountsUnreadUpTo99Plus() {
        Steps.User user = loginAsNewUser();
        ActivityController<CHMainActivity> main = Robolectric.buildActivity(CHMainActivity.class).setup();
        View tab = tab(main.get(), R.id.btn_message, MessageFragment.class);
        until(() -> !text(tab, R.id.un_num).isEmpty());
        for (int i = Integer.parseInt(text(tab, R.id.un_num)); i < 99; i++) {
            backend("message?summary=news" + i + "&content=c&user=" + user.id);
        }
        main.pause().resume();
        until(() -> text(tab, R.id.un_num).equals("99"));
        assertEquals("news98", text(tab, R.id.system_messagetext));

        backend("message?summary=latest&content=c&user=" + user.id);
        main.pause().resume();
        until(() -> text(tab, R.id.un_num).equals("99+"));
        assertEquals("latest", text(tab, R.id.system_messagetext));
    }
}
