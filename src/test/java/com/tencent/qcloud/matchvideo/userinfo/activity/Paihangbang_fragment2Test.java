/*
 * Robolectric tests for the rankings fragment that opens over another user's profile page when
 * their score is tapped. ranks starts the profile activity for a user, taps the score and waits
 * until the fragment fills the activity's content container. rankings then walks the three tabs in
 * order, checks each tab's label, the pager page's title argument and the tab's own heading, and
 * collects each list's rows once it has laid out. ranks sets the page field, which the first test
 * reads afterwards to press back. The tests cover a filled ranking, periods with no gifts, and
 * network failure on the later tabs.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.gifts;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.pagerTab;
import static com.tencent.qcloud.matchvideo.Steps.rankRows;
import static com.tencent.qcloud.matchvideo.Steps.shows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.mainui.activity.OtherPersonMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Paihangbang_fragment2Test {

    /**
     * Expected labels of the three tabs, in pager order; rankings and the failure test both index
     * tabs 0 to TITLES.length - 1 by this array.
     */
    private static final String[] TITLES = {"日榜", "周榜", "月榜"};
    /**
     * Set on each call to ranks, so a test can later press back on the same activity.
     */
    private OtherPersonMsgActivity page;

    /** Opens the user's page, taps their score and returns the rankings opened. */
    private View ranks(Steps.User user) {
        // The profile activity is given the user id as an int extra, so the string id is parsed; a
        // non-numeric id would throw NumberFormatException here.
        page = start(OtherPersonMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OtherPersonMsgActivity.class).putExtra("id", Integer.parseInt(user.id)));
        page.findViewById(R.id.personheader_integral).performClick();
        // The fragment is added asynchronously after the click, so the test waits until it fills
        // the content container before reading its view.
        until(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof Paihangbang_fragment2);
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /** Opens the user's rankings and returns each tab's rows once the tab has loaded. */
    private List<List<String>> rankings(Steps.User user) {
        View ranks = ranks(user);
        // The tab strip's first child holds one view per tab; child i must be a TextView whose
        // text is TITLES[i].
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ranks.findViewById(R.id.tabs)).getChildAt(0);
        List<List<String>> lists = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            View tab = pagerTab(ranks, i);
            // The adapter's fragment for page i must carry the same title as its "title" argument,
            // so the label, the argument and the heading all agree.
            assertEquals(TITLES[i], ((MyFrPagerAdapter) ((ViewPager) ranks.findViewById(R.id.pager)).getAdapter())
                    .getItem(i).getArguments().getString("title"));
            RecyclerView list = tab.findViewById(R.id.zixun_recycler_view);
            // The adapter is set only once the page has loaded; reading the heading or rows
            // earlier would see an empty page.
            until(() -> list.getAdapter() != null);
            assertEquals(TITLES[i], text(tab, R.id.week));
            // Waits for any pending layout to finish, so the rows read below match the adapter's
            // data.
            until(() -> !list.isLayoutRequested());
            lists.add(rankRows(list));
        }
        return lists;
    }

    @Test
    public void aUsersScoreOpensWhoGaveThemGiftsByDayWeekAndMonth() {
        Steps.Gifts gifts = gifts();
        loginAsNewUser();
        // Giver ids in the order gifts returned them; the expected rows rank these givers 400,
        // 300, 200 and 100, so the first giver is row 1 with 收益400.
        String[] g = gifts.givers.stream().map(u -> u.id).toArray(String[]::new);
        List<String> givers = Arrays.asList("1 用户" + g[0] + " 收益400", "2 用户" + g[1] + " 收益300",
                "3 用户" + g[2] + " 收益200", "4 用户" + g[3] + " 收益100");
        // Every period holds the same gifts, so all three tabs expect the same four rows.
        assertEquals(Arrays.asList(givers, givers, givers), rankings(gifts.receiver));
        page.onBackPressed();
        // Back removes the fragment asynchronously; once the container is empty, the header's
        // score view must be shown again.
        until(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
        assertTrue(page.findViewById(R.id.personheader_integral).isShown());
    }

    @Test
    public void periodsWithNoGiftsListNobody() {
        Steps.User me = loginAsNewUser();
        List<String> none = new ArrayList<>();
        // A brand-new user has received nothing, so each of the three tabs must list no rows.
        assertEquals(Arrays.asList(none, none, none), rankings(me));
    }

    @Test
    public void theWeekAndMonthTabsStopTheirSpinnersWhenTheServerCannotBeReached() {
        View ranks = ranks(loginAsNewUser());
        RecyclerView day = pagerTab(ranks, 0).findViewById(R.id.zixun_recycler_view);
        // The day tab loads while the network is up, so only the week and month tabs are opened
        // offline.
        until(() -> day.getAdapter() != null);
        for (int i = 1; i < TITLES.length; i++) {
            // Records the toast count before going offline, so the wait below needs a new toast
            // and cannot be met by an older one.
            int tab = i, toasts = ShadowToast.shownToastCount();
            View[] shown = new View[1];
            // offline runs the first action while the network fails and waits for the condition: a
            // new toast has appeared and the tab's refresh layout no longer shows its refreshing
            // text. The one-element array lets the lambda store the tab view for the condition to
            // read.
            offline(() -> shown[0] = pagerTab(ranks, tab), () -> ShadowToast.shownToastCount() > toasts
                    && !shows(shown[0].findViewById(R.id.refreshLayout), "正在刷新..."));
            assertEquals("服务器异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        }
    }
}
