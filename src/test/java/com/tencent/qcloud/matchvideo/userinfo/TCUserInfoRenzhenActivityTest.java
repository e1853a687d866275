/*
 * Robolectric tests for the real-name screen that the profile tab opens: each test logs in as a
 * new user, fills the form, attaches ID photos, submits, and then reads back what the server
 * stored through Steps.userinfo. pick plays the device's part in two rounds: first it answers the
 * camera or gallery request with a PNG written by photo, then it answers the crop request the
 * screen starts next by writing the cropped PNG at the output URI the screen chose. The second
 * test submits with no photos, then with the front only, and expects a failure toast and a null
 * realname each time.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.pickAddress;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static com.tencent.qcloud.matchvideo.Steps.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TCUserInfoRenzhenActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it after. newFile throws if the name
     * already exists, so each test can make at most one gallery pick through pick.
     */
    @Rule
    public TemporaryFolder run = new TemporaryFolder();

    @Test
    public void sendsTheNameAndBothIdPhotosForReview() throws IOException {
        Steps.User me = loginAsNewUser();
        TCUserInfoRenzhenActivity screen = open();
        type(screen, R.id.renzheng_name, "张三");
        type(screen, R.id.renzheng_phone, me.phone);
        type(screen, R.id.renzheng_details, "城东");
        // The area value "北京市北京市东城区" asserted below is what this address step is expected to
        // yield.
        pickAddress(screen, R.id.renzheng_address);
        // The front side comes from the gallery and the back side from the camera, so both
        // branches of pick run.
        pick(screen, R.id.renzheng_zheng, R.id.pic_lib);
        pick(screen, R.id.renzheng_fan, R.id.chos_camera);
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject sent = userinfo(me).getAsJsonObject("realname");
        assertEquals("张三", sent.get("member_name").getAsString());
        assertEquals("北京市北京市东城区", sent.get("area").getAsString());
        assertEquals("城东", sent.get("area_description").getAsString());
        // Only the suffix is checked, since the stored name of the upload is not fixed by this
        // test.
        assertTrue(sent.get("member_positive").getAsString().endsWith(".png"));
        assertTrue(sent.get("member_reverse").getAsString().endsWith(".png"));
    }

    @Test
    public void withoutBothPhotosTheServerRefuses() throws IOException {
        Steps.User me = loginAsNewUser();
        TCUserInfoRenzhenActivity screen = open();
        type(screen, R.id.renzheng_name, "张三");
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        until(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast keeps the next wait from passing on the first failure toast.
        ShadowToast.reset();
        pick(screen, R.id.renzheng_zheng, R.id.pic_lib);
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        until(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // After both refused submits the server still holds no realname object for the user.
        assertTrue(userinfo(me).get("realname").isJsonNull());
    }

    /** The 实名认证 entry of the profile tab, with the photo permissions granted as a user would. */
    private static TCUserInfoRenzhenActivity open() {
        // Granting before the click lets the screen find the permissions already held when it
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Steps.profileTab().findViewById(R.id.lcv_ui_shiming).performClick();
        return follow(TCUserInfoRenzhenActivity.class);
    }

    /** Takes a photo of one side from the camera or the gallery and crops it; the run is the device. */
    private void pick(Activity screen, int side, int source) throws IOException {
        screen.findViewById(side).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The request the screen just started for its photo source; it is read before any result
        // is delivered.
        ShadowActivity.IntentForResult device = shadowOf(screen).getNextStartedActivityForResult();
        Intent answer = new Intent();
        // For the camera, the screen names the output file itself, so the image goes there and the
        // answer intent stays empty. For the gallery, a new file in run is written and its URI
        // becomes the answer's data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(device.intent.getAction())) {
            photo(device.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else {
            answer.setData(Uri.fromFile(photo(Uri.fromFile(run.newFile("picked.png")))));
        }
        shadowOf(screen).receiveResult(device.intent, Activity.RESULT_OK, answer);
        // Delivering the source result makes the screen start a crop request, which must be the
        // next started activity.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop output is written before the result is delivered, so the screen finds a real
        // 8x6 image when it reads the cropped file.
        photo(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * Works only for file URIs, since getPath is used as a local path; any existing file is
     * overwritten.
     */
    private static File photo(Uri at) throws IOException {
        File file = new File(at.getPath());
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
