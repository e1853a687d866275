/*
 * Robolectric tests for the verification screen that binds a name, a phone and a wechat id to the
 * logged-in user. The first test fills the form reached from the profile tab and takes the code
 * the backend's outbox holds for the phone. It then checks the bound fields in the user info the
 * server returns. The second test checks the order of the form's checks, the countdown on the code
 * button, that a wrong code fails, and that changing the phone after the code was sent is refused.
 * code waits until the outbox holds an authentication message for the phone before reading it.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.newPhone;
import static com.tencent.qcloud.matchvideo.Steps.smsCode;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static com.tencent.qcloud.matchvideo.Steps.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Renzheng_ActivityTest {

    @Test
    public void bindsTheNameWechatAndThePhoneItsCodeWasSentTo() {
        Steps.User me = loginAsNewUser();
        Steps.profileTab().findViewById(R.id.user_renzheng).performClick();
        Renzheng_Activity screen = follow(Renzheng_Activity.class);
        type(screen, R.id.renzheng_name, "张三");
        type(screen, R.id.renzheng_phone, me.phone);
        // This click asks the server to send the code that code() waits for below.
        screen.findViewById(R.id.renzheng_yanzhengma).performClick();
        type(screen, R.id.renzheng_wechat, "zhangsan_wx");
        type(screen, R.id.renzheng_ma, code(me.phone));
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        // Binding is asynchronous; on success a toast appears and the screen finishes.
        until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());

        // The bound values are read back from the server's user info under its anchor object, not
        // from the screen.
        JsonObject bound = userinfo(me).getAsJsonObject("anchor");
        assertEquals("张三", bound.get("member_name").getAsString());
        assertEquals(me.phone, bound.get("phone").getAsString());
        assertEquals("zhangsan_wx", bound.get("wechat").getAsString());
    }

    @Test
    public void theCodeCountsDownAndHoldsOnlyForItsPhone() {
        loginAsNewUser();
        Renzheng_Activity screen = Steps.start(Renzheng_Activity.class);
        TextView getCode = screen.findViewById(R.id.renzheng_yanzhengma);
        String phone = newPhone();
        type(screen, R.id.renzheng_phone, phone);
        // Only the phone is filled in, so the name check fails first.
        getCode.performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.renzheng_name, "张三");
        // Five digits are rejected as a phone number, both by the code button and by submit.
        type(screen, R.id.renzheng_phone, "12345");
        getCode.performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.renzheng_wechat, "zhangsan_wx");
        type(screen, R.id.renzheng_ma, "1234");
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.renzheng_phone, phone);
        getCode.performClick();
        // Runs the posted main-looper tasks, so the countdown's first text is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("120秒", getCode.getText().toString());
        String code = code(phone);
        // a tap while it counts down sends nothing
        getCode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        getCode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The outbox holds exactly one message, so the second tap sent no new code.
        assertEquals(1, JsonParser.parseString(backend("outbox?mobile=" + phone)).getAsJsonArray().size());
        // Chooses a code that differs from the real one, whichever it is.
        type(screen, R.id.renzheng_ma, code.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        until(() -> "绑定失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The phone no longer matches the one the code went to, so submit is refused with a toast
        // and the screen stays open, even with the right code.
        type(screen, R.id.renzheng_phone, newPhone());
        type(screen, R.id.renzheng_ma, code);
        screen.findViewById(R.id.renzheng_tijiao).performClick();
        assertEquals("手机号已更改，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // After the full 120 seconds, the button returns to its starting label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("获取验证码", getCode.getText().toString());
    }

    /** The code phone_code sent to the phone, once the server has sent it. */
    private static String code(String phone) {
        // Polls because the server sends the message asynchronously.
        until(() -> backend("outbox?mobile=" + phone).contains("authentication"));
        return smsCode(phone, "authentication");
    }
}
