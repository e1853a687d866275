/*
 * Tests the logged-in user's own match list. A seeded account opens MyMatchActivity from the user
 * tab, sees two rows, and asks for more. That should produce the last-page toast with the adapter
 * still holding two items. Tapping a row's match view must then open MatchMsgActivity with the
 * row's name and type 1, and store the user's id under personid.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.login;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.UserFragment;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMatchActivityTest {

    @Test
    public void listsMyMatchesPageByPageAndOpensOne() {
        // This seeded account is expected to have exactly two matches, which is the count awaited
        // below.
        Steps.User singer = login("13800000002", "operator02");
        tab(start(CHMainActivity.class), R.id.btn_user, UserFragment.class).findViewById(R.id.most_match).performClick();
        MyMatchActivity screen = follow(MyMatchActivity.class);
        ListView list = screen.findViewById(R.id.match_list);
        until(() -> list.getChildCount() == 2);
        ((TwinklingRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout_list)).startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter count staying at 2 shows that the load-more request appended nothing.
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getChildAt(1);
        // The click goes to the matchclick view inside the row, not to the list item itself.
        row.findViewById(R.id.matchclick).performClick();
        Intent match = next(MatchMsgActivity.class);
        assertEquals(((TextView) row.findViewById(R.id.match_name)).getText().toString(), match.getStringExtra("name"));
        assertEquals(1, match.getIntExtra("type", 0));
        // The activity stores the current user's id in shared preferences under personid, and the
        // assertion compares it with the id that login returned.
        assertEquals(singer.id, SPUtil.getSharedStringData("personid"));
    }
}
