/*
 * Tests the logged-in user's own video grid. A seeded account opens MyVideoActivity from the user
 * tab and waits for three cells. A load-more request must end with the last-page toast and no new
 * items. Tapping a cell must start VodPlayerActivity with the uploader's id, the play url, the
 * tapped position and the whole loaded list. The second test checks that a refresh made without a
 * server connection still clears its status text.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.login;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.shows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    @Test
    public void listsMyVideosPageByPageAndPlaysOne() {
        Steps.User dancer = login("13800000001", "operator01");
        tab(start(CHMainActivity.class), R.id.btn_user, UserFragment.class).findViewById(R.id.most_video).performClick();
        MyVideoActivity screen = follow(MyVideoActivity.class);
        GridView grid = screen.findViewById(R.id.main_rv_video_list);
        // This account is expected to have three videos, and the grid is polled until all three
        // cells exist.
        until(() -> grid.getChildCount() == 3);
        ((TwinklingRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout_list)).startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter still holds 3 after the last-page toast, so the load-more appended nothing.
        assertEquals(3, grid.getAdapter().getCount());

        // The third cell is tapped with position and id 2. The player receives that position
        // together with the full list, so it can tell which entry is playing.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent play = next(VodPlayerActivity.class);
        assertEquals(dancer.id, play.getStringExtra("pusher_id"));
        // The play url expected for the video in the tapped cell.
        assertEquals("http://matchvideo-server.example/static/video1.mp4", play.getStringExtra("play_url"));
        assertEquals(2, play.getIntExtra("txlive_info_position", -1));
        assertEquals(3, play.getParcelableArrayListExtra("txlive_info_list").size());
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsItsSpinner() {
        login("13800000001", "operator01");
        tab(start(CHMainActivity.class), R.id.btn_user, UserFragment.class).findViewById(R.id.most_video).performClick();
        MyVideoActivity screen = follow(MyVideoActivity.class);
        GridView grid = screen.findViewById(R.id.main_rv_video_list);
        until(() -> grid.getChildCount() == 3);
        TwinklingRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout_list);
        // offline is given the refresh action and the condition that the refresh status text is no
        // longer shown.
        offline(refresh::startRefresh, () -> !shows(refresh, "正在刷新..."));
    }
}
