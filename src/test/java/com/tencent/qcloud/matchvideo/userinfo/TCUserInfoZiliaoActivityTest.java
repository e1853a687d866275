/*
 * Robolectric tests for the profile form, which has two tabs with separate fields (fashi_* on the
 * first, jushi_* on the second). The first test submits each tab in turn for the same user and
 * compares the server's stored profile, flattened by kept, after each submit, so the second submit
 * must replace the first. Age is chosen in an AlertDialog holding a NumberPicker whose index 0
 * means 25. pickAge, confirm and wheel all find that dialog through getLatestAlertDialog, so they
 * only work after the age label has been clicked. The other tests cover the picker's range and the
 * toasts that stop a submit before anything reaches the server.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.pickAddress;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static com.tencent.qcloud.matchvideo.Steps.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TCUserInfoZiliaoActivityTest {

    @Test
    public void monkThenLayProfileIsKeptByTheServer() {
        Steps.User me = loginAsNewUser();
        profileTab().findViewById(R.id.lcv_ui_set).performClick();
        TCUserInfoZiliaoActivity screen = follow(TCUserInfoZiliaoActivity.class);
        type(screen, R.id.fashi_name, "释明心");
        // Sets the wheel to index 45 - 25 = 20.
        pickAge(screen, R.id.wv_options, 45);
        // This choice is expected to be stored as sex=1; the second tab's jushi_nv is expected to
        // be stored as sex=2.
        screen.findViewById(R.id.fashi_nan).performClick();
        type(screen, R.id.fashi_tidu, "是");
        type(screen, R.id.fashi_chuanjie, "慧能法师");
        type(screen, R.id.fashi_siyuan, "少林寺");
        type(screen, R.id.fashi_zhiwu, "监院");
        type(screen, R.id.fashi_content, "出家二十年");
        pickAddress(screen, R.id.fashi_address);
        screen.findViewById(R.id.fashi_tijiao).performClick();
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The expected text is a LinkedHashMap's toString in the order the server returns the
        // fields, so a different key order fails even when every value matches.
        assertEquals("{identity=1, name=释明心, sex=1, age=45岁, city=北京市北京市东城区, is_refuge=是, teacher=慧能法师, temple=少林寺, "
                + "education=监院, description=出家二十年}", kept(me));

        // Without the reset, the wait further down would pass at once on the first "提交成功".
        ShadowToast.reset();
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        type(screen, R.id.jushi_name, "李四");
        pickAge(screen, R.id.jushi_options, 30);
        screen.findViewById(R.id.jushi_nv).performClick();
        // On this tab the refuge answer is a click stored as is_refuge=1, while the first tab
        // stored the typed text "是".
        screen.findViewById(R.id.jushi_shi).performClick();
        type(screen, R.id.jushi_guiyi, "慧能法师");
        type(screen, R.id.jushi_siyuan, "少林寺");
        type(screen, R.id.jushi_xueli, "本科");
        type(screen, R.id.jushi_content, "居士");
        pickAddress(screen, R.id.jushi_address);
        screen.findViewById(R.id.jushi_tijiao).performClick();
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{identity=2, name=李四, sex=2, age=30岁, city=北京市北京市东城区, is_refuge=1, teacher=慧能法师, temple=少林寺, "
                + "education=本科, description=居士}", kept(me));
    }

    @Test
    public void agePickerOffers25To100AndLabelsTheAgeInYears() {
        loginAsNewUser();
        TCUserInfoZiliaoActivity screen = start(TCUserInfoZiliaoActivity.class);
        TextView age = screen.findViewById(R.id.wv_options);
        // The age label starts empty until a value is confirmed.
        assertEquals("", age.getText().toString());
        age.performClick();
        NumberPicker wheel = wheel();
        // The wheel's values run from "25" at index 0 to "100" at the maximum index 75, so there
        // are 76 ages in all.
        assertEquals("25", wheel.getDisplayedValues()[0]);
        assertEquals("100", wheel.getDisplayedValues()[wheel.getMaxValue()]);
        // The wheel opens on "30", at index 5, when no age has been chosen yet.
        assertEquals("30", wheel.getDisplayedValues()[wheel.getValue()]);
        // Confirming without turning the wheel still sets the label, here to "30岁".
        confirm();
        assertEquals("30岁", age.getText().toString());
        // 100 maps to index 75, the wheel's maximum.
        pickAge(screen, R.id.wv_options, 100);
        assertEquals("100岁", age.getText().toString());
        ShadowToast.reset();
        screen.findViewById(R.id.fashi_tijiao).performClick();
        // The toast is read right after the click with no wait, so this check runs on the main
        // thread during the click; with age set and no name, the name message is shown.
        assertEquals("法号不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormMissingWhatItAsksIsNotSent() {
        Steps.User me = loginAsNewUser();
        TCUserInfoZiliaoActivity screen = start(TCUserInfoZiliaoActivity.class);
        type(screen, R.id.fashi_name, "释明心");
        screen.findViewById(R.id.fashi_tijiao).performClick();
        // With a name but no age, the age message is shown.
        assertEquals("年龄不能为空", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        type(screen, R.id.jushi_name, "李四");
        pickAge(screen, R.id.jushi_options, 30);
        pickAddress(screen, R.id.jushi_address);
        screen.findViewById(R.id.jushi_tijiao).performClick();
        // The second tab has a name, an age and an address but no refuge choice, and it is refused
        // with this toast.
        assertEquals("请选择是否皈依", ShadowToast.getTextOfLatestToast());
        // Neither refused form reached the server, so the profile stays JSON null.
        assertTrue(userinfo(me).get("profile").isJsonNull());
    }

    private static void pickAge(TCUserInfoZiliaoActivity screen, int label, int years) {
        screen.findViewById(label).performClick();
        // The wheel index is the age minus 25; for example, 30 gives 5.
        wheel().setValue(years - 25);
        confirm();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the button click, so the label is updated
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NumberPicker wheel() {
        // The dialog's custom view is expected to hold the NumberPicker as its first child.
        return (NumberPicker) ((ViewGroup) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    }

    /** The profile the server keeps for the user, as its field map. */
    private static String kept(Steps.User me) {
        JsonObject p = userinfo(me).getAsJsonObject("profile");
        java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
        // getAsString turns numeric JSON values into plain text, which is why identity and sex
        // appear unquoted in the expected strings.
        p.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().getAsString()));
        return fields.toString();
    }
}
