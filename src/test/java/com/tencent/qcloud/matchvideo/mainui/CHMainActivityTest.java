/*
 * Checks the main screen: the storage-permission request that loads the upload settings, switching
 * between the bottom tabs, the publish dialog behind the live button, and the two-press rule for
 * leaving. Tabs are told apart by which of their views is shown, and each tap is followed by an
 * until wait because the views change only after the main looper runs. The leaving test swaps in a
 * SecurityManager for the length of one key press and restores it in a finally block.
 */
package com.tencent.qcloud.matchvideo.mainui;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.shown;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class CHMainActivityTest {

    @Test
    public void storesTheUploadSettingsSwitchesTabsAndTheLiveButtonOffersPublishing() {
        loginAsNewUser();
        CHMainActivity main = start(CHMainActivity.class);
        // A first start asks for the storage permission; granting it there loads the settings.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The grant goes to the application shadow first, so any permission check the activity
        // makes while handling the result sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The settings arrive from the server after the grant, so the test waits for the region
        // before reading the other keys.
        until(() -> !SPUtil.getSharedStringData("uploadRegion", "").isEmpty());
        assertEquals("ap-guangzhou-2", SPUtil.getSharedStringData("uploadRegion", ""));
        assertEquals("matchvideo-1250000001", SPUtil.getSharedStringData("cosBucket", ""));
        assertEquals("1250000001", SPUtil.getSharedStringData("cosAppId", ""));
        assertTrue(SPUtil.getSharedStringData("cosTmpSecretId", "").startsWith("AKID"));
        assertFalse(SPUtil.getSharedStringData("cosTmpSecretKey", "").isEmpty());

        assertNotNull(shown(main, R.id.home_title1));
        main.findViewById(R.id.btn_follow).performClick();
        until(() -> shown(main, R.id.home_title1) == null);
        // A freshly made user follows nobody, so the follow tab can only show its empty-list text.
        assertEquals("还没有关注的人发布视频", ((TextView) shown(main, R.id.tv_listview_empty)).getText().toString());
        main.findViewById(R.id.btn_message).performClick();
        until(() -> shown(main, R.id.system_message) != null);
        main.findViewById(R.id.btn_user).performClick();
        until(() -> shown(main, R.id.most_video) != null);
        // Each tab switch must hide the previous tab's view: system_message goes away when the
        // user tab opens.
        assertNull(shown(main, R.id.system_message));
        main.findViewById(R.id.btn_home).performClick();
        until(() -> shown(main, R.id.home_title1) != null);
        assertNull(shown(main, R.id.most_video));

        main.findViewById(R.id.btn_live).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog publisher = ShadowDialog.getLatestDialog();
        assertEquals("发布视频", ((TextView) publisher.findViewById(R.id.publish_video)).getText().toString());
        // Cancelling must close the dialog and leave the home tab as it was.
        publisher.findViewById(R.id.publish_cancel).performClick();
        until(() -> !publisher.isShowing());
        assertNotNull(shown(main, R.id.home_title1));
    }

    @Test
    public void afterARotationTheTabsStillSwitchAndTheHomeTabsShowOnce() {
        loginAsNewUser();
        // recreate() rebuilds the activity the way a rotation does, so the tabs are checked on the
        // second instance.
        CHMainActivity main = Robolectric.buildActivity(CHMainActivity.class).setup().recreate().get();
        main.findViewById(R.id.btn_user).performClick();
        until(() -> shown(main, R.id.most_video) != null);
        main.findViewById(R.id.btn_home).performClick();
        until(() -> shown(main, R.id.home_title2) != null);
        main.findViewById(R.id.home_title2).performClick();
        until(() -> shown(main, R.id.banner) == null);
        ViewGroup homeTabs = shown(main, R.id.homefg_parent);
        // Exactly one child of homefg_parent may be visible; a count of 2 would mean the
        // recreation left a second set of home tabs behind.
        assertEquals(1, IntStream.range(0, homeTabs.getChildCount()).filter(i -> homeTabs.getChildAt(i).isShown()).count());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        loginAsNewUser();
        CHMainActivity main = start(CHMainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Toast counts are taken relative to this start, since earlier toasts in the process stay
        // counted.
        int toasts = ShadowToast.shownToastCount();
        main.dispatchKeyEvent(back);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The rule reads the wall clock: a press more than 2 s later only warns again.
        Thread.sleep(2100);
        main.dispatchKeyEvent(back);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // A press within 2 s ends the process: its exit is caught here instead.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Recording the code and throwing stops System.exit from ending the test run;
                // status keeps -1 unless exit was called.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(null);
        }
        // The exit threw, so anything after it in the handler never ran; isFinishing being true
        // shows that finish was called before the exit.
        assertTrue(main.isFinishing());
        // The leaving press shows no toast, so the count stays at two.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }
}
