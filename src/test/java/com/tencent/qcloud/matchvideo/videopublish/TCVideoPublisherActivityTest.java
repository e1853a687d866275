/*
 * Drives video publishing under Robolectric. A new user logs in and may sign up for a match. The
 * user then taps the main screen's live button, answers the simulated content picker with a small
 * file, and publishes from the publisher screen. The tests cover the picked path and its cover,
 * publishing into a ticked match and finding the video afterwards, the prompt when a match is
 * listed but none is ticked, the three-videos-per-match limit, the empty-title toast and a storage
 * upload refused with HTTP 403. The helpers chain in order: startAsNewUser gives the main screen
 * that choose needs, and choose gives the publisher that pickTheMatch needs.
 */
package com.tencent.qcloud.matchvideo.videopublish;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.shown;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapText;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MatchMsgActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.SingUpMatchActivity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** On a phone's screen: the match list needs the room below the cover and the title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TCVideoPublisherActivityTest {

    @Test
    public void theLiveButtonLeadsToAPickedVideoAndShowsItsCover() {
        TCVideoPublisherActivity publisher = choose(startAsNewUser(0));
        // The path extra must name the file that choose wrote into the cache directory, and the
        // cover path must point to a regular file that exists on disk.
        assertTrue(publisher.getIntent().getStringExtra("path").endsWith("/clip.mp4"));
        assertTrue(new File(publisher.getIntent().getStringExtra("coverpath")).isFile());
        // This waits rather than asserting at once, so a cover that reaches the background
        // ImageView some time after the screen starts still passes.
        until(() -> ((ImageView) publisher.findViewById(R.id.bg_iv)).getDrawable() != null);
    }

    @Test
    public void publishesIntoThePickedMatchAndTheVideoShowsInMyVideosAndInTheMatch() {
        // The user is enrolled in match 1, so the match list should hold exactly one row.
        TCVideoPublisherActivity publisher = choose(startAsNewUser(1));
        AbsListView matches = publisher.findViewById(R.id.match_list);
        until(() -> matches.getChildCount() == 1);
        assertEquals("春季舞蹈大赛", text(matches.getChildAt(0), R.id.match_name));
        // Ticking the row's checkbox must store the match id under postmatchid in shared
        // preferences, as the string "1".
        matches.getChildAt(0).findViewById(R.id.ischecked).performClick();
        assertEquals("1", SPUtil.getSharedStringData("postmatchid", ""));

        type(publisher, R.id.pushtitle, "第一次参赛");
        publisher.findViewById(R.id.btn_publish).performClick();
        // The progress text is looked up through the window's decor view, and only its prefix is
        // compared, so any trailing progress detail is ignored.
        until(() -> text(publisher.getWindow().getDecorView(), R.id.tv_progress).startsWith("正在上传"));
        until(publisher::isFinishing);
        // Once the publisher has finished, its progress bar must stand at 100.
        assertEquals(100, ((ProgressBar) publisher.findViewById(R.id.progressbar)).getProgress());

        // The finished publisher leads to the main screen, whose user tab must then list the new
        // title.
        CHMainActivity main = follow(CHMainActivity.class);
        main.findViewById(R.id.btn_user).performClick();
        until(() -> showsText(main, "第一次参赛"));
        // the match as the home tab's match list opens it
        MatchMsgActivity match = start(MatchMsgActivity.class, new Intent(main, MatchMsgActivity.class)
                .putExtra("id", 1).putExtra("name", "春季舞蹈大赛").putExtra("type", 1));
        // The match screen's videos tab must show the same title, which proves the upload went
        // into match 1.
        match.findViewById(R.id.matchlist_videos).performClick();
        until(() -> showsText(match, "第一次参赛"));
    }

    @Test
    public void asksWhenAMatchIsListedButNonePickedAndBlocksAFourthVideoInIt() {
        // Three videos are published into match 1 first. After each one the test takes the main
        // screen that the finished publisher leads to, so the fourth attempt meets the per-match
        // limit.
        CHMainActivity main = startAsNewUser(1);
        for (int i = 1; i <= 3; i++) {
            TCVideoPublisherActivity publisher = choose(main);
            pickTheMatch(publisher);
            type(publisher, R.id.pushtitle, "参赛视频" + i);
            publisher.findViewById(R.id.btn_publish).performClick();
            until(publisher::isFinishing);
            main = follow(CHMainActivity.class);
        }

        // On the fourth publisher the match is listed but left unticked, so tapping publish must
        // raise the prompt asking whether to post into the match.
        TCVideoPublisherActivity publisher = choose(main);
        AbsListView matches = publisher.findViewById(R.id.match_list);
        until(() -> matches.getChildCount() == 1);
        type(publisher, R.id.pushtitle, "第四个");
        publisher.findViewById(R.id.btn_publish).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(showsText(ask, "您已报名赛事，是否将此视频发布至赛事参赛？"));
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> !ask.isShowing());

        pickTheMatch(publisher);
        publisher.findViewById(R.id.btn_publish).performClick();
        // The limit message arrives in a new dialog, so the wait requires a latest dialog that
        // differs from the earlier prompt and is showing.
        until(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(showsText(ShadowDialog.getLatestDialog(), "每个大赛只能发布3个视频，如想继续发布，请删除原参加大赛视频"));
        // An empty progress text and a screen that has not finished show that nothing was uploaded
        // and the user stays on the publisher.
        assertEquals("", text(publisher.getWindow().getDecorView(), R.id.tv_progress));
        assertFalse(publisher.isFinishing());
    }

    @Test
    public void needsATitleAndReportsAnUploadTheStorageRefuses() {
        TCVideoPublisherActivity publisher = choose(startAsNewUser(0));
        // With an empty title, publishing must only raise the 视频标题不能为空 toast.
        publisher.findViewById(R.id.btn_publish).performClick();
        assertEquals("视频标题不能为空", ShadowToast.getTextOfLatestToast());

        type(publisher, R.id.pushtitle, "没传上去");
        // The operator changed the bucket's key: the server's signatures no longer match it.
        backend("storage_key?secretkey=changed");
        // The finally block restores the normal key even when the wait fails, so later steps and
        // tests do not run against the changed key.
        try {
            publisher.findViewById(R.id.btn_publish).performClick();
            until(() -> text(publisher.getWindow().getDecorView(), R.id.tv_progress).contains("HTTP 403"));
        } finally {
            backend("storage_key");
        }
        // After the refusal the screen stays open, starts no other activity and leaves no dialog
        // showing, so the user can try again.
        assertFalse(publisher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // once the key is back, publishing again goes through
        publisher.findViewById(R.id.btn_publish).performClick();
        // The same screen and title are reused, and the publisher finishing marks success.
        until(publisher::isFinishing);
    }

    /**
     * The main screen after logging in as a new user, who signed up for the match (0: none) and grants the
     * storage permission the main screen asks for.
     */
    private static CHMainActivity startAsNewUser(int match) {
        loginAsNewUser();
        // A match of 0 means no sign-up. Any other value is passed to enroll as the match id.
        if (match != 0) {
            enroll(match);
        }
        // The permission is granted before the main screen starts, so the screen's request for it
        // is already met.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CHMainActivity main = start(CHMainActivity.class);
        // The main screen is returned only once a cosBucket value is stored in shared preferences,
        // which upload steps after this rely on.
        until(() -> !SPUtil.getSharedStringData("cosBucket", "").isEmpty());
        return main;
    }

    /**
     * The live button's dialog, then the video the picker returns: a small file this run provides, whose
     * frame the platform's thumbnailer gives.
     */
    private static TCVideoPublisherActivity choose(CHMainActivity main) {
        // The live button opens a dialog, and its publish_video entry must start a content picker.
        main.findViewById(R.id.btn_live).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_video).performClick();
        // Robolectric records the started intent instead of showing a picker, so the test checks
        // that it asks for video content and then answers it itself.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        try {
            File video = new File(main.getCacheDir(), "clip.mp4");
            // The file holds 150,000 zero bytes. The shadow retriever answers from the metadata
            // registered under its path, not from the bytes.
            Files.write(video.toPath(), new byte[150_000]);
            String path = video.getAbsolutePath();
            // These calls register a 64 by 48 video lasting 1000 ms, with a frame at 500,000
            // microseconds (half of 1,000,000), so a thumbnail request for that time gets a
            // bitmap.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            ShadowMediaMetadataRetriever.addFrame(path, 500_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            // The picked file's URI is handed back to the main screen as a successful picker
            // result, after which the publisher must be the next activity.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        } catch (Exception e) {
            // Any I/O failure becomes an assertion error, so the test fails without needing a
            // throws clause.
            throw new AssertionError(e);
        }
        return follow(TCVideoPublisherActivity.class);
    }

    /**
     * Waits for the single listed match and ticks it. Callers must have enrolled the user in
     * exactly one match.
     */
    private static void pickTheMatch(TCVideoPublisherActivity publisher) {
        AbsListView matches = publisher.findViewById(R.id.match_list);
        until(() -> matches.getChildCount() == 1);
        matches.getChildAt(0).findViewById(R.id.ischecked).performClick();
    }

    /** Signs up for the match on the form its sign-up tab opens. */
    private static void enroll(int match) {
        // The form receives the match id as its matchid extra. Waiting for the match name makes
        // sure the form has filled in before typing starts.
        SingUpMatchActivity form = start(SingUpMatchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingUpMatchActivity.class).putExtra("matchid", match));
        until(() -> !text(form.getWindow().getDecorView(), R.id.match_name).isEmpty());
        type(form, R.id.match_username, "张三");
        type(form, R.id.match_usertext, "重在参与");
        type(form, R.id.match_userphone, "13912345678");
        type(form, R.id.match_userwx, "zhangsan");
        // The address field opens a dialog. Accepting it with the positive button must fill the
        // field, which the next wait checks.
        form.findViewById(R.id.match_useradress).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !text(form.getWindow().getDecorView(), R.id.match_useradress).isEmpty());
        type(form, R.id.match_useradressother, "1号");
        // The form is submitted by tapping the view showing 提交, and the sign-up counts as done
        // once the form finishes.
        tapText(form, "提交");
        until(form::isFinishing);
    }

    /**
     * Both overloads search their window's decor view, so any view in the whole window can match.
     */
    private static boolean showsText(Activity screen, String text) {
        return showsText(screen.getWindow().getDecorView(), text);
    }

    private static boolean showsText(Dialog dialog, String text) {
        return showsText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Collects the views whose text contains the string, as findViewsWithText matches it, and
     * counts one only if isShown is true, so views that are hidden or sit under hidden parents do
     * not match.
     */
    private static boolean showsText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }
}
