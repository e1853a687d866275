package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.shown;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
        AbsListView users = search.findViewById(R.id.type_list);
        until(() -> users.getChildCount() == 1);
        users.performItemClick(users.getChildAt(0), 0, 0);
        TextView follow = ShadowDialog.getLatestDialog().findViewById(R.id.persondialog_islike);
        until(() -> "关注".equals(follow.getText().toString()));
        follow.performClick();
        until(() -> "取消关注".equals(follow.getText().toString()));

        CHMainActivity main = start(CHMainActivity.class);
        main.findViewById(R.id.btn_follow).performClick();
        until(() -> shown(main, R.id.home_title1) == null);
        AbsListView grid = shown(main, R.id.main_rv_video_list);
        until(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("小歌手", ((TextView) grid.getChildAt(i).findViewById(R.id.recommenditem_username)).getText().toString());
        }
        int count = grid.getCount();
        ((TwinklingRefreshLayout) shown(main, R.id.swipe_refresh_layout_list)).startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(count, grid.getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = next(VodPlayerActivity.class);
        assertEquals("10002", play.getStringExtra("pusher_id"));
        assertEquals(count, play.getParcelableArrayListExtra("txlive_info_list").size());
    }
}
