/*
 * Tests for MyFanSActivity, the list screen opened from the profile tab for both fans and follows.
 * Follow links are created the way a user would create them: followThroughSearch opens
 * SearchPersonActivity for an id and taps follow in the profile dialog. A test therefore builds
 * its relationships under one login and, for the fans case, switches back to the other account
 * before opening the list. open reaches the screen through CHMainActivity's user tab and waits for
 * a given row count. profile taps a row and waits until the dialog has filled in.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.login;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.shows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyFanSActivityTest {

    /**
     * The cast assumes the id names a TextView. Any other view type makes the test fail with a
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a list row and returns the profile dialog once it shows the user. */
    private static Dialog profile(ListView list, int row) {
        // The row index is passed as both the position and the id of the click.
        list.performItemClick(list.getChildAt(row), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog appears before its data does. Waiting for the "ID:" prefix ensures the name
        // and follow fields are filled in before the callers assert on them.
        until(() -> text(dialog.getWindow().getDecorView(), R.id.persondialog_id).startsWith("ID:"));
        return dialog;
    }

    /** Follows a user as the logged-in user does: searches their id and taps follow in their profile. */
    private static void followThroughSearch(String id) {
        SearchPersonActivity search = start(SearchPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPersonActivity.class).putExtra("search", id));
        ListView list = search.findViewById(R.id.type_list);
        // Searching for a single id must yield exactly one row, which is the one profile taps.
        until(() -> list.getChildCount() == 1);
        TextView like = profile(list, 0).findViewById(R.id.persondialog_islike);
        like.performClick();
        // The label switching to the unfollow text is the sign that the follow request has
        // finished. Without this wait, the next login could run before the follow is stored.
        until(() -> like.getText().toString().equals("取消关注"));
    }

    /** Opens my fans (type 2) or my follows (type 1) from the profile tab; returns its list once loaded. */
    private static ListView open(int entry, int rows) {
        // entry is the header view id (personheader_fans or personheader_follw), and rows is the
        // row count to wait for. The tab call returns the user fragment whose header holds that
        // view, and follow picks up the MyFanSActivity that the click started.
        tab(start(CHMainActivity.class), R.id.btn_user, UserFragment.class).findViewById(entry).performClick();
        ListView list = follow(MyFanSActivity.class).findViewById(R.id.type_list);
        until(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void aFanIsFollowedBackFromMyFansAndTheirProfileOpens() {
        Steps.User me = loginAsNewUser();
        // The second new login makes the fan the current user, so followThroughSearch follows me
        // from the fan's account. login(me...) then switches back so that the fans list belongs to
        // me.
        Steps.User fan = loginAsNewUser();
        followThroughSearch(me.id);
        login(me.phone, me.password);

        ListView fans = open(R.id.personheader_fans, 1);
        TextView button = fans.getChildAt(0).findViewById(R.id.fanslist_share);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        until(() -> button.getText().toString().equals("取消关注"));

        Dialog dialog = profile(fans, 0);
        assertEquals("用户" + fan.id, text(dialog.getWindow().getDecorView(), R.id.persondialog_name));
        // After the follow-back, the profile dialog reports the fan as already followed.
        assertEquals("已关注", text(dialog.getWindow().getDecorView(), R.id.persondialog_islike));
    }

    @Test
    public void unfollowingRemovesTheRowFromMyFollows() {
        loginAsNewUser();
        followThroughSearch("10001");
        followThroughSearch("10002");

        ListView follows = open(R.id.personheader_follw, 2);
        // The second row's title is saved so that, after row 0 is unfollowed, the reopened list
        // can be checked to contain exactly that remaining user.
        String kept = text(follows.getChildAt(1), R.id.fanslist_title);
        follows.getChildAt(0).findViewById(R.id.fanslist_share).performClick();
        // The adapter count is checked rather than the child count, because the row's removal
        // shows up in the data before the list is laid out again.
        until(() -> follows.getAdapter().getCount() == 1);
        assertEquals(kept, text(open(R.id.personheader_follw, 1).getChildAt(0), R.id.fanslist_title));
    }

    @Test
    public void unfollowingTheLastUserInTheirProfileEmptiesMyFollowsOnClose() {
        loginAsNewUser();
        followThroughSearch("10001");

        ListView follows = open(R.id.personheader_follw, 1);
        Dialog dialog = profile(follows, 0);
        // Unfollowing inside the dialog is expected to change only the dialog label. The test
        // waits for the list to empty only after the dialog is closed.
        dialog.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(dialog.getWindow().getDecorView(), R.id.persondialog_islike).equals("关注"));
        dialog.findViewById(R.id.persondialog_close).performClick();
        until(() -> follows.getAdapter().getCount() == 0);
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsItsSpinner() {
        loginAsNewUser();
        followThroughSearch("10001");

        ListView follows = open(R.id.personheader_follw, 1);
        TwinklingRefreshLayout refresh = follows.getRootView().findViewById(R.id.swipe_refresh_layout_list);
        // offline is given the refresh action and the condition to reach. A refresh that cannot
        // reach the server must still take its status text off the screen.
        offline(refresh::startRefresh, () -> !shows(refresh, "正在刷新..."));
    }
}
