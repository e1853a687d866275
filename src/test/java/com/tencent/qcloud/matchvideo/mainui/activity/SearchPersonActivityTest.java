/*
 * Tests SearchPersonActivity, which lists users matching the search extra. Tapping a row opens a
 * profile dialog, and that dialog can follow or unfollow the user, open their page, or close.
 * search and profile wait until the list and the dialog show the expected ID text. namesakes
 * creates several users who share one nickname, so that a single search returns more rows than one
 * page holds. busy reports whether any status text inside the refresh layout is visible.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.api;
import static com.tencent.qcloud.matchvideo.Steps.apiUser;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapRow;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.utils.view.NetPathDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchPersonActivityTest {

    private static ListView search(String text) {
        ListView list = start(SearchPersonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchPersonActivity.class).putExtra("search", text)).findViewById(R.id.type_list);
        // The list counts as ready once any row contains the searched id, which the row shows
        // after an "ID:" label.
        until(() -> rows(list).stream().anyMatch(r -> r.contains("ID:" + text)));
        return list;
    }

    /** Taps the user's row and waits until the profile dialog shows them. */
    private static Dialog profile(ListView list, String id) {
        tapRow(list, "ID:" + id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waiting for the exact id, not just the prefix, ensures the dialog shows this user and
        // not one from an earlier tap.
        until(() -> text(dialog, R.id.persondialog_id).equals("ID:" + id));
        return dialog;
    }

    @Test
    public void findsAUserWhoseDialogFollowsUnfollowsOpensTheirPageAndCloses() {
        // apiUser creates a user who is not logged in on the device. loginAsNewUser then makes a
        // different user the searcher.
        Steps.User other = apiUser();
        loginAsNewUser();
        ListView list = search(other.id);
        // The row's texts as rows joins them: the default nickname, the ID label and a trailing 0.
        assertEquals("用户" + other.id + " ID:" + other.id + " 0", rows(list).get(0));

        Dialog dialog = profile(list, other.id);
        assertEquals("用户" + other.id, text(dialog, R.id.persondialog_name));
        assertEquals("火星", text(dialog, R.id.persondialog_city));
        assertEquals("简介:暂无简介", text(dialog, R.id.persondialog_msg));
        assertEquals("关注", text(dialog, R.id.persondialog_islike));
        dialog.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(dialog, R.id.persondialog_islike).equals("取消关注"));

        // Reopening the same row shows the followed state, which confirms that the follow was
        // stored and not only shown in the dialog.
        Dialog again = profile(list, other.id);
        assertEquals("已关注", text(again, R.id.persondialog_islike));
        again.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(again, R.id.persondialog_islike).equals("关注"));
        // A third profile opened after the unfollow is back at the follow label.
        assertEquals("关注", text(profile(list, other.id), R.id.persondialog_islike));

        // The latest dialog is the one opened by the previous line, and it is used for the page
        // link and for closing.
        Dialog last = ShadowDialog.getLatestDialog();
        last.findViewById(R.id.persondialog_personmsg).performClick();
        // The page is opened with the id as an int, parsed here from the string id that the helper
        // returns.
        assertEquals(Integer.parseInt(other.id), next(OtherPersonMsgActivity.class).getIntExtra("id", -1));
        last.findViewById(R.id.persondialog_close).performClick();
        assertFalse(last.isShowing());
    }

    /** New users (not on this device) who all take the first one's new nickname "同名<id>". */
    private static List<Steps.User> namesakes(int n) {
        List<Steps.User> users = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            users.add(apiUser());
            api(users.get(i), "api/user/profile", "nickname", "同名" + users.get(0).id);
        }
        return users;
    }

    /** Whether the refresh or load-more status shows. */
    private static boolean busy(ViewGroup swipe) {
        // Any visible TextView child of the refresh layout is treated as refresh or load-more
        // status, so busy is true while either is showing.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof TextView && swipe.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadsTheNextPageKeepsTheRowsTappableMeanwhileAndRefreshes() {
        // Eleven namesakes exceed one page. The first load shows 10 rows, and one load-more adds
        // the eleventh.
        List<Steps.User> users = namesakes(11);
        loginAsNewUser();
        SearchPersonActivity screen = start(SearchPersonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchPersonActivity.class).putExtra("search", "同名" + users.get(0).id));
        ListView list = screen.findViewById(R.id.type_list);
        TwinklingRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout_list);
        until(() -> rows(list).size() == 10);

        swipe.startLoadMore();
        // A profile is opened and closed while the load-more is still in flight, to show that rows
        // stay tappable during paging.
        profile(list, users.get(0).id).findViewById(R.id.persondialog_close).performClick();
        until(() -> rows(list).size() == 11 && !busy(swipe));
        // The appended row belongs to users.get(10), so the results keep creation order across the
        // page boundary.
        assertTrue(rows(list).get(10), rows(list).get(10).contains("ID:" + users.get(10).id));

        // A refresh goes back to the first page, so the row count drops to 10 once the status text
        // is gone.
        swipe.startRefresh();
        until(() -> rows(list).size() == 10 && !busy(swipe));
    }

    @Test
    public void followWhileTheNextProfileLoadsIsHeldBack() {
        List<Steps.User> two = namesakes(2);
        String first = two.get(0).id, second = two.get(1).id;
        loginAsNewUser();
        ListView list = start(SearchPersonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchPersonActivity.class).putExtra("search", "同名" + first)).findViewById(R.id.type_list);
        until(() -> rows(list).size() == 2);
        // Opening and closing the first profile leaves that user as the one the dialog last
        // showed.
        profile(list, first).findViewById(R.id.persondialog_close).performClick();

        tapRow(list, "ID:" + second);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The follow tap comes before the second user's data arrives. Once the data loads, the
        // dialog still shows the follow label, and the first user is not followed either, so the
        // early tap was applied to neither user.
        dialog.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(dialog, R.id.persondialog_id).equals("ID:" + second));
        assertEquals("关注", text(dialog, R.id.persondialog_islike));
        assertEquals("关注", text(profile(list, first), R.id.persondialog_islike));
    }

    @Test
    public void tappingOneselfOpensNoDialog() {
        Steps.User me = loginAsNewUser();
        tapRow(search(me.id), "ID:" + me.id);
        // A null latest dialog also fails instanceof, so this passes whether no dialog opened or
        // only some other kind of dialog did.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NetPathDialog);
    }
}
