/*
 * Robolectric test for the forgotten-password flow. From the login screen it opens the reset
 * screen, fills the code form with the user's phone, the "resetpwd" purpose and a new password,
 * and submits. After the reset screen finishes, the same login screen that opened it is used
 * again: the old password must give the error toast and the new password must reach
 * CHMainActivity.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.fillCodeForm;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Test
    public void resetsThePasswordSoOnlyTheNewOneLogsIn() {
        Steps.User user = loginAsNewUser();
        TCLoginActivity login = start(TCLoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity reset = follow(ForgetPasswordActivity.class);
        fillCodeForm(reset, user.phone, "resetpwd", "newpass99");
        reset.findViewById(R.id.register_regiser).performClick();
        until(reset::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        // The login screen stays open behind the finished reset screen, so it is used again, and
        // only its password field is typed.
        type(login, R.id.login_yazheng, user.password);
        login.findViewById(R.id.login_login).performClick();
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_yazheng, "newpass99");
        login.findViewById(R.id.login_login).performClick();
        // Reaching the main screen is the proof that only the new password now logs in.
        next(CHMainActivity.class);
    }
}
