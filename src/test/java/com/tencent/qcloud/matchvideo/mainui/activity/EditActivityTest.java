/*
 * Robolectric tests for the profile editing screen: editing each field through its dialog, picking
 * an avatar, saving, leaving with or without changes, and logging out. The helpers dialog, message
 * and answer all act on the dialog shown last, so every field click must be answered or confirmed
 * before the next field is clicked. openLoaded logs in a fresh user and holds until the nickname
 * shows the default built from the user id, which means the profile from the server is on screen.
 * The main test also returns to the profile tab and reopens the screen, to check that the saved
 * values come back from the server.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.newPhone;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.tapText;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.UserFragment;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Depth-first search that tests the root first and then each child in order, returning the
     * first view the predicate accepts, or null when none does. A root that is not a ViewGroup is
     * tested on its own, because the loop condition fails at once.
     */
    private static View find(View root, Predicate<View> what) {
        if (what.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The field dialogs are cast to the AndroidX AlertDialog, while the birthday and hometown
     * pickers are platform dialogs and are reached through ShadowAlertDialog instead.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Text of the last dialog's message view, used to check confirmation prompts.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the input dialog a field opened and confirms it. */
    private static void answer(String text) {
        ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        // Confirming can leave the dialog open when the input is refused, as the email test shows,
        // so a caller can answer again.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditActivity openLoaded() {
        Steps.User user = loginAsNewUser();
        EditActivity edit = start(EditActivity.class);
        // For a fresh user the nickname is a fixed prefix plus the id; once it shows, the loaded
        // profile is drawn and later edits are not overwritten by the load.
        until(() -> text(edit, R.id.nickname).equals("用户" + user.id));
        return edit;
    }

    @Test
    public void editsEveryFieldWithANewAvatarAndTheProfileTabShowsThem() throws Exception {
        // The storage permission is granted up front so that the avatar click can go straight to
        // the pick intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Steps.User user = loginAsNewUser();
        ActivityController<CHMainActivity> main = Robolectric.buildActivity(CHMainActivity.class).setup();
        // The test waits for the bucket name that the main screen stores in preferences, before
        // anything is uploaded.
        until(() -> !SPUtil.getSharedStringData("cosBucket", "").isEmpty());
        View tab = tab(main.get(), R.id.btn_user, UserFragment.class);
        tab.findViewById(R.id.personheader_edit).performClick();
        // The main screen is paused and stopped, as Android does when another screen covers it, so
        // that restarting it later runs its return path.
        main.pause().stop();
        EditActivity edit = follow(EditActivity.class);
        until(() -> text(edit, R.id.nickname).equals("用户" + user.id));
        assertEquals(user.phone, text(edit, R.id.phone));

        edit.findViewById(R.id.nickname).performClick();
        answer("小明");
        edit.findViewById(R.id.bio).performClick();
        answer("爱跳舞");
        edit.findViewById(R.id.email).performClick();
        answer("ming@mail.example");
        String phone = newPhone();
        edit.findViewById(R.id.phone).performClick();
        answer(phone);
        edit.findViewById(R.id.recommendNo).performClick();
        answer("10001");
        edit.findViewById(R.id.gender).performClick();
        // Picks position 1 of the gender list, which the checks below read back as the gender text
        // and the female icon; the positive button then applies it.
        dialog().getListView().performItemClick(null, 1, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.birthday).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.hometown).performClick();
        // The hometown picker is confirmed with its default choice, and that choice's text is
        // expected in the check below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gender, birthday and hometown are joined into one string, so a single until covers the
        // results of all three dialogs.
        until(() -> (text(edit, R.id.gender) + " " + text(edit, R.id.birthday) + " " + text(edit, R.id.hometown))
                .equals("女 1995-05-20 北京市北京市"));

        // the gallery hands back a picture the run provides
        File picture = new File(edit.getCacheDir(), "picked.png");
        // An 8x8 RGB PNG written to the cache dir; its bytes are compared with the uploaded file
        // at the end.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        edit.findViewById(R.id.header_img).performClick();
        // The avatar click must start a pick activity for a result; the test answers it with the
        // file's URI, as a gallery would.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the screen shows the uploaded picture, fetching it from the storage
        until(() -> backend("log").matches("(?s).*GET [^ ]*\\.cos\\.[^ ]*/cover/" + user.id + "_.*"));

        tapText(edit, "保存");
        until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = SPUtil.getSharedStringData("headpic");
        // The stored avatar must be an https cos URL under cover/ named by the user id, an
        // underscore, digits and .png; the message argument shows the real value if it does not
        // match.
        assertTrue(avatar, avatar.matches("https://[^/]+\\.cos\\.[^/]+/cover/" + user.id + "_\\d+\\.png"));
        // Downloading the URL and comparing bytes checks that the picked file was stored
        // unchanged.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        tapText(edit, "返回");
        // With the changes saved, going back finishes the screen at once, without the
        // unsaved-changes prompt tested later.
        assertTrue(edit.isFinishing());

        // Restarting the main screen brings back the profile tab, which must now show the new
        // nickname, bio and female icon.
        main.restart().resume();
        until(() -> ((TextView) tab.findViewById(R.id.personheader_name)).getText().toString().equals("小明"));
        assertEquals("爱跳舞", ((TextView) tab.findViewById(R.id.personheader_sortmsg)).getText().toString());
        assertEquals(R.mipmap.icon_femalenv,
                shadowOf(((ImageView) tab.findViewById(R.id.personheader_sex)).getDrawable()).getCreatedFromResId());
        EditActivity again = start(EditActivity.class);
        until(() -> text(again, R.id.nickname).equals("小明"));
        // A fresh edit screen must load every saved value from the server, including the new phone
        // and the referrer number.
        assertEquals("ming@mail.example " + phone + " 10001 1995-05-20 北京市北京市", text(again, R.id.email) + " "
                + text(again, R.id.phone) + " " + text(again, R.id.recommendNo) + " " + text(again, R.id.birthday)
                + " " + text(again, R.id.hometown));
    }

    @Test
    public void takesOnlyAnEmailThatLooksLikeAnAddress() {
        EditActivity edit = openLoaded();
        edit.findViewById(R.id.email).performClick();
        // This value has no dot after the @ part and is refused: a toast shows, the dialog stays
        // open and the field keeps its empty value.
        answer("ming@mail");
        assertEquals("输入的邮箱不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertEquals("", text(edit, R.id.email));
        answer("ming.li@mail.example");
        // A well-formed value closes the dialog and is put in the field.
        assertFalse(dialog().isShowing());
        assertEquals("ming.li@mail.example", text(edit, R.id.email));
    }

    @Test
    public void savesOnlyAFullProfileWithAKnownReferrer() {
        EditActivity edit = openLoaded();
        // Save checks the fields in order and reports only the first empty one: the bio comes
        // before the birthday, so filling the bio moves the toast on to the birthday.
        tapText(edit, "保存");
        assertEquals("个人简介不能为空...", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.bio).performClick();
        answer("爱唱歌");
        tapText(edit, "保存");
        assertEquals("生日不能为空...", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.birthday).performClick();
        // Confirming the date picker without changing it still sets a birthday.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.email).performClick();
        answer("ming@mail.example");
        edit.findViewById(R.id.hometown).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.recommendNo).performClick();
        // With every other field now filled, saving gets past the local checks, and the server
        // refuses this referrer number with its own toast.
        answer("99999");
        // The hometown text arrives later, so save is tapped only once it shows.
        until(() -> !text(edit, R.id.hometown).isEmpty());
        tapText(edit, "保存");
        until(() -> "推荐人编号不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        EditActivity untouched = openLoaded();
        // Without changes, back finishes the screen with no prompt.
        untouched.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(untouched.isFinishing());

        EditActivity edit = start(EditActivity.class);
        until(() -> !text(edit, R.id.nickname).isEmpty());
        edit.findViewById(R.id.bio).performClick();
        answer("新简介");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("资料已经修改确定不保存吗?", message());
        // The negative button keeps the user on the screen; on the second try the positive button
        // drops the change and finishes.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> !dialog().isShowing());
        assertFalse(edit.isFinishing());
        tapText(edit, "返回");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(edit::isFinishing);
    }

    @Test
    public void loggingOutClearsTheLoginAndOpensTheLoginScreen() {
        EditActivity edit = openLoaded();
        tapText(edit, "退出登录");
        assertEquals("确定要退出登录吗?", message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = next(TCLoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertFalse(SPUtil.getSharedBooleanData("islogin", false));
        // Joining both values checks in one assert that the user id and the token are both empty.
        assertEquals("", SPUtil.getSharedStringData("userid", "") + SPUtil.getSharedStringData("token", ""));
        // Reading the raw preferences file named "sp" checks that the token key is gone, not just
        // set to an empty string.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("sp", 0).getString("token", null));
    }
}
