package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.call;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel.DataBean.ListBean;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    /** Taps the first video of the home grid that is in a match and waits until its match has loaded. */
    private static VodPlayerActivity openFromHome(CHMainActivity main) {
        AdapterView<?> grid = main.findViewById(R.id.main_rv_video_list);
        // At least two items are needed so that the fling test has a next video to move to.
        until(() -> grid.getCount() > 1);
        int position = 0;
        // Videos whose match name is empty are skipped; the loop has no bound, so a video with a
        // match name must be among those loaded.
        while (((ListBean) grid.getItemAtPosition(position)).getMatch_info().getName().isEmpty()) {
            position++;
        }
        // The grid position is passed both as the position and as the id.
        grid.performItemClick(null, position, position);
        VodPlayerActivity player = follow(VodPlayerActivity.class);
        until(() -> player.findViewById(R.id.video_match).isShown());
        return player;
    }

    private static VodPlayerActivity openFromHome() {
        loginAsNewUser();
        return openFromHome(start(CHMainActivity.class));
    }

    @Test
    public void playsTheTappedVideoOfTheHomeGridAndFlingsToTheNext() {
        loginAsNewUser();
        CHMainActivity main = start(CHMainActivity.class);
        VodPlayerActivity player = openFromHome(main);
        AdapterView<?> grid = main.findViewById(R.id.main_rv_video_list);
        // The player receives the tapped grid position, so the expected current and next items are
        // read from the grid at that index.
        int position = player.getIntent().getIntExtra("txlive_info_position", -1);
        ListBean first = (ListBean) grid.getItemAtPosition(position);
        ListBean second = (ListBean) grid.getItemAtPosition(position + 1);
        View video = player.findViewById(R.id.video_view);
        // The video view's content description holds the play URL, which lets the test see which
        // video is loaded.
        assertEquals(first.getPlay_url(), video.getContentDescription());
        assertEquals(first.getNickname(), text(player, R.id.pusher_name));
        assertEquals(first.getTitle(), text(player, R.id.video_title));
        assertFalse(player.findViewById(R.id.iv_play).isShown());

        // One tap pauses and shows the play icon, and a second tap resumes and hides it.
        video.performClick();
        assertTrue(player.findViewById(R.id.iv_play).isShown());
        video.performClick();
        assertFalse(player.findViewById(R.id.iv_play).isShown());

        // A drag at fixed x from y 900 up to 300 over 40 ms makes the fling that must move the
        // player to position + 1.
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 600, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(second.getPlay_url(), video.getContentDescription());
        assertEquals(second.getNickname(), text(player, R.id.pusher_name));
    }

    @Test
    public void aLikeIsCountedByTheServer() {
        VodPlayerActivity player = openFromHome();
        // Everything but digits is stripped from the label, so only its count is left to parse.
        int likes = Integer.parseInt(text(player, R.id.player_like).replaceAll("\\D", ""));
        player.findViewById(R.id.player_like).performClick();
        until(() -> text(player, R.id.player_like).equals("已赞 " + (likes + 1)));

        // Starting the player again with the same intent reloads from the server, so a count kept
        // only in the old view would not pass.
        VodPlayerActivity again = start(VodPlayerActivity.class, player.getIntent());
        until(() -> text(again, R.id.player_like).equals("已赞 " + (likes + 1)));
    }

    @Test
    public void aCommentIsKeptByTheServerAndShown() {
        VodPlayerActivity player = openFromHome();
        player.findViewById(R.id.player_comment).performClick();
        // nanoTime makes the text unique, so the first row of the reloaded list can only match
        // this test's comment.
        String comment = "好看 " + System.nanoTime();
        type(player, R.id.comment_input, comment);
        player.findViewById(R.id.comment_send).performClick();
        // The input clearing itself marks the send as done.
        until(() -> text(player, R.id.comment_input).isEmpty());

        VodPlayerActivity again = start(VodPlayerActivity.class, player.getIntent());
        again.findViewById(R.id.player_comment).performClick();
        ListView list = again.findViewById(R.id.comment_list);
        until(() -> list.getCount() > 0);
        // The row is built from the adapter directly, so it does not depend on the list having
        // laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(comment, ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
        // The comment's author name must match the nickname stored at login.
        assertEquals(SPUtil.getSharedStringData("nickname"), ((TextView) row.findViewById(R.id.comment_name)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        VodPlayerActivity player = openFromHome();
        player.findViewById(R.id.player_comment).performClick();
        // Input made only of spaces must count as empty.
        type(player, R.id.comment_input, "   ");
        player.findViewById(R.id.comment_send).performClick();
        until(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportOpensTheReportForm() {
        VodPlayerActivity player = openFromHome();
        player.findViewById(R.id.player_report).performClick();
        ReportMessageActivity report = follow(ReportMessageActivity.class);
        type(report, R.id.content, "内容不当");
        report.findViewById(R.id.sumbit).performClick();
        assertEquals("举报成功，等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void deletingOnesOwnVideoRemovesItFromMyVideos() {
        Steps.User me = loginAsNewUser();
        // The user publishes a video with the call the publisher screen makes.
        assertTrue(IsSuccessJson.SuccessJson(call(c -> HttpClien.PostVideo(me.id, "0", "我的视频", "",
                "", "http://matchvideo-server.example/static/mine.mp4", c))));
        // profileTab returns the main activity on its profile tab, whose my_video list should hold
        // only the video just posted.
        CHMainActivity main = profileTab();
        AdapterView<?> mine = main.findViewById(R.id.my_video);
        until(() -> mine.getCount() == 1);
        mine.performItemClick(null, 0, 0);
        // The started intent is captured and then used to start the player, so that the main
        // activity can later be given a result for that same request.
        Intent request = next(VodPlayerActivity.class);
        VodPlayerActivity player = start(VodPlayerActivity.class, request);
        player.findViewById(R.id.player_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(player::isFinishing);
        // 201 is the result code the player must set after a successful delete.
        assertEquals(201, shadowOf(player).getResultCode());

        // The result is handed to the main activity by hand through receiveResult, and the
        // activity must then reload the list and show its empty view.
        shadowOf(main).receiveResult(request, 201, shadowOf(player).getResultIntent());
        until(() -> mine.getCount() == 0);
        assertTrue(((View) mine.getParent()).findViewById(R.id.tv_listview_empty).isShown());
    }

    @Test
    public void someoneElsesVideoCannotBeDeleted() throws Exception {
        VodPlayerActivity player = openFromHome();
        assertFalse(player.findViewById(R.id.player_delete).isShown());
        // The file_id extra is a string holding the numeric video id.
        int videoid = Integer.parseInt(player.getIntent().getStringExtra("file_id"));
        // The delete request goes straight to the server with the logged-in user's id, past the
        // hidden button.
        String refused = call(c -> HttpClien.deleteMyVideo(SPUtil.getSharedStringData("userid"), videoid, c));
        assertEquals("只能删除自己的视频", new JSONObject(refused).getString("msg"));
        // The video is still there.
        VodPlayerActivity again = start(VodPlayerActivity.class, player.getIntent());
        // The player still reaches its loaded match state, which shows the video was not removed.
        until(() -> again.findViewById(R.id.video_match).isShown());
    }
}
