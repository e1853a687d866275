/*
 * Robolectric tests for the match screen and its tabs: sign-up details with entries, all videos of
 * the match, the ranking, and the prize page. A screen is reached through the home screen's match
 * list (fromMatchList), from an entrant's page, or started directly with the id, name and type
 * extras. Each test then calls shown, which idles the main looper and checks that exactly one
 * fragment is visible and that it has the expected class. Other users are made through the API
 * with apiUser, signed up with enroll and given videos with publish, so the rows the screen lists
 * can be predicted. The tests rely on the matches the server holds under ids 1, 2 and 3.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.api;
import static com.tencent.qcloud.matchvideo.Steps.apiUser;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.sendGifts;
import static com.tencent.qcloud.matchvideo.Steps.settle;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapRow;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.MatchListFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.MatchVideoListFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.PrizeFragment;
import com.tencent.qcloud.matchvideo.mainui.fragment.SignUpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MatchMsgActivityTest {

    /** Opens the match from the home screen's match list: its card (type 1) or its "list" link (type 2). */
    private static MatchMsgActivity fromMatchList(String match, int viewId) {
        CHMainActivity main = start(CHMainActivity.class);
        // home_title3 switches the home screen to its match list before the rows are read from
        // R.id.rlv.
        main.findViewById(R.id.home_title3).performClick();
        AdapterView<?> matches = main.findViewById(R.id.rlv);
        until(() -> String.join("", rows(matches)).contains(match));
        // viewId chooses the part of the row that is tapped: the callers expect the card to open
        // the sign-up tab and the list link to open the ranking tab.
        tapRow(matches, match, viewId);
        return follow(MatchMsgActivity.class);
    }

    /**
     * Type 1 opens the screen on the sign-up tab, as the tests using open check; type 2 is used
     * further down to open it on the ranking tab.
     */
    private static MatchMsgActivity open(int match) {
        return start(MatchMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), MatchMsgActivity.class)
                .putExtra("id", match).putExtra("name", "赛事" + match).putExtra("type", 1));
    }

    /** The one tab showing, checked to be of the class. */
    private static View shown(MatchMsgActivity screen, Class<? extends Fragment> tab) {
        // Idling the main looper first lets pending fragment transactions run, so a tab that was
        // just clicked is already applied.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> visible = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.isHidden()).collect(Collectors.toList());
        // Hidden fragments stay in the manager, so only unhidden ones are counted, and exactly one
        // of them must remain.
        assertEquals(1, visible.size());
        assertEquals(tab, visible.get(0).getClass());
        return visible.get(0).getView();
    }

    @Test
    public void showsTheMatchItsEntriesAndTheSignUpButtonAndAnEntryOpensThePlayer() {
        loginAsNewUser();
        MatchMsgActivity screen = fromMatchList("春季舞蹈大赛", R.id.listing_parent);
        assertEquals("春季舞蹈大赛", ((TextView) screen.findViewById(R.id.matchlist_title)).getText().toString());
        View tab = shown(screen, SignUpFragment.class);
        until(() -> !text(tab, R.id.matchmsg_publicday).isEmpty());
        // This match must show 20 here, and the period text must hold two ISO dates that are 30
        // days apart when split on the separator.
        assertEquals("20", text(tab, R.id.matchmsg_publicday));
        String[] dates = text(tab, R.id.matchmsg_publicdate).split("至");
        assertEquals(30, ChronoUnit.DAYS.between(LocalDate.parse(dates[0]), LocalDate.parse(dates[1])));
        // At least one entrant is expected, because the entry tapped below belongs to this match.
        assertTrue(Integer.parseInt(text(tab, R.id.matchmsg_publicpersonnum)) >= 1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.singupmatch).getVisibility());

        AdapterView<?> entries = tab.findViewById(R.id.singup_video_list);
        until(() -> String.join("", rows(entries)).contains("街舞练习"));
        tapRow(entries, "街舞练习");
        Intent player = next(VodPlayerActivity.class);
        // The player receives the entry's publisher id and a play URL that ends in the entry's
        // video file.
        assertEquals("10001", player.getStringExtra("pusher_id"));
        assertTrue(player.getStringExtra("play_url").endsWith("/static/video1.mp4"));
    }

    @Test
    public void anEndedMatchShowsEndedAndNoSignUp() {
        View tab = shown(open(3), SignUpFragment.class);
        until(() -> !text(tab, R.id.matchmsg_publicday).isEmpty());
        // For an ended match this field shows a label instead of a number; the days label is
        // hidden but keeps its space, while the sign-up button is removed from the layout.
        assertEquals("已结束", text(tab, R.id.matchmsg_publicday));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.leftDay1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.singupmatch).getVisibility());
    }

    @Test
    public void openedFromAnEntrantsPageItShowsTheirEntriesAndNoSignUp() {
        OtherPersonMsgActivity page = start(OtherPersonMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherPersonMsgActivity.class).putExtra("id", 10002));
        AdapterView<?> theirMatches = page.findViewById(R.id.my_match);
        until(() -> String.join("", rows(theirMatches)).contains("校园歌手大赛"));
        tapRow(theirMatches, "校园歌手大赛", R.id.matchclick);
        View tab = shown(follow(MatchMsgActivity.class), SignUpFragment.class);
        AdapterView<?> entries = tab.findViewById(R.id.singup_video_list);
        // Opened from another user's page, the entry list holds just that user's one entry, and
        // the sign-up button is gone.
        until(() -> rows(entries).size() == 1 && !text(tab, R.id.matchmsg_publicday).isEmpty());
        assertTrue(rows(entries).get(0).contains("清唱一首"));
        assertEquals(View.GONE, tab.findViewById(R.id.singupmatch).getVisibility());
    }

    @Test
    public void listsAllVideosOfTheMatchPageByPageAndOneEntrantsVideos() {
        String latest = null, entrant = null;
        // Four new entrants with three videos each add twelve videos to match 2, more than a first
        // page of ten; latest ends as the last title published and entrant as the last user made.
        for (int i = 0; i < 4; i++) {
            Steps.User user = apiUser();
            enroll(user, 2, "校园歌手大赛");
            for (int v = 1; v <= 3; v++) {
                publish(user, latest = "参赛" + user.id + "-" + v, 2);
            }
            entrant = user.id;
        }
        MatchMsgActivity screen = open(2);
        screen.findViewById(R.id.matchlist_videos).performClick();
        View tab = shown(screen, MatchVideoListFragment.class);
        AdapterView<?> grid = tab.findViewById(R.id.main_rv_video_list);
        until(() -> rows(grid).size() == 10);
        // The first row must be the video published last.
        assertTrue(rows(grid).get(0).contains(latest));
        TwinklingRefreshLayout refresh = tab.findViewById(R.id.swipe_refresh_layout_list);
        refresh.startLoadMore();
        until(() -> rows(grid).size() > 10);
        // Loads more until the last-page toast; each round waits for either more rows or that
        // toast, comparing with the count taken before the load.
        while (!"已经最后一页".equals(ShadowToast.getTextOfLatestToast())) {
            int shown = rows(grid).size();
            refresh.startLoadMore();
            until(() -> rows(grid).size() > shown || "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Every row must be distinct, so no page was appended twice.
        assertEquals(rows(grid).size(), rows(grid).stream().distinct().count());

        screen.findViewById(R.id.matchlist_singup).performClick();
        View signUp = shown(screen, SignUpFragment.class);
        signUp.findViewById(R.id.singup_searchiv).performClick();
        // Searching with an empty id gives a toast and opens nothing.
        assertEquals("搜索id不能为空...", ShadowToast.getTextOfLatestToast());
        ((TextView) signUp.findViewById(R.id.searchthismatch)).setText(entrant);
        signUp.findViewById(R.id.singup_searchiv).performClick();
        AdapterView<?> theirs = follow(SearchThisMatchActivity.class).findViewById(R.id.main_rv_video_list);
        // The copy exists because the lambda below needs an effectively final variable, and
        // entrant was reassigned in the loop.
        String id = entrant;
        // The search screen must list exactly that entrant's three videos.
        until(() -> rows(theirs).size() == 3 && rows(theirs).stream().allMatch(r -> r.contains("参赛" + id)));
    }

    @Test
    public void thePrizeTabLoadsTheMatchsPrizePage() {
        MatchMsgActivity screen = open(1);
        screen.findViewById(R.id.matchlist_prize).performClick();
        WebView page = shown(screen, PrizeFragment.class).findViewById(R.id.webView);
        // The loaded page URL must carry the match id passed to open.
        until(() -> "http://matchvideo-server.example/wap/match/prizes?id=1".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void theRankingOrdersEntrantsByGiftsOpensTheProfileAndShares() {
        Steps.User less = apiUser(), more = apiUser();
        for (Steps.User user : List.of(less, more)) {
            enroll(user, 1, "春季舞蹈大赛");
        }
        Steps.User me = loginAsNewUser();
        // publish returns the video that sendGifts targets; the ranking below is expected to show
        // 2 for this user and 4 for the other.
        sendGifts(me, publish(less, "排名视频", 1), 1, 2);
        sendGifts(me, publish(more, "排名视频", 1), 1, 4);

        MatchMsgActivity screen = fromMatchList("春季舞蹈大赛", R.id.listing_list);
        View tab = shown(screen, MatchListFragment.class);
        AdapterView<?> ranking = tab.findViewById(R.id.rlv);
        // Waits for the lower row to appear; the row with 4 must then come earlier in the joined
        // text than the row with 2.
        until(() -> String.join("\n", rows(ranking)).contains("ID:" + less.id + " 2"));
        String shown = String.join("\n", rows(ranking));
        assertTrue(shown, shown.indexOf("ID:" + more.id + " 4") < shown.indexOf("ID:" + less.id + " 2"));
        // The first row is left out; each remaining row ends with a number after its last space,
        // and the sum of these must equal the total shown on the tab.
        List<String> entrants = rows(ranking).subList(1, rows(ranking).size());
        int sum = entrants.stream().mapToInt(r -> Integer.parseInt(r.substring(r.lastIndexOf(' ') + 1))).sum();
        until(() -> text(tab, R.id.matchmsg_publicintergral).equals(String.valueOf(sum)));

        tapRow(ranking, "ID:" + less.id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping a row opens a profile dialog whose id text is filled once its data arrives.
        until(() -> ((TextView) dialog.findViewById(R.id.persondialog_id)).getText().toString().equals("ID:" + less.id));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(screen.getPackageManager()).installPackage(wechat);
        // With the package installed, the row's share button ends in a failure toast that includes
        // the text for the missing share service.
        tapRow(ranking, "ID:" + less.id, R.id.toplist_share);
        until(() -> "失败share service not available".equals(ShadowToast.getTextOfLatestToast()));
        ((TwinklingRefreshLayout) tab.findViewById(R.id.refreshlayout)).startLoadMore();
        // The end-of-list toast must already be showing right after the load-more call, without
        // waiting.
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRankingRowAndItsDialogKeepTheirUserWhileAnswersAreOnTheWay() {
        Steps.User first = apiUser(), second = apiUser();
        for (Steps.User user : List.of(first, second)) {
            enroll(user, 1, "春季舞蹈大赛");
        }
        Steps.User me = loginAsNewUser();
        // Type 2 opens this screen directly on the ranking tab.
        ActivityController<MatchMsgActivity> match = Robolectric.buildActivity(MatchMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchMsgActivity.class)
                        .putExtra("id", 1).putExtra("name", "春季舞蹈大赛").putExtra("type", 2)).setup();
        View tab = shown(match.get(), MatchListFragment.class);
        AdapterView<?> ranking = tab.findViewById(R.id.rlv);
        until(() -> String.join("\n", rows(ranking)).contains("ID:" + second.id + " "));
        tapRow(ranking, "ID:" + first.id + " ");
        Dialog one = ShadowDialog.getLatestDialog();
        until(() -> text(one, R.id.persondialog_id).equals("ID:" + first.id));
        one.findViewById(R.id.persondialog_close).performClick();

        // while a pull-to-refresh is on its way, the next row and its follow button are tapped
        ((TwinklingRefreshLayout) tab.findViewById(R.id.refreshlayout)).startRefresh();
        tapRow(ranking, "ID:" + second.id + " ");
        Dialog two = ShadowDialog.getLatestDialog();
        // The follow button is tapped before the dialog has loaded; the test then waits for the
        // second user's id, taps follow again and expects the label for a followed user.
        two.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(two, R.id.persondialog_id).equals("ID:" + second.id));
        two.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(two, R.id.persondialog_islike).equals("取消关注"));
        // The server must report a follow only for the second user, not for the row tapped before
        // the refresh.
        assertEquals(0, isFan(me, first));
        assertEquals(1, isFan(me, second));
    }

    @Test
    public void comingBackToTheMatchVideosAddsNoPage() {
        for (int i = 0; i < 4; i++) {
            Steps.User user = apiUser();
            enroll(user, 2, "校园歌手大赛");
            for (int v = 1; v <= 3; v++) {
                publish(user, "回来" + user.id + "-" + v, 2);
            }
        }
        ActivityController<MatchMsgActivity> match = Robolectric.buildActivity(MatchMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchMsgActivity.class)
                        .putExtra("id", 2).putExtra("name", "校园歌手大赛").putExtra("type", 1)).setup();
        match.get().findViewById(R.id.matchlist_videos).performClick();
        AdapterView<?> grid = shown(match.get(), MatchVideoListFragment.class).findViewById(R.id.main_rv_video_list);
        until(() -> rows(grid).size() == 10);
        // Pausing and resuming must not append a page: after settle the grid still holds ten rows.
        match.pause().resume();
        settle();
        assertEquals(10, rows(grid).size());
    }

    /** Signs the user up for the match through the API, as the sign-up form does. */
    private static void enroll(Steps.User user, int match, String name) {
        // Posts the sign-up fields as key and value pairs, with an empty rec_id, under the user's
        // own login.
        api(user, "api/match/enroll_match", "userid", user.id, "matchid", match, "realname", "选手", "declaration",
                "加油", "phone", user.phone, "weixin", "wx", "address", "北京市", "rec_id", "", "matchname", name);
    }

    /** Whether the user follows the other user, as the server answers the app. */
    private static int isFan(Steps.User user, Steps.User other) {
        // Reads the is_fans integer from the anchor info answer; the tests expect 0 when there is
        // no follow and 1 when there is one.
        return api(user, "api/user/get_anchor_info", "pusherid", other.id, "userid", user.id).getAsJsonObject().get("is_fans").getAsInt();
    }
}
