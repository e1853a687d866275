/*
 * Robolectric tests for changing the logged-in user's phone from the settings screen. The helper
 * change opens the screen from Setting_Activity, fills the code form with the given phone and
 * password, and submits it. Each test first logs in a fresh user, so shared preferences hold that
 * user's id and token. One test checks the success toast, then logs in with the new phone and the
 * old password and expects the same user id. The other test replaces the stored token and expects
 * the app to drop the login and open the login screen in a cleared task.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.fillCodeForm;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.newPhone;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Setting_Activity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeMobileActivityTest {

    /** Opens the screen from the settings, asks a code for the phone and submits the form. */
    private static ChangeMobileActivity change(String phone, String password) {
        // The settings button is the only way in here; follow is then expected to return the
        // ChangeMobileActivity that this click started.
        start(Setting_Activity.class).findViewById(R.id.change_mobile).performClick();
        ChangeMobileActivity change = follow(ChangeMobileActivity.class);
        // The code purpose "resetpwd" is the same value the password reset test passes to
        // fillCodeForm.
        fillCodeForm(change, phone, "resetpwd", password);
        change.findViewById(R.id.register_regiser).performClick();
        return change;
    }

    @Test
    public void changesThePhoneOfTheLoggedInUser() {
        Steps.User user = loginAsNewUser();
        String phone = newPhone();
        ChangeMobileActivity change = change(phone, user.password);
        // The screen finishing is the sign that the server accepted the change, so the toast is
        // checked only after that.
        until(change::isFinishing);
        assertEquals("手机号已更换", ShadowToast.getTextOfLatestToast());

        TCLoginActivity login = start(TCLoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_yazheng, user.password);
        login.findViewById(R.id.login_login).performClick();
        next(CHMainActivity.class);
        // The stored id must equal the id from the first login, which shows that the new phone
        // reaches the same account and not a new one.
        assertEquals(user.id, SPUtil.getSharedStringData("userid", ""));
    }

    @Test
    public void aTokenTheServerDoesNotKnowSendsTheUserToTheLogin() {
        loginAsNewUser();
        // A token the server never issued, so the submit is refused because of the token and not
        // because of the form.
        SPUtil.setSharedStringData("token", "stale-token");
        change(newPhone(), "secret12");
        Intent intent = next(TCLoginActivity.class);
        // Masking with both flags checks that the login screen replaces the whole task, whatever
        // other flags the intent also carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertFalse(SPUtil.getSharedBooleanData("islogin", false));
        assertEquals("", SPUtil.getSharedStringData("userid", ""));
        assertEquals("", SPUtil.getSharedStringData("token", ""));
    }
}
