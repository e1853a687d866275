/*
 * Robolectric tests of the profile tab that profileTab opens. The header must show the profile as
 * the server has it after a follow and a profile post through HttpClien. The version dialog joins
 * the app, RTMP SDK and IM SDK versions. Logging out must clear the stored login and open the
 * login screen. Each entry and each item of the about screen must open its page with the right
 * title and either an image or a web address. The helpers at the end click an entry, follow the
 * screen it starts and check what that page shows.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import static com.tencent.qcloud.matchvideo.Steps.call;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.EditActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Guanyu_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Image_Activity;
import com.tencent.qcloud.matchvideo.userinfo.activity.Setting_Activity;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.zixun.Message_web_Activity;
import com.tencent.rtmp.TXLiveBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TCUserInfoFragmentTest {

    @Test
    public void headerShowsTheUserAsTheServerHasIt() {
        Steps.User me = loginAsNewUser();
        // One follow, so the header's follow count must read 1.
        call(c -> HttpClien.setFollow(me.id, "10001", c));
        // Keeps the stored headpic and the user's phone, and changes only the nickname and the
        // bio.
        call(c -> HttpClien.PostProfile(SPUtil.getSharedStringData("headpic"), "小明", "一句签名", 1, "", "", "", "", me.phone, "0", c));
        CHMainActivity main = profileTab();
        // the nickname may already show from what TCUserMgr kept; the bio only comes with GetUserCenter's answer
        until(() -> texts(main.findViewById(R.id.user_info)).contains("小明") && text(main, R.id.user_description).equals("一句签名"));
        assertEquals("一句签名", text(main, R.id.user_description));
        // The id is shown with an "ID:" prefix.
        assertEquals("ID:" + me.id, text(main, R.id.tv_ui_user_id));
        // 我的关注 (fans_num) counts whom I follow, 我的粉丝 (start_num) who follows me
        assertEquals("我的关注 1", texts(main.findViewById(R.id.fans_num)));
        // Nobody follows the new user, so the count stays 0.
        assertEquals("我的粉丝 0", texts(main.findViewById(R.id.start_num)));
        ImageView head = main.findViewById(R.id.iv_ui_head);
        // The check passes only once the head view shows a drawable not created from
        // R.drawable.face.
        until(() -> head.getDrawable() != null && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.face);
    }

    @Test
    public void versionsDialogShowsTheAppRtmpAndImVersions() {
        loginAsNewUser();
        profileTab().findViewById(R.id.lcv_ui_version).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The three lines are joined with \r\n, and the app part must read 1.0.0.
        assertEquals("APP : 1.0.0\r\nRTMP SDK: " + TXLiveBase.getSDKVersionStr() + "\r\nIM SDK: "
                + TIMManager.getInstance().getVersion(), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void logOutForgetsTheUserAndOpensTheLogin() {
        loginAsNewUser();
        CHMainActivity main = profileTab();
        main.findViewById(R.id.lcv_ui_logout).performClick();
        Intent login = next(TCLoginActivity.class);
        // CLEAR_TOP must be set, and the main activity must finish itself.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        // islogin, the token in the "sp" file and the userid in the "TCUserInfo" file must all be
        // gone.
        assertFalse(SPUtil.getSharedBooleanData("islogin"));
        assertNull(main.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("token", null));
        assertNull(main.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE).getString("userid", null));
    }

    @Test
    public void entriesAndTheAboutMenuOpenTheirPages() {
        loginAsNewUser();
        CHMainActivity main = profileTab();
        open(main, R.id.head, EditActivity.class);
        open(main, R.id.user_shezhi, Setting_Activity.class);
        assertImage(open(main, R.id.user_liwu, Image_Activity.class), "奖励机制", R.mipmap.jianglijizhi);
        assertImage(open(main, R.id.user_shiming, Image_Activity.class), "转盘摇奖", R.mipmap.zhuanpanyaojiang);
        assertImage(open(main, R.id.user_paimai, Image_Activity.class), "靓号拍卖", R.mipmap.lianghaopaimai);
        assertWeb(open(main, R.id.user_zhibo, Message_web_Activity.class), "直播规则", "http://live.video-app.example/convention");

        // Two entries lead to Guanyu_Activity; the second instance is the one whose items are
        // checked.
        open(main, R.id.user_guanyu, Guanyu_Activity.class);
        Guanyu_Activity about = open(main, R.id.lcv_ui_shezhi, Guanyu_Activity.class);
        assertWeb(open(about, R.id.guanyu_women, Message_web_Activity.class), "关于我们", "http://www.video-app.example/about");
        assertImage(open(about, R.id.guanyu_yinsi, Image_Activity.class), "隐私服务", R.mipmap.yinsifuwu);
        assertImage(open(about, R.id.guanyu_fuwu, Image_Activity.class), "服务条款", R.mipmap.fuwutiaokuan);
        assertImage(open(about, R.id.guanyu_xieyi, Image_Activity.class), "主播协议", R.mipmap.zhuboxieyi);
        assertImage(open(about, R.id.guanyu_kefu, Image_Activity.class), "客服热线", R.mipmap.kefurexin);
    }

    /**
     * Generic, so each caller gets the opened screen as its own type without a cast.
     */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
        from.findViewById(entry).performClick();
        return follow(screen);
    }

    private static void assertImage(Activity page, String title, int picture) {
        // The title is matched with contains, so the back bar may hold more text than the title.
        assertTrue(texts(page.findViewById(R.id.image_back)).contains(title));
        // The picture is set as the view's background, so it is read through getBackground, not
        // getDrawable.
        Drawable shown = page.findViewById(R.id.image_image).getBackground();
        assertEquals(picture, shadowOf(shown).getCreatedFromResId());
    }

    private static void assertWeb(Activity page, String title, String url) {
        assertTrue(texts(page.findViewById(R.id.message_back)).contains(title));
        // The web page counts by the last URL the WebView was asked to load, not by any loaded
        // content.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.message_web)).getLastLoadedUrl());
    }
}
