/*
 * Drives the donation screen end to end against the test backend: each test logs in a fresh user,
 * opens Suixi_Activity with a flag and an id, types an amount, taps pay and reads back the order
 * the server recorded. The donate helper joins the screen title and four order fields into one
 * string. Each test can then check the whole outcome with a single assertEquals. The flags seen
 * here are 1, 2, 3, 5 and 6, and each opens a screen with its own title.
 */
package com.tencent.qcloud.matchvideo.juanzhu;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.orders;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Suixi_ActivityTest {

    @Test
    public void donatesToAPostAsTheLoggedInUser() {
        Steps.User user = loginAsNewUser();
        assertEquals("佛友随喜 4 12 8.8 随喜", donate(user, "6", "12", "8.8"));
    }

    @Test
    public void eachKindOfDonationSendsItsFlagsKind() {
        Steps.User user = loginAsNewUser();
        // No amount is typed here, so the tap must be refused with a toast before any order is
        // sent.
        Suixi_Activity empty = start(Suixi_Activity.class, intent("1", "3"));
        empty.findViewById(R.id.suixi_pay).performClick();
        assertEquals("请输入正确内容", ShadowToast.getTextOfLatestToast());

        assertEquals("法师供养 3 3 1 随喜", donate(user, "1", "3", "1"));
        assertEquals("寺院供养 2 3 2 随喜", donate(user, "2", "3", "2"));
        assertEquals("法事随喜 4 3 3 随喜", donate(user, "3", "3", "3"));
        // Flag 5 yields an empty num, so the joined string carries two spaces between 5 and 5.
        assertEquals("平台捐助 5  5 随喜", donate(user, "5", "3", "5"));
    }

    @Test
    public void anAmountWithFenIsOrderedToTheFenAndALonePointIsRefused() {
        Steps.User user = loginAsNewUser();
        // Two decimal places reach the server unchanged as fee 0.29.
        assertEquals("佛友随喜 4 12 0.29 随喜", donate(user, "6", "12", "0.29"));
        Suixi_Activity suixi = start(Suixi_Activity.class, intent("6", "12"));
        type(suixi, R.id.suixi_edit, ".");
        suixi.findViewById(R.id.suixi_pay).performClick();
        assertEquals("请输入正确内容", ShadowToast.getTextOfLatestToast());
        // After the refused tap no dialog may be left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Donates the amount on the screen the flag and id open; returns its title and the order the server made. */
    private static String donate(Steps.User user, String flag, String id, String amount) {
        // The count taken before the tap lets the wait below tell the new order from the ones made
        // earlier in the same test.
        int before = orders(user).size();
        Suixi_Activity suixi = start(Suixi_Activity.class, intent(flag, id));
        type(suixi, R.id.suixi_edit, amount);
        suixi.findViewById(R.id.suixi_pay).performClick();
        until(() -> orders(user).size() == before + 1);
        // Index 0 is taken as the new order, so this relies on orders(user) listing the newest
        // first.
        JsonObject o = orders(user).get(0).getAsJsonObject();
        // The title is the second child of the money_back row, not a view with its own id.
        String title = ((TextView) ((ViewGroup) suixi.findViewById(R.id.money_back)).getChildAt(1)).getText().toString();
        return title + " " + o.get("people").getAsString() + " " + o.get("num").getAsString() + " "
                + o.get("fee").getAsString() + " " + o.get("body").getAsString();
    }

    /**
     * The screen reads both extras as strings, so flag and id are passed as text rather than
     * numbers.
     */
    private static Intent intent(String flag, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), Suixi_Activity.class).putExtra("flag", flag).putExtra("id", id);
    }
}
