/*
 * Robolectric tests for the post-publishing screen that the profile tab's fabu icon opens. open,
 * pick, picture and publish are public static, so other test classes can post through the same
 * screen. pick answers the screen's ACTION_GET_CONTENT request with a ClipData of file URIs, as a
 * gallery would. The tests check that the grid shows one add cell after the picked files until
 * nine files fill it, that empty text is refused, and that posts appear newest first in the user's
 * posts and in the feed. Post texts end with the user's id, so contains checks only match this
 * test's posts.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.newsPage;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Fabu_ActivityTest {

    @Rule
    public TemporaryFolder run = new TemporaryFolder();

    @Test
    public void aTextAloneOrWithPicturesAndAVideoShowsInMyPostsAndTheFeed() throws IOException {
        Steps.User me = loginAsNewUser();
        Fabu_Activity post = open();
        type(post, R.id.fabu_content, "只有文字" + me.id);
        post.findViewById(R.id.fabu_button).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        Fabu_Activity withFiles = open();
        type(withFiles, R.id.fabu_content, "带图片" + me.id);
        pick(withFiles, picture("a.png"), picture("b.png"), video("c.mp4"));
        // Three files plus the add cell give four items.
        assertEquals(4, grid(withFiles).getAdapter().getItemCount());
        withFiles.findViewById(R.id.fabu_button).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        profileTab().findViewById(R.id.posts_num).performClick();
        RecyclerView mine = follow(Tiezi_Activity.class).findViewById(R.id.zixun_recycler_view);
        until(() -> rows(mine).contains("只有文字" + me.id));
        String rows = rows(mine);
        // The later post, with pictures, must be listed above the text-only one.
        assertTrue(rows.indexOf("带图片" + me.id) < rows.indexOf("只有文字" + me.id));
        // The feed on the news page at index 2 must show both posts.
        RecyclerView feed = newsPage(2).getView().findViewById(R.id.zixun_recycler_view);
        until(() -> rows(feed).contains("带图片" + me.id) && rows(feed).contains("只有文字" + me.id));
    }

    @Test
    public void anEmptyTextIsNotSentAndNineFilesAtMostAreTaken() throws IOException {
        Steps.User me = loginAsNewUser();
        Fabu_Activity post = open();
        File[] files = new File[6];
        for (int i = 0; i < files.length; i++) {
            files[i] = picture(i + ".png");
        }
        pick(post, files);
        // Six files plus the add cell give seven.
        assertEquals(7, grid(post).getAdapter().getItemCount());
        pick(post, picture("6.png"), picture("7.png"), picture("8.png"), picture("9.png"));
        // Four more would make ten files, but the grid stops at nine. The detail screen later
        // shows nine pictures, so at nine the add cell is gone and only nine files are kept.
        assertEquals(9, grid(post).getAdapter().getItemCount());
        post.findViewById(R.id.fabu_button).performClick();
        // Nine files with no text are refused synchronously with this toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        type(post, R.id.fabu_content, "九张图" + me.id);
        post.findViewById(R.id.fabu_button).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        profileTab().findViewById(R.id.posts_num).performClick();
        RecyclerView mine = follow(Tiezi_Activity.class).findViewById(R.id.zixun_recycler_view);
        // A new user has only this post, so the list settles at one row.
        until(() -> mine.getChildCount() == 1);
        mine.getChildAt(0).performClick();
        RecyclerView pictures = follow(Message_Activity.class).findViewById(R.id.message_recycler);
        // Opening the post shows all nine pictures; the adapter may be null until they load.
        until(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 9);
    }

    /** Publishes a post from the profile tab's publish icon, with the pictures given. */
    public static void publish(String text, File... pictures) {
        Fabu_Activity post = open();
        type(post, R.id.fabu_content, text);
        // With no pictures the gallery round is skipped, since pick needs at least one file.
        if (pictures.length > 0) {
            pick(post, pictures);
        }
        // Resetting here keeps an earlier "发布成功" from satisfying the wait below.
        ShadowToast.reset();
        post.findViewById(R.id.fabu_button).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The publish icon of the profile tab, with storage granted as a user would. */
    public static Fabu_Activity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profileTab().findViewById(R.id.fabu).performClick();
        return follow(Fabu_Activity.class);
    }

    private static RecyclerView grid(Fabu_Activity post) {
        return post.findViewById(R.id.recycler);
    }

    /** Taps the add cell; the gallery (the run) answers with the files. */
    public static void pick(Fabu_Activity post, File... files) {
        RecyclerView grid = grid(post);
        // The last child is the add cell only once every adapter item has a laid-out view, so the
        // test waits for the counts to match.
        until(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.grid_image).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // files[0] starts the ClipData, so an empty array throws here; each further file is added
        // as its own item.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent answer = new Intent();
        answer.setClipData(picked);
        // The answer carries only ClipData, with no data URI, so the screen must read the clip to
        // take the files.
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
    }

    private File picture(String name) throws IOException {
        // Creates the file in this test's folder; the static overload below can write to any given
        // file.
        return picture(run.newFile(name));
    }

    public static File picture(File file) throws IOException {
        // Writes a 4x4 RGB PNG over the file's contents.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private File video(String name) throws IOException {
        File file = run.newFile(name);
        // The file's whole content is these twelve bytes, under the .mp4 name the caller gives.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        return file;
    }
}
