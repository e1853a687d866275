/*
 * Robolectric tests of the home screen's three title tabs. The banner's pages must open the match,
 * profile and player screens with extras that match the server's data. The recommended and latest
 * grids page by pull-up until the app's last-page toast, and a refresh drops them back to one page
 * of 10. The match list must show entrant counts and days left. Pausing and resuming must not
 * append a page. The private helpers at the end are shared by these flows: loadToTheEnd drives the
 * paging, busy checks for the 正在 text, and row finds a visible list row by its title.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.get;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.settle;
import static com.tencent.qcloud.matchvideo.Steps.shown;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static com.tencent.qcloud.matchvideo.Steps.whenShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MatchMsgActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.OtherPersonMsgActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.youth.banner.Banner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void bannerOpensTheMatchTheProfileAndTheVideo() {
        CHMainActivity main = startAsNewUser();
        Banner banner = shown(main, R.id.banner);
        // The test clicks children 0, 1 and 2, so at least that many must exist before it goes on.
        until(() -> banner.getChildCount() > 3);

        // Set to a non-zero value first, so that the later check proves that opening the match
        // resets it to "0".
        SPUtil.setSharedStringData("personid", "10001");
        clickWhenShown(banner.getChildAt(0));
        Intent match = next(MatchMsgActivity.class);
        assertEquals(1, match.getIntExtra("id", 0));
        assertEquals("春季舞蹈大赛", match.getStringExtra("name"));
        // From the banner the match opens as type 2; in the match list the sign-up area gives type
        // 1 and the ranking area gives type 2.
        assertEquals(2, match.getIntExtra("type", 0));
        assertEquals("0", SPUtil.getSharedStringData("personid", ""));

        // Child 0 is the match, child 2 a profile and child 1 a video; each click waits until that
        // page is shown.
        clickWhenShown(banner.getChildAt(2));
        assertEquals(10002, next(OtherPersonMsgActivity.class).getIntExtra("id", 0));

        clickWhenShown(banner.getChildAt(1));
        Intent video = next(VodPlayerActivity.class);
        assertEquals("http://matchvideo-server.example/static/video1.mp4", video.getStringExtra("play_url"));
        assertEquals("10001", video.getStringExtra("pusher_id"));
        assertEquals("舞者小林", video.getStringExtra("pusher_name"));
        assertEquals("http://matchvideo-server.example/static/avatar10001.png", video.getStringExtra("pusher_avatar"));
        assertEquals("http://matchvideo-server.example/static/cover1.png", video.getStringExtra("cover_pic"));
        // Read through getExtras().get and String.valueOf, so the check passes whichever type the
        // extra was put with.
        assertEquals("1", String.valueOf(video.getExtras().get("file_id")));
    }

    @Test
    public void recommendedGridPagesAndATapOpensThePlayer() {
        CHMainActivity main = startAsNewUser();
        AbsListView grid = whenShown(main, R.id.main_rv_video_list);
        until(() -> grid.getCount() > 0);
        TwinklingRefreshLayout refresh = shown(main, R.id.swipe_refresh_layout_list);
        int all = loadToTheEnd(refresh, grid);

        // A refresh keeps only the first page of 10: with all = 23 the grid shows 10, and with all
        // = 7 it shows 7.
        refresh.startRefresh();
        until(() -> !busy(refresh));
        assertEquals(Math.min(all, 10), grid.getCount());

        // Read before the click, because the player must receive the name from the cell that was
        // tapped.
        String name = text(grid.getChildAt(0), R.id.recommenditem_username);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = next(VodPlayerActivity.class);
        assertEquals(name, play.getStringExtra("pusher_name"));
        assertTrue(play.getStringExtra("play_url").endsWith(".mp4"));
        // The player gets the list as loaded at that moment, which after the refresh is the same
        // min(all, 10).
        assertEquals(Math.min(all, 10), play.getParcelableArrayListExtra("txlive_info_list").size());
    }

    @Test
    public void latestVideosAreNewestFirstAndPaged() throws Exception {
        CHMainActivity main = startAsNewUser();
        main.findViewById(R.id.home_title2).performClick();
        // The latest tab counts as open once its underline is shown and the banner, which belongs
        // only to the recommended tab, is gone.
        until(() -> shown(main, R.id.home_title2line) != null && shown(main, R.id.banner) == null);
        AbsListView grid = whenShown(main, R.id.main_rv_video_list);
        until(() -> grid.getCount() > 0);
        // Page 1 from the server puts the newest video first, and the grid must show the same
        // title in its first cell.
        String newest = new JSONObject(get("http://matchvideo-server.example/api/video/get_video_list?page=1"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("title");
        assertEquals(newest, text(grid.getChildAt(0), R.id.recommenditem_videoname));
        loadToTheEnd(shown(main, R.id.swipe_refresh_layout_list), grid);
    }

    @Test
    public void matchListShowsEntrantsAndDaysLeftAndOpensTheSignUpOrTheRanking() {
        CHMainActivity main = startAsNewUser();
        main.findViewById(R.id.home_title3).performClick();
        // row only searches laid-out children, so the list must exist and its rows must be bound
        // before the lookups.
        until(() -> shown(main, R.id.rlv) != null);
        AbsListView list = shown(main, R.id.rlv);
        until(() -> row(list, "春季舞蹈大赛") != null);
        View spring = row(list, "春季舞蹈大赛");
        // Both patterns require a positive count with no leading zero, so 0 or an empty number
        // fails.
        assertTrue(text(spring, R.id.listing_personnum).matches("已参赛[1-9]\\d*人"));
        assertTrue(text(spring, R.id.listing_day).matches("剩[1-9]\\d*天"));

        // The row's body opens the sign-up (type 1) and its ranking area opens the ranking (type
        // 2), both for match id 1.
        spring.findViewById(R.id.listing_parent).performClick();
        Intent signUp = next(MatchMsgActivity.class);
        assertEquals(1, signUp.getIntExtra("id", 0));
        assertEquals("春季舞蹈大赛", signUp.getStringExtra("name"));
        assertEquals(1, signUp.getIntExtra("type", 0));
        spring.findViewById(R.id.listing_list).performClick();
        Intent ranking = next(MatchMsgActivity.class);
        assertEquals(1, ranking.getIntExtra("id", 0));
        assertEquals(2, ranking.getIntExtra("type", 0));
        assertEquals("0", SPUtil.getSharedStringData("personid", ""));

        // Scrolling to the last item brings 冬季才艺大赛 into the laid-out children, where row can find
        // it.
        list.setSelection(list.getCount() - 1);
        until(() -> row(list, "冬季才艺大赛") != null);
        assertEquals("剩0天", text(row(list, "冬季才艺大赛"), R.id.listing_day));
    }

    @Test
    public void comingBackToTheHomeScreenAddsNoPage() {
        Steps.User me = loginAsNewUser();
        // Eleven videos make more than one page of 10, so a resume that appended a page would show
        // 20 rather than 10.
        for (int i = 1; i <= 11; i++) {
            publish(me, "回来" + i, 0);
        }
        ActivityController<CHMainActivity> main = Robolectric.buildActivity(CHMainActivity.class).setup();
        AbsListView grid = whenShown(main.get(), R.id.main_rv_video_list);
        until(() -> grid.getCount() == 10);
        // settle lets any load started by the resume finish before the count is checked.
        main.pause().resume();
        settle();
        assertEquals(10, grid.getCount());

        // The latest tab gets the same pause and resume check after it replaces the banner tab.
        main.get().findViewById(R.id.home_title2).performClick();
        until(() -> shown(main.get(), R.id.banner) == null);
        AbsListView videos = whenShown(main.get(), R.id.main_rv_video_list);
        until(() -> videos.getCount() == 10);
        main.pause().resume();
        settle();
        assertEquals(10, videos.getCount());
    }

    /** The main screen after logging in as a new user, who grants the storage permission it asks for. */
    private static CHMainActivity startAsNewUser() {
        loginAsNewUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(CHMainActivity.class);
    }

    /**
     * Banner pages may exist before they are on screen; clicking early might not open anything.
     */
    private static void clickWhenShown(View page) {
        until(page::isShown);
        page.performClick();
    }

    /** Pulls up until the app says it was the last page; answers how many items the grid then shows. */
    private static int loadToTheEnd(TwinklingRefreshLayout refresh, AbsListView grid) {
        // Counting starts at 2 because page 1 is already loaded; the loop ends when the latest
        // toast is the last-page text.
        for (int page = 2; !"已经最后一页".equals(ShadowToast.getTextOfLatestToast()); page++) {
            int before = grid.getCount();
            refresh.startLoadMore();
            until(() -> !busy(refresh));
            // Fails if the 19th pull-up (page = 20) is needed, or if any load leaves fewer items
            // than before.
            assertTrue(page < 20 && grid.getCount() >= before);
        }
        return grid.getCount();
    }

    /** Whether the refresh layout still shows its refreshing or loading state. */
    private static boolean busy(ViewGroup refresh) {
        // Only direct children are checked, which is where this layout's busy text is found.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View v = refresh.getChildAt(i);
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith("正在")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no laid-out row has that title, including rows scrolled out of view.
     */
    private static View row(AbsListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.listing_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
