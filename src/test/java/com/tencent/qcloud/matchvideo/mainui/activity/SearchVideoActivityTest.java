/*
 * Tests SearchVideoActivity, which lists videos whose titles match the search extra. The first
 * test publishes eleven titled videos for a new user, checks a first page of ten newest first, a
 * second page with the oldest video, and a last-page toast, then opens the player from the
 * eleventh cell. The second test checks that a query containing an ampersand and a space finds the
 * matching title and leaves out a similar one.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapRow;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {

    private static SearchVideoActivity search(String text) {
        return start(SearchVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchVideoActivity.class).putExtra("search", text));
    }

    @Test
    public void findsVideosByTitlePageByPageAndOpensThePlayer() {
        Steps.User me = loginAsNewUser();
        // Putting the user's id in the search word means that only this test's videos match,
        // however many other videos the server holds.
        String word = "翻页" + me.id;
        for (int i = 1; i <= 11; i++) {
            publish(me, word + "第" + i + "条", 0);
        }
        SearchVideoActivity screen = search(word);
        GridView grid = screen.findViewById(R.id.main_rv_video_list);
        until(() -> rows(grid).size() == 10);
        // The first cell holds the 11th title, so results come newest first.
        assertTrue(rows(grid).get(0), rows(grid).get(0).contains(word + "第11条"));

        TwinklingRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout_list);
        refresh.startLoadMore();
        until(() -> rows(grid).size() == 11);
        // The second page adds one cell, holding the first and oldest title, at index 10.
        assertTrue(rows(grid).get(10).contains(word + "第1条"));
        refresh.startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        // After the last-page toast the grid still has 11 cells.
        assertEquals(11, rows(grid).size());

        tapRow(grid, word + "第1条");
        Intent player = next(VodPlayerActivity.class);
        assertEquals(me.id, player.getStringExtra("pusher_id"));
        // The position and the list cover both loaded pages, so the tapped cell is index 10 out of
        // 11.
        assertEquals(10, player.getIntExtra("txlive_info_position", -1));
        assertEquals(11, player.getParcelableArrayListExtra("txlive_info_list").size());
        // Only the ending of the play url is checked, because the host part can vary.
        assertTrue(player.getStringExtra("play_url").endsWith("/static/v.mp4"));
    }

    @Test
    public void findsWhatWasTypedEvenWithAnAmpersandAndASpace() {
        Steps.User me = loginAsNewUser();
        publish(me, "红&蓝视频" + me.id, 0);
        publish(me, "红色视频" + me.id, 0);
        // The query places a space where the title has none and keeps the ampersand. It must match
        // only the ampersand title and not the other title from this user.
        GridView grid = search("红&蓝 " + me.id).findViewById(R.id.main_rv_video_list);
        until(() -> rows(grid).size() == 1 && rows(grid).get(0).contains("红&蓝视频" + me.id));
    }
}
