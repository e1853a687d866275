package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.shown;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.SearchPersonActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    @Test
    public void showsTheVideosOfTheFollowedUsersPagedAndATapOpensThePlayer() {
        loginAsNewUser();
        // follows 小歌手 (10002) from the user search and its profile dialog
        SearchPersonActivity search = start(SearchPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPersonActivity.class).putExtra("search", "10002"));
        // Searching for the id must give exactly one result row.
        AbsListView users = search.findViewById(R.id.type_list);
        until(() -> users.getChildCount() == 1);
        users.performItemClick(users.getChildAt(0), 0, 0);
        TextView follow = ShadowDialog.getLatestDialog().findViewById(R.id.persondialog_islike);
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.persondialog_name);
        // the label reads 关注 before the profile loads too: a tap only follows once the profile shows
        until(() -> "小歌手".equals(name.getText().toString()));
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The label switching to the unfollow text shows that the follow went through.
        until(() -> "取消关注".equals(follow.getText().toString()));

        CHMainActivity main = start(CHMainActivity.class);
        // the tab loads page 1 when shown: pulling up before that answer would ask for page 1
        // again, so the test waits for it
        AbsListView grid = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FollowFragment).findFirst().get().getView().findViewById(R.id.main_rv_video_list);
        // A one-element array lets the observer set a flag that the lambda in the wait below can
        // read.
        boolean[] reloaded = {false};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        main.findViewById(R.id.btn_follow).performClick();
        // The grid found by shown must be this fragment's own grid, so the checks read the follow
        // tab and not another tab's list with the same id.
        until(() -> reloaded[0] && shown(main, R.id.main_rv_video_list) == grid && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("小歌手", ((TextView) grid.getChildAt(i).findViewById(R.id.recommenditem_username)).getText().toString());
        }
        // The count is kept so the load-more below can be shown to add nothing.
        int count = grid.getCount();
        ((TwinklingRefreshLayout) shown(main, R.id.swipe_refresh_layout_list)).startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(count, grid.getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = next(VodPlayerActivity.class);
        assertEquals("10002", play.getStringExtra("pusher_id"));
        // The list extra must carry every loaded item, not only the one tapped.
        assertEquals(count, play.getParcelableArrayListExtra("txlive_info_list").size());
    }
}
