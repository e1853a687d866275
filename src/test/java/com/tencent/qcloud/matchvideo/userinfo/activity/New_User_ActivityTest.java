/*
 * Robolectric tests for the screen listing the user's own videos in pages of ten. With eleven
 * videos, the first load shows ten and the newest first, one load-more adds the eleventh, and a
 * further load-more shows "最后一条". User_ActivityTest.play opens the player from a grid position and
 * returns the intent, which is checked for cover, URL, pusher name and numeric file id. The second
 * test takes the network offline through Steps.offline, checks that a failed refresh and a failed
 * load-more both stop spinning, and then checks that the next load-more, once back online, still
 * fetches the eleventh video.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.online;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.publishVideos;
import static com.tencent.qcloud.matchvideo.Steps.spinning;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class New_User_ActivityTest {

    @Test
    public void myVideosComePagedAndEachOpensThePlayer() throws InterruptedException {
        Steps.User me = loginAsNewUser();
        publishVideos(me, 11);
        CHMainActivity profile = profileTab();
        // Waiting for the nickname makes sure the profile has loaded before its video entry is
        // tapped.
        until(() -> text(profile, R.id.tv_ui_nickname).equals("用户" + me.id));
        profile.findViewById(R.id.lcv_ui_shipin).performClick();
        New_User_Activity mine = follow(New_User_Activity.class);
        RecyclerView grid = mine.findViewById(R.id.list_recycler_view);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        // The first page already holds "视频11", the last published, so the list is newest first.
        assertTrue(texts(grid).contains("视频11"));
        SmartRefreshLayout more = mine.findViewById(R.id.refreshLayout);
        more.autoLoadmore();
        until(() -> grid.getAdapter().getItemCount() == 11);
        more.autoLoadmore();
        until(() -> "最后一条".equals(ShadowToast.getTextOfLatestToast()));

        // Position 0 is the newest video and position 10 the oldest, which is why the cover is
        // 视频11 and the URL is 视频1.
        Intent first = User_ActivityTest.play(grid, 0), last = User_ActivityTest.play(grid, 10);
        assertEquals("http://matchvideo-server.example/static/视频11.png", first.getStringExtra("cover_pic"));
        assertEquals("http://matchvideo-server.example/static/视频1.mp4", last.getStringExtra("play_url"));
        for (Intent video : new Intent[]{first, last}) {
            assertEquals("用户" + me.id, video.getStringExtra("pusher_name"));
            assertTrue(video.getStringExtra("file_id").matches("\\d+"));
        }
    }

    @Test
    public void aLoadThatFailsStopsSpinningAndTheNextLoadMoreAsksTheSamePage() {
        Steps.User me = loginAsNewUser();
        publishVideos(me, 11);
        New_User_Activity mine = Steps.start(New_User_Activity.class);
        RecyclerView grid = mine.findViewById(R.id.list_recycler_view);
        SmartRefreshLayout layout = mine.findViewById(R.id.refreshLayout);
        // The first page must be fully loaded and idle, so that the offline attempts start from
        // ten items.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10 && !spinning(layout));
        offline();
        // Online mode is restored in finally, so a failed wait does not leave later tests offline.
        try {
            layout.autoRefresh();
            // Each failed attempt must stop the spinner and close the latest dialog.
            until(() -> !spinning(layout) && !ShadowDialog.getLatestDialog().isShowing());
            layout.autoLoadmore();
            until(() -> !spinning(layout) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            online();
        }
        // The failed refresh left the ten loaded items in place.
        assertEquals(10, grid.getAdapter().getItemCount());
        layout.autoLoadmore();
        // The failed load-more did not move past page one: the next one fetches the eleventh
        // video.
        until(() -> grid.getAdapter().getItemCount() == 11);
    }
}
