/*
 * Robolectric tests for the rankings tab of the main screen, run on a tall screen so every row can
 * be laid out at once. The first test counts requests to each list's endpoint in the request log
 * before and after tabs are shown, to check that each list loads only when its tab appears. It
 * then checks the receiver's total on the first two tabs and the givers' totals and order on the
 * third. rowOf asserts that a list is sorted highest first and finds one name's row. The second
 * test uses a short screen and scrolls each list down and back, so rows are recycled.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.apiUser;
import static com.tencent.qcloud.matchvideo.Steps.gifts;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.pagerTab;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.rankRows;
import static com.tencent.qcloud.matchvideo.Steps.requests;
import static com.tencent.qcloud.matchvideo.Steps.sendGifts;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class Paihangbang_fragmentTest {

    /** Checks that the rows are ranked highest first; returns the row of the given name ("none" if absent). */
    private static String rowOf(List<String> rows, String name, String label) {
        // Starts at 1 so each row is compared with the one above; an empty or one-row list passes
        // without any comparison.
        for (int i = 1; i < rows.size(); i++) {
            // Takes the number after the label, e.g. a row ending in 贡献300 gives 300; a row
            // without the label makes split return one element and throws
            // ArrayIndexOutOfBoundsException.
            int above = Integer.parseInt(rows.get(i - 1).split(label)[1]), below = Integer.parseInt(rows.get(i).split(label)[1]);
            assertTrue(rows.toString(), above >= below);
        }
        // The spaces around the name keep a short name from matching inside a longer one, e.g.
        // 用户12 inside 用户123.
        return rows.stream().filter(r -> r.contains(" " + name + " ")).findFirst().orElse("none");
    }

    @Test
    public void theRankingsTabRanksEachPeriodsGiftsLoadingEachListWhenItsTabShows() {
        Steps.Gifts gifts = gifts();
        loginAsNewUser();
        // the log's entries are JSON strings: a request without a query ends at the closing quote
        String[] paths = {"rank.example/compere_day_lists\"", "app.example/compere_lists\"", "rank.example/compere_tuhao_list\""};
        String[] titles = {"日榜", "周榜", "贡献榜"};
        // Request counts taken before the main screen starts; each must stay the same until its
        // own tab is shown.
        int[] before = {requests(paths[0]), requests(paths[1]), requests(paths[2])};
        CHMainActivity main = start(CHMainActivity.class);
        // Starting the main screen must not request the day list while the rankings tab is hidden.
        assertEquals("loaded while the tab was hidden", before[0], requests(paths[0]));
        View ranks = tab(main, R.id.btn_paihang, Paihangbang_fragment.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ranks.findViewById(R.id.tabs)).getChildAt(0);
        String receiver = "用户" + gifts.receiver.id;
        String[] g = gifts.givers.stream().map(u -> "用户" + u.id).toArray(String[]::new);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            // Tabs after the current one have not been shown yet, so their lists must not have
            // been requested.
            for (int later = i + 1; later < titles.length; later++) {
                assertEquals("loaded before its tab showed", before[later], requests(paths[later]));
            }
            RecyclerView list = pagerTab(ranks, i).findViewById(R.id.zixun_recycler_view);
            assertEquals(titles[i], page(ranks, i).getArguments().getString("title"));
            until(() -> list.getAdapter() != null);
            until(() -> !list.isLayoutRequested());
            List<String> rows = rankRows(list);
            // The first two tabs rank receivers by earnings: the four givers gave 400 + 300 + 200
            // + 100 = 1000.
            if (i < 2) {
                assertTrue(rows.toString(), rowOf(rows, receiver, "收益").endsWith(" 收益1000"));
            } else {
                // The last tab ranks givers; giver n is expected at 400 - 100 * n, i.e. 400, 300,
                // 200 and 100.
                String[] given = {rowOf(rows, g[0], "贡献"), rowOf(rows, g[1], "贡献"), rowOf(rows, g[2], "贡献"), rowOf(rows, g[3], "贡献")};
                for (int n = 0; n < 4; n++) {
                    assertTrue(rows.toString(), given[n].endsWith(" 贡献" + (400 - 100 * n)));
                    // Each giver's row must come after the row of the giver who gave more.
                    assertTrue(rows.toString(), n == 0 || rows.indexOf(given[n - 1]) < rows.indexOf(given[n]));
                }
                // The last giver's picture is missing on the server: the row shows the error image.
                ImageView head = list.getChildAt(rows.indexOf(given[3])).findViewById(R.id.paihang_head);
                // Images load asynchronously; the wait ends once the drawable was created from the
                // error image resource. The child index matches the row index only because the
                // tall screen lays out every row from the top.
                until(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() == R.mipmap.erro);
            }
        }
    }

    /** On a screen that shows only some rows, rows are recycled while scrolling. */
    @Test
    @Config(qualifiers = "h470dp")
    public void theTopThreeKeepTheirBadgeAfterScrollingDownAndBack() {
        // Twelve users each publish a video and send gifts to it, so each list has at least 12
        // rows, more than the short screen shows.
        for (int i = 0; i < 12; i++) {
            Steps.User u = apiUser();
            sendGifts(u, publish(u, "视频" + u.id, 0), 1, 1);
        }
        loginAsNewUser();
        View ranks = tab(start(CHMainActivity.class), R.id.btn_paihang, Paihangbang_fragment.class);
        for (int i = 0; i < 3; i++) {
            RecyclerView list = pagerTab(ranks, i).findViewById(R.id.zixun_recycler_view);
            until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 12);
            Steps.rows(list); // scrolls down to each row in turn
            // Back at the top, the first rows are bound again into recycled views, and rankRows
            // reads them once layout has finished.
            list.scrollToPosition(0);
            until(() -> !list.isLayoutRequested());
            rankRows(list);
        }
    }

    /**
     * The fragment that the pager's adapter holds for page i, used to read its title argument.
     */
    private static Fragment page(View ranks, int i) {
        return ((MyFrPagerAdapter) ((ViewPager) ranks.findViewById(R.id.pager)).getAdapter()).getItem(i);
    }
}
