/*
 * Tests SingUpMatchActivity, the match sign-up form. The first test opens MatchMsgActivity for a
 * match, taps sign-up and stops that screen, fills every field of the form and submits. It then
 * brings the match screen back and expects the sign-up button gone and the entrant count one
 * higher. The second test submits the form again and again, supplying one more field each time,
 * and expects each submit to be refused with the message for the first field still missing or
 * wrong.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.api;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.pickAddress;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapText;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingUpMatchActivityTest {

    @Test
    public void signsUpWithTheFormAndTheMatchThenShowsTheUserEntered() {
        Steps.User me = loginAsNewUser();
        // The profile call sets a nickname and a rec_id of 10001, which the form shows prefilled
        // in match_userphoneother.
        api(me, "api/user/profile", "nickname", "用户" + me.id, "rec_id", 10001);
        // A controller is kept instead of using start, so the screen can be stopped while the form
        // is open and restarted afterwards.
        ActivityController<MatchMsgActivity> match = Robolectric.buildActivity(MatchMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchMsgActivity.class)
                        .putExtra("id", 2).putExtra("name", "校园歌手大赛").putExtra("type", 1)).setup();
        View signUp = match.get().findViewById(R.id.singupmatch);
        TextView entrants = match.get().findViewById(R.id.matchmsg_publicpersonnum);
        // The sign-up button becomes visible only after the match details load, so the entrant
        // count is read after that.
        until(() -> signUp.getVisibility() == View.VISIBLE);
        int before = Integer.parseInt(entrants.getText().toString());
        signUp.performClick();
        // Pausing and stopping the match screen matches leaving it for the form, which makes the
        // later restart a return to it.
        match.pause().stop();

        SingUpMatchActivity form = follow(SingUpMatchActivity.class);
        // Both the match name and the prefilled rec_id must appear before typing, so the typed
        // values are not overwritten by the late load.
        until(() -> text(form, R.id.match_name).equals("校园歌手大赛") && text(form, R.id.match_userphoneother).equals("10001"));
        type(form, R.id.match_username, "张三");
        type(form, R.id.match_usertext, "我爱唱歌");
        type(form, R.id.match_userphone, "13912345678");
        type(form, R.id.match_userwx, "zhangsan_wx");
        pickAddress(form, R.id.match_useradress);
        // pickAddress picks an address, which the field shows as province, city and district
        // joined with no separator.
        assertEquals("北京市北京市东城区", text(form, R.id.match_useradress));
        type(form, R.id.match_useradressother, "长安街1号");
        tapText(form, "提交");
        // The form finishes itself once the submission succeeds, and the success toast is checked
        // after that.
        until(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Restarting, starting and resuming runs the return lifecycle, which reloads the match.
        // The button then disappears and the count rises from before to before + 1.
        match.restart().start().resume();
        until(() -> signUp.getVisibility() == View.GONE
                && entrants.getText().toString().equals(String.valueOf(before + 1)));
    }

    @Test
    public void refusesEachMissingOrWrongFieldWithItsMessage() {
        loginAsNewUser();
        SingUpMatchActivity form = start(SingUpMatchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingUpMatchActivity.class).putExtra("matchid", 1));
        until(() -> text(form, R.id.match_name).equals("春季舞蹈大赛"));
        // Each row gives a field id to type into, the text, and the expected toast. Id 0 submits
        // without typing, and -1 picks an address instead. The steps are cumulative, so each
        // submit fails on the next field in order. For example, the 11-digit number starting with
        // 12 still fails the phone check, and the next row replaces it.
        Object[][] steps = {
                {0, null, "请输正确入您的姓名"},
                {R.id.match_username, "张三", "请输正确入参赛宣言"},
                {R.id.match_usertext, "加油", "请输正确入您的手机号"},
                {R.id.match_userphone, "12345678901", "请输正确入您的手机号"},
                {R.id.match_userphone, "13912345678", "请输正确入您的微信号"},
                {R.id.match_userwx, "wx", "请正确选择地址"},
                {-1, null, "请正确填写详细地址"},
        };
        for (Object[] step : steps) {
            // Generated R ids are positive ints, so the sign of column 0 is enough to tell a real
            // field id from the 0 and -1 markers.
            if ((int) step[0] > 0) {
                type(form, (int) step[0], (String) step[1]);
            } else if ((int) step[0] < 0) {
                pickAddress(form, R.id.match_useradress);
            }
            tapText(form, "提交");
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            // A refused submission leaves the form open, so the next step types into the same
            // screen.
            assertFalse(form.isFinishing());
        }
    }
}
