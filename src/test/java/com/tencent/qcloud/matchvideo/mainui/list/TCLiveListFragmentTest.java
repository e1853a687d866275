/*
 * Robolectric tests of the short-video grid on the live tab's pager. openList logs in a new user,
 * opens the tab and takes the fragment on the current page. It stores the user, the activity and
 * that fragment in fields, so every test must call it first. One test publishes a video and runs
 * the fragment's refresh listener, then expects the new title in the first cell. The other test
 * taps the first cell and checks each player extra against the server's first item. It then likes
 * the video in the player and passes the player's result back to the main activity, expecting the
 * grid's like count to rise by one.
 */
package com.tencent.qcloud.matchvideo.mainui.list;

import static com.tencent.qcloud.matchvideo.Steps.api;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.TC_zhibo_Fragment;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCLiveListFragmentTest {

    /**
     * Set by openList and read by the tests and by the wait lambdas.
     */
    private Steps.User me;
    private CHMainActivity main;
    private Fragment list;

    /** The short video tab of the live pager, as a logged-in user opens it; waits for its first cells. */
    private GridView openList() {
        me = loginAsNewUser();
        main = start(CHMainActivity.class);
        ViewPager pager = tab(main, R.id.btn_zhibo, TC_zhibo_Fragment.class).findViewById(R.id.pager);
        // The fragment comes from the adapter, not from the fragment manager; the wait below
        // passes only if getItem returns the instance the pager shows.
        list = ((MyFrPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Waits both for the fragment's view and for at least one laid-out cell.
        until(() -> list.getView() != null && ((GridView) list.getView().findViewById(R.id.live_list)).getChildCount() > 0);
        return list.getView().findViewById(R.id.live_list);
    }

    @Test
    public void refreshingReloadsTheList() {
        GridView grid = openList();
        // nanoTime makes the title unique, so an older video with the same title cannot pass the
        // check.
        String title = "新视频" + System.nanoTime();
        publish(me, title, 0);
        // A pull ends in the refresh layout's listener once its spinner animation has been drawn,
        // which Robolectric doesn't do: the test calls the listener as the layout would.
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        until(() -> text(grid.getChildAt(0), R.id.live_title).equals(title));
    }

    @Test
    public void aTapOpensThePlayerAndComingBackUpdatesTheCounts() {
        GridView grid = openList();
        // The server's first item on page 1 is the expected content of cell 0.
        JsonObject first = api(me, "api/video/get_video_list", "page", 1).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        int likes = first.get("laud_num").getAsInt();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = next(VodPlayerActivity.class);
        assertEquals(first.get("play_url").getAsString(), play.getStringExtra("play_url"));
        // Position 0 matches the tapped cell; -1 as the default keeps a missing extra from
        // passing.
        assertEquals(0, play.getIntExtra("txlive_info_position", -1));
        assertEquals(first.get("userid").getAsString(), play.getStringExtra("pusher_id"));
        assertEquals(first.get("nickname").getAsString(), play.getStringExtra("pusher_name"));
        assertEquals(first.get("avatar").getAsString(), play.getStringExtra("pusher_avatar"));
        // Both counts are sent as String extras, so they are compared as text.
        assertEquals(String.valueOf(likes), play.getStringExtra("heart_count"));
        assertEquals(first.get("play_num").getAsString(), play.getStringExtra("member_count"));
        assertEquals(first.get("file_id").getAsString(), play.getStringExtra("file_id"));
        assertEquals(first.get("frontcover").getAsString(), play.getStringExtra("cover_pic"));
        assertEquals(first.get("create_time").getAsString(), play.getStringExtra("timestamp"));
        assertEquals(first.get("title").getAsString(), play.getStringExtra("room_title"));

        VodPlayerActivity player = start(VodPlayerActivity.class, play);
        TextView like = player.findViewById(R.id.player_like);
        // Before the like the label reads "赞 n"; after it, "已赞 n+1".
        until(() -> like.getText().toString().equals("赞 " + likes));
        like.performClick();
        until(() -> like.getText().toString().equals("已赞 " + (likes + 1)));
        player.findViewById(R.id.player_back).performClick();
        // Robolectric does not deliver the result by itself; passing the play intent makes it the
        // reply to the request that main started.
        shadowOf(main).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        until(() -> text(grid.getChildAt(0), R.id.live_likes).equals("赞 " + (likes + 1)));
    }
}
