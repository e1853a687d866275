/*
 * Robolectric tests of the user tab. For a new user, the header must show the user's data and
 * empty placeholders, and each entry must open its screen with the user's id. For an account that
 * has content, the tab must show three videos and two matches that open the player and the match
 * page. A video tapped during the reload that a resume starts must still open the right player.
 * The file uses its own text helper instead of the one in Steps.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.login;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.EditActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MatchMsgActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MoneyActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MyFanSActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MyMatchActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MyVideoActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * Casts without checking, so an id that is missing or that is not a TextView makes the test
     * throw instead of fail an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsANewUsersProfileAndOpensEachEntry() {
        Steps.User user = loginAsNewUser();
        View tab = tab(start(CHMainActivity.class), R.id.btn_user, UserFragment.class);
        // A new user has no videos or matches, so both empty placeholders must be visible once the
        // id has loaded.
        until(() -> text(tab, R.id.userId).equals("晒赛号:" + user.id)
                && tab.findViewById(R.id.tv_listview_empty).getVisibility() == View.VISIBLE
                && tab.findViewById(R.id.tv_listview_empty2).getVisibility() == View.VISIBLE);
        assertEquals("用户" + user.id, text(tab, R.id.personheader_name));
        assertEquals("LV 1", text(tab, R.id.personheader_leave));
        assertEquals("简介:暂无简介", text(tab, R.id.personheader_sortmsg));

        tab.findViewById(R.id.most_match).performClick();
        assertEquals(user.id, next(MyMatchActivity.class).getStringExtra("id"));
        tab.findViewById(R.id.most_video).performClick();
        assertEquals(user.id, next(MyVideoActivity.class).getStringExtra("id"));
        tab.findViewById(R.id.personheader_fans).performClick();
        Intent fans = next(MyFanSActivity.class);
        // The fans entry sends type "2" and the user's id as personid; the follow entry below
        // sends type "1".
        assertEquals("我的粉丝 2 " + user.id, fans.getStringExtra("title") + " " + fans.getStringExtra("type")
                + " " + fans.getStringExtra("personid"));
        tab.findViewById(R.id.personheader_follw).performClick();
        Intent follows = next(MyFanSActivity.class);
        assertEquals("我的关注 1", follows.getStringExtra("title") + " " + follows.getStringExtra("type"));
        tab.findViewById(R.id.personheader_balance).performClick();
        next(MoneyActivity.class);
        tab.findViewById(R.id.personheader_edit).performClick();
        next(EditActivity.class);
    }

    @Test
    public void showsTheFirstVideosAndMatchesAndOpensThem() {
        // A seeded account whose server data has three videos, two matches and the nickname 小歌手.
        login("13800000002", "operator02");
        View tab = tab(start(CHMainActivity.class), R.id.btn_user, UserFragment.class);
        AdapterView<?> videos = tab.findViewById(R.id.my_video), matches = tab.findViewById(R.id.my_match);
        until(() -> videos.getChildCount() == 3 && matches.getChildCount() == 2
                && text(tab, R.id.personheader_name).equals("小歌手"));
        // Having videos hides the first empty placeholder.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_listview_empty).getVisibility());

        videos.performItemClick(videos.getChildAt(0), 0, 0);
        assertEquals("http://matchvideo-server.example/static/video6.mp4",
                next(VodPlayerActivity.class).getStringExtra("play_url"));
        // The click goes to matchclick inside the row, not to the row itself, and the page must
        // get that row's match_name.
        matches.getChildAt(0).findViewById(R.id.matchclick).performClick();
        assertEquals(text(matches.getChildAt(0), R.id.match_name), next(MatchMsgActivity.class).getStringExtra("name"));
    }

    @Test
    public void aVideoTappedWhileTheTabReloadsOpens() {
        login("13800000002", "operator02");
        ActivityController<CHMainActivity> main = Robolectric.buildActivity(CHMainActivity.class).setup();
        View tab = tab(main.get(), R.id.btn_user, UserFragment.class);
        AdapterView<?> videos = tab.findViewById(R.id.my_video);
        // The first load must finish, so that the resume below starts a second load rather than
        // the first.
        until(() -> videos.getChildCount() == 3);

        // back on the screen, the tab reloads; a video is tapped before the answer
        main.pause().resume();
        // Tapped with no wait after the resume, so position 0 must still give the video6 entry
        // while the reload is pending.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        assertEquals("http://matchvideo-server.example/static/video6.mp4",
                next(VodPlayerActivity.class).getStringExtra("play_url"));
    }
}
