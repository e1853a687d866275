/*
 * Logs in as a new user and walks the three tabs of the news page. For each tab it checks that the
 * tab shows its own fragment class, receives its tab label as the "title" argument, and fills its
 * zixun_recycler_view with posts that the other tabs leave out.
 */
package com.tencent.qcloud.matchvideo.zixun.fragment;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.newsPage;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TCZixunFragmentTest {

    @Test
    public void threeTabsEachListTheirOwnPosts() {
        loginAsNewUser();
        Fragment zen = newsPage(0);
        // The tab strip belongs to the parent fragment, so its labels are read from there; the
        // expected string lists them in tab order, separated by spaces.
        assertEquals("每日禅语 法事资讯 佛友动态", texts(zen.getParentFragment().getView().findViewById(R.id.tabs)));
        assertTrue(zen instanceof TCZ1Fragment);
        assertEquals("每日禅语", zen.getArguments().getString("title"));
        RecyclerView list = zen.getView().findViewById(R.id.zixun_recycler_view);
        // Posts load asynchronously, so the test waits for a known row before asserting; the next
        // check keeps out a post that belongs to the second tab.
        until(() -> rows(list).contains("坚持练习，每一天都比昨天更好。"));
        assertFalse(rows(list).contains("校园歌手大赛现已开始报名。"));
        // rows() is used here as one string, so startsWith checks the text of the first row.
        assertTrue(rows(list).startsWith("舞者小林 "));
        // Clicking the first row must lead to Message_Activity.
        list.getChildAt(0).performClick();
        next(Message_Activity.class);

        Fragment news = newsPage(1);
        assertTrue(news instanceof TCZ2Fragment);
        assertEquals("法事资讯", news.getArguments().getString("title"));
        RecyclerView newsList = news.getView().findViewById(R.id.zixun_recycler_view);
        until(() -> rows(newsList).contains("校园歌手大赛现已开始报名。"));
        assertFalse(rows(newsList).contains("坚持练习，每一天都比昨天更好。"));

        Fragment feed = newsPage(2);
        assertTrue(feed instanceof TCZ3Fragment);
        assertEquals("佛友动态", feed.getArguments().getString("title"));
        RecyclerView posts = feed.getView().findViewById(R.id.zixun_recycler_view);
        // The third tab has no fixed row to wait for, so any loaded item will do.
        until(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        assertFalse(rows(posts).contains("坚持练习，每一天都比昨天更好。"));
    }
}
