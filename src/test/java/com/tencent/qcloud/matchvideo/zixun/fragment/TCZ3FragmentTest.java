/*
 * Tests the news feed page at index 2. A post published from the feed must appear after a
 * pull-to-refresh with its author, age, counters and picture frame. It can be liked and unliked
 * with the server keeping that state, and it leads to the donation and article screens with the
 * same id. Other tests cover loads that fail offline and rows that RecyclerView reuses, which must
 * not keep an earlier post's like label or pictures. The like helper waits for the zan_posts
 * request count to rise, and refreshed waits for a new adapter whose rows contain the text.
 */
package com.tencent.qcloud.matchvideo.zixun.fragment;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.get;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.newsPage;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.shows;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.juanzhu.Suixi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Fabu_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Fabu_ActivityTest;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TCZ3FragmentTest {

    @Rule
    public TemporaryFolder run = new TemporaryFolder();

    @Test
    public void feedShowsAPublishedPostWhichCanBeLikedDonatedToAndOpened() throws IOException {
        Steps.User me = loginAsNewUser();
        Fragment feed = newsPage(2);
        // the feed's first load is answered before anything changes, so no later refresh can meet its answer
        until(() -> ((RecyclerView) feed.getView().findViewById(R.id.zixun_recycler_view)).getAdapter() != null);
        // The post is written from the feed's publish button, and the user's id goes into the text
        // so the row can be told apart from other users' posts.
        feed.getView().findViewById(R.id.dongtai_fabu).performClick();
        Fabu_Activity post = follow(Fabu_Activity.class);
        type(post, R.id.fabu_content, "求点赞" + me.id);
        Fabu_ActivityTest.pick(post, Fabu_ActivityTest.picture(run.newFile("a.png")));
        post.findViewById(R.id.fabu_button).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        View row = refreshed(feed, "求点赞" + me.id);
        // The whole row's text is compared: the author 用户 plus the id, the age 刚刚, the post text,
        // zero comments, zero reads, and the like and donation labels.
        assertEquals("用户" + me.id + " 刚刚 求点赞" + me.id + " 评论  0 阅读  0 点赞 随喜", texts(row));
        // One picture was attached, so the picture frame must be visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_kuang).getVisibility());
        like(row);
        // The label must change at once, and still read 已赞 after a reload, which shows that the
        // server kept the like.
        assertEquals("已赞", label(row));
        assertEquals("已赞", label(refreshed(feed, "求点赞" + me.id)));

        // The donation button must start Suixi_Activity with flag "6". Its id must equal the id
        // the article screen receives, with flag "2", when the row itself is tapped.
        refreshed(feed, "求点赞" + me.id).findViewById(R.id.dongtai_suixi).performClick();
        Intent donate = next(Suixi_Activity.class);
        assertEquals("6", donate.getStringExtra("flag"));
        refreshed(feed, "求点赞" + me.id).performClick();
        Intent article = next(Message_Activity.class);
        assertEquals(donate.getStringExtra("id"), article.getStringExtra("id"));
        assertEquals("2", article.getStringExtra("flag"));
    }

    @Test
    public void likeThenUnlikeIsKeptByTheServer() {
        loginAsNewUser();
        Fragment feed = newsPage(2);
        RecyclerView list = feed.getView().findViewById(R.id.zixun_recycler_view);
        until(() -> list.getChildCount() > 0);
        // The first row's message text identifies the same post across the refreshes below. It
        // must start unliked for a fresh user.
        String first = texts(list.getChildAt(0).findViewById(R.id.zixun_dongtai_message));
        assertEquals("点赞", label(list.getChildAt(0)));
        like(list.getChildAt(0));
        View liked = refreshed(feed, first);
        assertEquals("已赞", label(liked));
        // Tapping the same row again unlikes the post. The row's label must update at once, and a
        // further reload confirms that the server kept the unlike.
        like(liked);
        assertEquals("点赞", label(liked));
        assertEquals("点赞", label(refreshed(feed, first)));
    }

    @Test
    public void failedLoadsStopTheirSpinnersAndThePagesFailedAreAskedAgain() {
        Steps.User me = loginAsNewUser();
        // Eleven posts, one more than a page of ten, each carrying the user id so this run's posts
        // can be told apart.
        for (int i = 1; i <= 11; i++) {
            get("http://api.server.example/api/user/create_dynamic?token=" + me.token + "&content=post" + i + "-" + me.id);
        }
        Fragment[] feed = new Fragment[1];
        // The feed opens offline, and the failed refresh must stop showing 正在刷新....
        offline(() -> feed[0] = newsPage(2), () -> !shows(feed[0].getView().findViewById(R.id.refreshLayout), "正在刷新..."));
        RecyclerView list = feed[0].getView().findViewById(R.id.zixun_recycler_view);
        SmartRefreshLayout layout = feed[0].getView().findViewById(R.id.refreshLayout);
        layout.autoLoadmore();
        // Back online, load-more must bring the first page, newest first, so the rows start with
        // post11.
        until(() -> list.getAdapter() != null && rows(list).startsWith("用户" + me.id + " 刚刚 post11-" + me.id));
        // After a load-more fails offline, the next one must still bring the second page, which
        // holds post1, the oldest post.
        offline(layout::autoLoadmore, () -> !shows(layout, "正在加载..."));
        layout.autoLoadmore();
        until(() -> list.getAdapter().getItemCount() > 10);
        assertTrue(rows(list).contains("post1-" + me.id));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPostsLikeAndPictures() throws IOException {
        Steps.User me = loginAsNewUser();
        for (int i = 1; i <= 5; i++) {
            Fabu_ActivityTest.publish("一图" + i, Fabu_ActivityTest.picture(run.newFile(i + ".png")));
        }
        // The three-picture post is published last, which puts it first in the feed and makes it
        // the row liked below.
        Fabu_ActivityTest.publish("三图" + me.id, Fabu_ActivityTest.picture(run.newFile("a.png")),
                Fabu_ActivityTest.picture(run.newFile("b.png")), Fabu_ActivityTest.picture(run.newFile("c.png")));
        Fragment feed = newsPage(2);
        RecyclerView list = feed.getView().findViewById(R.id.zixun_recycler_view);
        until(() -> list.getChildCount() > 0);
        like(list.getChildAt(0));
        View three = refreshed(feed, "三图" + me.id);
        // Waits until the third picture has a drawable, so the row holds all three images before
        // its views are reused.
        until(() -> ((ImageView) three.findViewById(R.id.dongtai_ima3)).getDrawable() != null);
        // scrolling down reuses the rows of the liked three-picture post for the one-picture posts below it
        for (int i = 1; i <= 5; i++) {
            list.scrollToPosition(i);
            // Idling the main looper lets the scroll lay out and bind the row at position i before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("点赞", label(row));
            // A one-picture post must leave the second and third image views empty, even in a
            // reused row.
            assertNull(((ImageView) row.findViewById(R.id.dongtai_ima2)).getDrawable());
            assertNull(((ImageView) row.findViewById(R.id.dongtai_ima3)).getDrawable());
        }
    }

    /** Taps the row's like button and waits until the server has it. */
    private static void like(View row) {
        // The request count taken before the tap makes the wait end only after a new zan_posts
        // request was made.
        int sent = Steps.requests("zan_posts");
        row.findViewById(R.id.zixun_dongtai_dianzan).performClick();
        until(() -> Steps.requests("zan_posts") > sent);
    }

    /** Pulls the feed down and returns the reloaded row with the text. */
    private static View refreshed(Fragment feed, String text) {
        RecyclerView list = feed.getView().findViewById(R.id.zixun_recycler_view);
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((SmartRefreshLayout) feed.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        View[] row = new View[1];
        // The loop scans children only once the adapter differs from the one held before the
        // refresh, so rows from the stale list are never returned. When several rows contain the
        // text, the last one wins.
        until(() -> {
            for (int i = 0; list.getAdapter() != before && i < list.getChildCount(); i++) {
                row[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String label(View row) {
        // text_zan holds the like label, which the tests expect to read 点赞 or 已赞.
        return texts(row.findViewById(R.id.text_zan));
    }
}
