/*
 * Exercises the comment list screen. It covers sending comments through the comment dialog, paging
 * the list ten at a time with load-more, refusing an empty comment, and recovering from loads that
 * fail offline. Comments are sent either through the dialog or straight to the backend with get.
 * The tests treat a new adapter object on the list as the sign that a load has finished.
 */
package com.tencent.qcloud.matchvideo.zixun;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.get;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.requests;
import static com.tencent.qcloud.matchvideo.Steps.shows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.userinfo.activity.Fabu_ActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class Zixun_ActivityTest {

    @Test
    public void sentCommentsShowAfterTheRefreshTenAPage() {
        Steps.User me = loginAsNewUser();
        Fabu_ActivityTest.publish("请评论");
        Message_ActivityTest.openMyLatestPost().findViewById(R.id.message_pinglun).performClick();
        Zixun_Activity comments = follow(Zixun_Activity.class);
        RecyclerView list = comments.findViewById(R.id.zixun_recycler_view);
        // the first load is answered before commenting, so each refresh below is the only one under way
        until(() -> list.getAdapter() != null);
        // Eleven comments are sent one at a time. After each one the list reloads and the newest
        // comment must be in the first row.
        for (int i = 1; i <= 11; i++) {
            RecyclerView.Adapter<?> before = list.getAdapter();
            comment(comments, "评论" + i);
            // A different adapter object marks a finished reload. Waiting on children alone could
            // pass on the old list.
            until(() -> list.getAdapter() != before && list.getChildCount() > 0);
            assertEquals("评论" + i, texts(list.getChildAt(0).findViewById(R.id.pinglun_content)));
        }
        // Eleven comments fill the first page to its limit of ten, so the oldest is only reachable
        // by paging.
        assertEquals(10, list.getAdapter().getItemCount());
        // The commenter's name is shown as 用户 followed by the user's id.
        assertEquals("用户" + me.id, texts(list.getChildAt(0).findViewById(R.id.pinglun_name)));
        assertTrue(texts(list.getChildAt(0).findViewById(R.id.pinglun_time)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        SmartRefreshLayout more = comments.findViewById(R.id.refreshLayout);
        // The first load-more adds the eleventh comment. A second one finds nothing left and must
        // toast 最后一条.
        more.autoLoadmore();
        until(() -> list.getAdapter().getItemCount() == 11);
        more.autoLoadmore();
        until(() -> "最后一条".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        loginAsNewUser();
        Zixun_Activity comments = start(Zixun_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Zixun_Activity.class).putExtra("id", "0"));
        // Counting create_comment requests before sending lets the test prove that the empty
        // comment sent none.
        int sent = requests("create_comment");
        comment(comments, "");
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        // The dialog must still be showing after the refusal, so the user can type the comment.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sent, requests("create_comment"));
    }

    @Test
    public void failedLoadsStopTheirSpinnersAndThePagesFailedAreAskedAgain() {
        Steps.User me = loginAsNewUser();
        get("http://api.example/api/user/create_dynamic?token=" + me.token + "&content=comment-me");
        // The post is created through the API, and its id is read from the first entry in the data
        // array of the user's own post list.
        String post = JsonParser.parseString(get("http://api.example/api/user/get_my_dynamic?token=" + me.token))
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // Eleven comments, one more than a page of ten, so paging has a second page to fetch.
        for (int i = 1; i <= 11; i++) {
            get("http://api.example/api/user/create_comment?token=" + me.token + "&post_id=" + post + "&content=c" + i);
        }
        Zixun_Activity[] comments = new Zixun_Activity[1];
        // The screen starts inside offline. The condition passes once the refresh header stops
        // showing 正在刷新..., so the failed first load must end its spinner.
        offline(() -> comments[0] = start(Zixun_Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                Zixun_Activity.class).putExtra("id", post)), () -> !shows(comments[0].findViewById(R.id.refreshLayout), "正在刷新..."));
        RecyclerView list = comments[0].findViewById(R.id.zixun_recycler_view);
        SmartRefreshLayout layout = comments[0].findViewById(R.id.refreshLayout);
        // Back online, load-more must fetch the first page that the failed refresh missed, giving
        // ten rows.
        layout.autoLoadmore();
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // A load-more that fails offline must also stop its 正在加载... spinner. The next one must
        // still bring page two, 10 + 1 = 11, so the failed page is asked for again and not
        // skipped.
        offline(layout::autoLoadmore, () -> !shows(layout, "正在加载..."));
        layout.autoLoadmore();
        until(() -> list.getAdapter().getItemCount() == 11);
    }

    /** Opens the comment box, writes the text and taps send. */
    private static void comment(Zixun_Activity comments, String text) {
        // Toasts are cleared first, so a toast left from an earlier step cannot satisfy a check
        // made after sending.
        ShadowToast.reset();
        comments.findViewById(R.id.pinglun_pinglun).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.dialog_comment_content)).setText(text);
        box.findViewById(R.id.dialog_comment_send).performClick();
    }
}
