package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.newPhone;
import static com.tencent.qcloud.matchvideo.Steps.smsCode;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TCRegisterActivityTest {

    @Test
    public void registersWithTheSmsCode() {
        String phone = newPhone();
        start(TCLoginActivity.class).findViewById(R.id.registerphone).performClick();
        TCRegisterActivity register = follow(TCRegisterActivity.class);
        type(register, R.id.register_phone, phone);
        TextView send = register.findViewById(R.id.fasongyazhengma);
        send.performClick();
        until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // While counting down, the button is disabled and its label ends in the seconds unit.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒"));
        type(register, R.id.register_yazheng, smsCode(phone, "register"));
        type(register, R.id.register_password, "secret12");
        register.findViewById(R.id.ischeck).performClick();
        register.findViewById(R.id.register_regiser).performClick();
        until(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // the 60 s countdown, ticking on frames
        // Two seconds past the end of the countdown, the button is usable again and its label is
        // back to the initial send text.
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void refusesAMissingOrWrongCodeAndAnUntickedBox() {
        String phone = newPhone();
        TCRegisterActivity register = start(TCRegisterActivity.class);
        type(register, R.id.register_phone, phone);
        type(register, R.id.register_password, "secret12");
        // Submitting before any code is typed shows the empty-code error on the code field, not a
        // toast.
        register.findViewById(R.id.register_regiser).performClick();
        assertEquals("验证码不能为空", ((EditText) register.findViewById(R.id.register_yazheng)).getError().toString());

        register.findViewById(R.id.fasongyazhengma).performClick();
        // The disabled button shows the send request has gone out, so a code exists for smsCode to
        // read.
        until(() -> !register.findViewById(R.id.fasongyazhengma).isEnabled());
        String code = smsCode(phone, "register");
        type(register, R.id.register_yazheng, code);
        register.findViewById(R.id.register_regiser).performClick();
        // With a valid code but the agreement box unticked, the refusal comes as a toast and the
        // activity stays open.
        assertEquals("请阅读注册协议并同意", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.ischeck).performClick();
        // Appending a digit makes the code wrong while keeping its form, so only the server's
        // comparison can refuse it.
        type(register, R.id.register_yazheng, code + "0");
        register.findViewById(R.id.register_regiser).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }
}
