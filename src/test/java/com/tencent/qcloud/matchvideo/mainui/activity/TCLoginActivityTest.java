package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.TCSplashActivity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TCLoginActivityTest {

    @Test
    public void logsInStoresTheUserAndTheNextStartSkipsTheLogin() {
        Steps.User user = loginAsNewUser();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored user JSON must contain the token that was saved separately, which ties the
        // two preference entries to the same login.
        assertTrue(SPUtil.getSharedStringData("userinfojson", "").contains(SPUtil.getSharedStringData("token", "")));
        // The token is expected to be exactly 32 characters long.
        assertEquals(32, SPUtil.getSharedStringData("token", "").length());
        assertEquals("用户" + user.id, SPUtil.getSharedStringData("nickname", ""));
        assertTrue(SPUtil.getSharedStringData("headpic", "").endsWith("/static/avatar" + user.id + ".png"));
        assertEquals(user.phone, SPUtil.getSharedStringData("username", ""));
        // The empty default is read back, so either no password is stored or it is stored empty;
        // either way the real password is not kept.
        assertEquals("", SPUtil.getSharedStringData("password", ""));
        assertTrue(SPUtil.getSharedBooleanData("islogin"));

        start(TCSplashActivity.class);
        // With islogin set, the activity the splash screen starts next must be the main one.
        next(CHMainActivity.class);
    }

    @Test
    public void thePasswordTravelsOverHttpsOnly() {
        Steps.User user = Steps.apiUser();
        // plain http reaches no server
        offline(() -> Steps.login(user.phone, user.password), () -> true, "http");
    }

    @Test
    public void refusesABadPhoneAShortPasswordAndAWrongPassword() {
        Steps.User user = loginAsNewUser();
        TCLoginActivity login = start(TCLoginActivity.class);
        // Both fields are kept so that their error messages can be read after each refused
        // attempt.
        EditText phone = login.findViewById(R.id.login_phone), password = login.findViewById(R.id.login_yazheng);
        // After the earlier login, the phone field is prefilled with the stored username.
        assertEquals(user.phone, phone.getText().toString());

        // The number has eleven digits yet fails the phone format rule, and the refusal shows as
        // an error on the phone field.
        type(login, R.id.login_phone, "12345678901");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("用户名不符合规范", phone.getError().toString());

        type(login, R.id.login_phone, user.phone);
        // Five characters is one short of the 6-16 range named in the expected error.
        type(login, R.id.login_yazheng, "12345");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("密码长度应为6-16位", password.getError().toString());

        // A password that differs from the real one still passes the local checks, so the refusal
        // must come from the server as a toast.
        type(login, R.id.login_yazheng, user.password + "x");
        login.findViewById(R.id.login_login).performClick();
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_login).getVisibility());
        // No activity may have been started, because a failed login has to leave the user on this
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggingInOfflineSaysSoAndLeavesTheFormUsable() {
        TCLoginActivity login = start(TCLoginActivity.class);
        // Setting the active network info to null makes the connectivity check report that there
        // is no connection.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(login, R.id.login_phone, "13912345678");
        type(login, R.id.login_yazheng, "secret1");
        login.findViewById(R.id.login_login).performClick();
        until(() -> "当前无网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_login).getVisibility());
        assertTrue(login.findViewById(R.id.login_phone).isEnabled());
        // The latest dialog, shown for the attempt, must be closed again so that the form can be
        // used.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wechatLoginNeedsWechatAndShowsTheFailedSignIn() {
        TCLoginActivity login = start(TCLoginActivity.class);
        login.findViewById(R.id.wechat_login).performClick();
        // Without the package installed, the tap only shows the prompt to install it.
        until(() -> "检查到您手机没有安装微信，请安装后使用该功能".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_login).getVisibility());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package with that name in the shadow package manager makes the install
        // check pass, so the tap goes on to the authorisation step, which must end in the
        // authorisation-failed toast.
        shadowOf(login.getPackageManager()).installPackage(wechat);
        login.findViewById(R.id.wechat_login).performClick();
        until(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_login).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
