/*
 * Tests the screens for a single post. The native article view must show the post's text, a
 * timestamp and one picture per attached image, and both it and the web-page view must pass the
 * post id on to the comments screen. The comment tests also use openMyLatestPost, which reaches
 * the newest post through the profile tab's list of the user's posts.
 */
package com.tencent.qcloud.matchvideo.zixun;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.userinfo.activity.Fabu_ActivityTest;
import com.tencent.qcloud.matchvideo.userinfo.activity.Tiezi_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Message_ActivityTest {

    /**
     * Gives each test its own folder for picture files, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder run = new TemporaryFolder();

    @Test
    public void anArticleShowsItsTextTimeAndPicturesAndOpensItsComments() throws IOException {
        loginAsNewUser();
        Fabu_ActivityTest.publish("图文帖子", Fabu_ActivityTest.picture(run.newFile("a.png")),
                Fabu_ActivityTest.picture(run.newFile("b.png")));
        Message_Activity article = openMyLatestPost();
        until(() -> "图文帖子".equals(text(article, R.id.message_content)));
        // The view named message_name holds the time, checked only by its shape: a four-digit
        // year, then the date and hours:minutes.
        assertTrue(text(article, R.id.message_name).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        RecyclerView pictures = article.findViewById(R.id.message_recycler);
        // Two pictures were attached, so the picture adapter must report two items.
        assertEquals(2, pictures.getAdapter().getItemCount());

        article.findViewById(R.id.message_pinglun).performClick();
        // next gives the intent that the comment button started, and its id extra must equal the
        // one this article was opened with.
        assertEquals(article.getIntent().getStringExtra("id"), next(Zixun_Activity.class).getStringExtra("id"));
    }

    @Test
    public void anArticleTheServerDoesNotHaveSaysSo() {
        // The id "0" with flag "2" names a post the server has no data for, so the screen must
        // toast 暂无数据.
        start(Message_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Message_Activity.class)
                .putExtra("id", "0").putExtra("flag", "2"));
        until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theWebPagesCommentButtonOpensTheCommentsOfItsPost() {
        Message_web_Activity page = start(Message_web_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                Message_web_Activity.class).putExtra("id", "1").putExtra("flag", "1"));
        page.findViewById(R.id.message_pinglun).performClick();
        // The web page was opened with id "1", and its comment button must pass that same id on.
        assertEquals("1", next(Zixun_Activity.class).getStringExtra("id"));
    }

    /** My newest post, opened from my posts in the profile tab. */
    static Message_Activity openMyLatestPost() {
        profileTab().findViewById(R.id.posts_num).performClick();
        RecyclerView mine = follow(Tiezi_Activity.class).findViewById(R.id.zixun_recycler_view);
        // Row 0 is taken as the newest post, so callers must publish just before calling this.
        until(() -> mine.getChildCount() > 0);
        mine.getChildAt(0).performClick();
        return follow(Message_Activity.class);
    }
}
