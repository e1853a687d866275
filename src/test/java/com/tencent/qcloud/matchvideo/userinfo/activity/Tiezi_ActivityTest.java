/*
 * Robolectric tests for the screen that lists the logged-in user's own posts. Posts are made
 * through the publishing steps of Fabu_ActivityTest, using picture files created in a temporary
 * folder, and the list is read back as row text. The tests check a row's text and views and that
 * tapping it opens the article. They also check that a reused row clears pictures the new post
 * lacks, and that a failed refresh or load-more stops the spinner while the next load-more asks
 * for the same page again.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.online;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.spinning;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Tiezi_ActivityTest {

    /**
     * A folder for each test's picture files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder run = new TemporaryFolder();

    @Test
    public void myPostsShowTheirPicturesCountsAndTimeAndOpenTheArticle() throws IOException {
        Steps.User me = loginAsNewUser();
        Fabu_ActivityTest.publish("我的帖子", Fabu_ActivityTest.picture(run.newFile("a.png")));

        CHMainActivity profile = profileTab();
        // Waits for the profile to load before tapping its post count.
        until(() -> text(profile, R.id.tv_ui_nickname).equals("用户" + me.id));
        profile.findViewById(R.id.posts_num).performClick();
        Tiezi_Activity mine = follow(Tiezi_Activity.class);
        RecyclerView list = mine.findViewById(R.id.zixun_recycler_view);
        until(() -> rows(list).contains("我的帖子"));
        // A new post has no comments, reads or likes; the row text is the nickname, the relative
        // time, the content and the counts.
        assertEquals("用户" + me.id + " 刚刚 我的帖子 评论  0 阅读  0 点赞 随喜\n", rows(list));
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_kuang).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.zixun_dongtai_dianzan).getVisibility());

        row.performClick();
        Intent article = Steps.next(Message_Activity.class);
        // The article is opened with flag "2"; the intent is then started by hand, because
        // Robolectric does not start the next activity itself.
        assertEquals("2", article.getStringExtra("flag"));
        Message_Activity read = Steps.start(Message_Activity.class, article);
        until(() -> "我的帖子".contentEquals(((android.widget.TextView) read.findViewById(R.id.message_content)).getText()));
        ((SmartRefreshLayout) mine.findViewById(R.id.refreshLayout)).autoRefresh();
        // Opening the article counted as a read, so after the refresh the row shows one read.
        until(() -> rows(list).contains("阅读  1"));
    }

    @Test
    public void aRowShowingThreePicturesShowsOnlyTheOneOfThePostItIsReusedFor() throws IOException {
        loginAsNewUser();
        Fabu_ActivityTest.publish("三张图", Fabu_ActivityTest.picture(run.newFile("a.png")),
                Fabu_ActivityTest.picture(run.newFile("b.png")), Fabu_ActivityTest.picture(run.newFile("c.png")));
        // Published second, so it sits at position 0 and the three-picture post at position 1.
        Fabu_ActivityTest.publish("一张图", Fabu_ActivityTest.picture(run.newFile("d.png")));
        Tiezi_Activity mine = Steps.start(Tiezi_Activity.class);
        RecyclerView list = mine.findViewById(R.id.zixun_recycler_view);
        until(() -> list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        ImageView first = row.itemView.findViewById(R.id.dongtai_ima1), second = row.itemView.findViewById(R.id.dongtai_ima2),
                third = row.itemView.findViewById(R.id.dongtai_ima3);
        // All three images must load first, so the nulls checked below come from rebinding and not
        // from pictures still loading.
        until(() -> first.getDrawable() != null && second.getDrawable() != null && third.getDrawable() != null);
        // the list reuses the row for the post with one picture, as it does on scrolling
        list.getAdapter().bindViewHolder(row, 0);
        // Rebinding the row to the one-picture post must clear the second and third images.
        assertNull(second.getDrawable());
        assertNull(third.getDrawable());
    }

    @Test
    public void aLoadThatFailsStopsSpinningAndTheNextLoadMoreAsksTheSamePage() {
        Steps.User me = loginAsNewUser();
        // Eleven posts: one more than the first page of ten.
        for (int i = 1; i <= 11; i++) {
            Steps.get("http://social.example/api/user/create_dynamic?token=" + me.token + "&content=post" + i);
        }
        Tiezi_Activity mine = Steps.start(Tiezi_Activity.class);
        RecyclerView list = mine.findViewById(R.id.zixun_recycler_view);
        SmartRefreshLayout layout = mine.findViewById(R.id.refreshLayout);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 && !spinning(layout));
        // With the network down, both refresh and load-more must fail and stop spinning; online
        // runs in finally, so a failed wait does not leave the network down.
        offline();
        try {
            layout.autoRefresh();
            until(() -> !spinning(layout));
            layout.autoLoadmore();
            until(() -> !spinning(layout));
        } finally {
            online();
        }
        // The failed loads changed nothing: there are still ten rows.
        assertEquals(10, list.getAdapter().getItemCount());
        layout.autoLoadmore();
        // Back online, load-more fetches the page that failed and adds the eleventh post.
        until(() -> list.getAdapter().getItemCount() == 11);
    }
}
