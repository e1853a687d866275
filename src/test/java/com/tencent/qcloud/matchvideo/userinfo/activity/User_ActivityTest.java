/*
 * Robolectric tests for another user's homepage, which home opens with the user's id and a flag
 * extra. The homepage shows a header with name, signature and follow counts, a follow button whose
 * background changes with the follow state, and pager pages that list videos, lives and liked
 * videos. The tests cover following and unfollowing, paged videos that open the player, each
 * page's contents, recovery after network failures, and that only the back key closes the
 * homepage. play taps a video, page switches pages, and list finds a page's list by the tag the
 * pager adapter gives its fragments.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.call;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.online;
import static com.tencent.qcloud.matchvideo.Steps.publishVideos;
import static com.tencent.qcloud.matchvideo.Steps.spinning;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class User_ActivityTest {

    @Test
    public void headerAndFollowThenUnfollowWithTheIconAndToast() {
        Steps.User star = loginAsNewUser();
        // Logs in as a second user, so someone else views the star's homepage.
        loginAsNewUser();
        User_Activity home = home(star.id);
        until(() -> ("用户" + star.id).equals(text(home, R.id.user_name)));
        assertEquals("这个人很懒，没有签名", text(home, R.id.user_qianming));
        assertEquals("粉丝：0", text(home, R.id.user_fans));
        assertEquals("关注：0", text(home, R.id.user_stats));
        // A new user has no followers, and the button shows the follow icon.
        assertIcon(home, R.mipmap.jia_guanzhu);

        home.findViewById(R.id.user_guanzhu).performClick();
        until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertIcon(home, R.mipmap.yi_guanzhu);
        // A fresh homepage loads the profile again, which must now show one follower and the
        // followed icon.
        User_Activity again = home(star.id);
        until(() -> "粉丝：1".equals(text(again, R.id.user_fans)));
        assertIcon(again, R.mipmap.yi_guanzhu);
        again.findViewById(R.id.user_guanzhu).performClick();
        until(() -> "取关成功".equals(ShadowToast.getTextOfLatestToast()));
        assertIcon(again, R.mipmap.jia_guanzhu);
        // The follow change is announced by broadcast; the first broadcast recorded must have this
        // action.
        assertEquals("com.abc.guanzhu", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        User_Activity operator = home("10001");
        until(() -> "热爱街舞".equals(text(operator, R.id.user_qianming)));
    }

    @Test
    public void theirVideosComePagedAndEachOpensThePlayer() throws InterruptedException {
        Steps.User star = loginAsNewUser();
        // Eleven videos: the first page shows ten, a load-more adds the eleventh, and a further
        // load-more finds nothing more.
        publishVideos(star, 11);
        loginAsNewUser();
        User_Activity home = home(star.id);
        RecyclerView grid = home.findViewById(R.id.list_recycler_view);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        // The first page holds the newest video, which the play URLs below confirm are listed
        // newest first.
        assertTrue(texts(grid).contains("视频11"));
        SmartRefreshLayout more = home.findViewById(R.id.refreshLayout);
        more.autoLoadmore();
        until(() -> grid.getAdapter().getItemCount() == 11);
        more.autoLoadmore();
        until(() -> "最后一条".equals(ShadowToast.getTextOfLatestToast()));

        Intent first = play(grid, 0), last = play(grid, 10);
        assertEquals("http://matchvideo-server.example/static/视频11.mp4", first.getStringExtra("play_url"));
        assertEquals("http://matchvideo-server.example/static/视频1.mp4", last.getStringExtra("play_url"));
        for (Intent video : new Intent[]{first, last}) {
            assertEquals(star.id, video.getStringExtra("pusher_id"));
            assertEquals("用户" + star.id, video.getStringExtra("pusher_name"));
            // The file id must consist of digits only.
            assertTrue(video.getStringExtra("file_id").matches("\\d+"));
        }
        // The player is told the position of the tapped video.
        assertEquals(10, last.getIntExtra("txlive_info_position", -1));
    }

    @Test
    public void itsPagesListMyVideosMyLivesAndTheVideosILiked() {
        Steps.User me = loginAsNewUser();
        publishVideos(me, 1);
        // Sends a laud for id 1 through the app's HTTP client, so the liked page has an entry.
        call(c -> HttpClien.PostAddLaud("1", c));
        home("10001");
        // The pages list the logged-in user's own videos, lives and likes, so the video just
        // published appears on the first two pages of this homepage.
        User_Activity home = home("10002");
        until(() -> texts(list(home, 0)).contains("视频1"));
        page(home, 1);
        until(() -> texts(list(home, 1)).contains("视频1"));
        page(home, 2);
        until(() -> texts(list(home, 2)).contains("舞者小林"));
    }

    @Test
    public void onANetworkThatFailsTheHomepageStopsLoadingAndListsTheVideosOnceBack() throws InterruptedException {
        Steps.User star = loginAsNewUser();
        publishVideos(star, 11);
        loginAsNewUser();
        // offline returns the URLs that failed, which the waits below search.
        List<String> failed = offline();
        User_Activity home;
        SmartRefreshLayout layout;
        try {
            home = home(star.id);
            // Waits until the profile request has failed.
            until(() -> failed.stream().anyMatch(url -> url.endsWith("/user_info2")));
            layout = home.findViewById(R.id.refreshLayout);
            layout.autoRefresh();
            // Both the spinner and the latest dialog must be gone.
            until(() -> !spinning(layout) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            online();
        }
        // the profile never came: the follow icon can't tell follow from unfollow and does nothing
        home.findViewById(R.id.user_guanzhu).performClick();
        RecyclerView grid = home.findViewById(R.id.list_recycler_view);
        // Back online, a refresh loads the first ten videos.
        layout.autoRefresh();
        until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10 && !spinning(layout));
        // This time only the load-more fails; the next load-more asks for the same page again and
        // brings the eleventh row.
        offline();
        try {
            layout.autoLoadmore();
            until(() -> !spinning(layout) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            online();
        }
        layout.autoLoadmore();
        until(() -> grid.getAdapter().getItemCount() == 11 && !spinning(layout));
        // The profile never loaded, and the player is given the id as the pusher name.
        assertEquals(star.id, play(grid, 10).getStringExtra("pusher_name"));
        // The ignored tap sent no follow: the server still reports zero fans.
        assertTrue(Steps.get("http://matchvideo-server.example/user_info2?starid=" + star.id).contains("\"fans_num\":\"0\""));
    }

    @Test
    public void itsPagesStopLoadingWhenTheNetworkFails() {
        loginAsNewUser();
        List<String> failed = offline();
        try {
            User_Activity home = home("10002");
            // what each page asks: my videos, my lives, the videos I liked
            String[] asked = {"api.example/get_my_view", "api.videoapp.example/get_my_view", "live.app.example/get_zans_view"};
            for (int i = 0; i < 3; i++) {
                int page = i;
                page(home, page);
                // Waits for that page's request to fail before checking that the page stopped
                // loading.
                until(() -> failed.stream().anyMatch(url -> url.endsWith("/" + asked[page])));
                // The refresh layout is the list's direct parent.
                SmartRefreshLayout layout = (SmartRefreshLayout) list(home, page).getParent();
                // No dialog shown so far may still be showing.
                until(() -> !spinning(layout) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            }
        } finally {
            online();
        }
    }

    @Test
    public void onlyBackClosesTheHomepage() {
        Steps.User star = loginAsNewUser();
        User_Activity home = home(star.id);
        // A volume key must not close the homepage.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    private static User_Activity home(String starid) {
        return start(User_Activity.class, new Intent(RuntimeEnvironment.getApplication(), User_Activity.class)
                .putExtra("starid", starid).putExtra("flag", "2"));
    }

    private static void assertIcon(User_Activity home, int icon) {
        // Compares the resource that the follow button's background was created from.
        assertEquals(icon, shadowOf(home.findViewById(R.id.user_guanzhu).getBackground()).getCreatedFromResId());
    }

    /** Taps the video at the position (a second after the last tap: the grid ignores quicker ones) and returns the player's intent. */
    static Intent play(RecyclerView grid, int position) throws InterruptedException {
        // 1100 ms clears the one-second window with 100 ms to spare.
        Thread.sleep(1100);
        grid.scrollToPosition(position);
        until(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.shipin_click).performClick();
        // The player is not started; only the intent the tap produced is returned.
        return next(VodPlayerActivity.class);
    }

    /**
     * The tab strip's first child holds one tab view per page; clicking child index selects that
     * page.
     */
    private static void page(User_Activity home, int index) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
    }

    /** The list of the homepage's page (0 视频, 1 直播, 2 喜欢). */
    private static RecyclerView list(User_Activity home, int page) {
        // The fragment is found by the tag the pager adapter gives it, built from the pager id and
        // the page index; if that page has not been created, the lookup returns null and getView
        // throws NullPointerException.
        View root = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        return root.findViewById(R.id.list_recycler_view);
    }
}
