/*
 * Robolectric tests for the diamond top-up screen. The first test waits for four price rows, opens
 * a row's pay dialog, and walks it through no payment method, an unsupported one and wechat,
 * checking the toasts and the user's server orders after each. The balance label must read "10"
 * both before and after, since the created order is unpaid. The second test checks that the screen
 * registers exactly one receiver for the "com.abc.abcd" action while alive and none once
 * destroyed.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.orders;
import static com.tencent.qcloud.matchvideo.Steps.recharge;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Chongzhi_ActivityTest {

    @Test
    public void showsTheDiamondsAndPricesAndARowIsOrderedWithWechatOnly() {
        Steps.User user = loginAsNewUser();
        // The balance label is expected to show "10" after this step.
        recharge(0);
        Chongzhi_Activity diamonds = start(Chongzhi_Activity.class);
        RecyclerView rows = diamonds.findViewById(R.id.chongzhi_recycler_view);
        // The adapter may still be null when the screen first opens, so it is checked before its
        // count.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        assertEquals("10", texts(diamonds.findViewById(R.id.chongzhi_yue)));
        until(() -> rows.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        // Row 1 shows its diamond count and price, "60 ￥6.0".
        assertEquals("60 ￥6.0", texts(row.itemView));

        row.itemView.findViewById(R.id.chongzhi_item).performClick();
        // Tapping the row opens a dialog, and that dialog holds the price and the payment choices.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("需支付：￥6.0", texts(pay.findViewById(R.id.groupnameet)));
        pay.findViewById(R.id.chongzhi_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.chongzhi_zhifu).performClick();
        pay.findViewById(R.id.chongzhi_pay).performClick();
        // The expected toast includes its trailing space. By this point the server holds one order
        // for the user.
        assertEquals("暂未支持 ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders(user).size());

        pay.findViewById(R.id.chongzhi_weixin).performClick();
        pay.findViewById(R.id.chongzhi_pay).performClick();
        // Wechat adds a second order, which the server returns first, so get(0) is read below.
        until(() -> orders(user).size() == 2);
        JsonObject order = orders(user).get(0).getAsJsonObject();
        // coin and paid are joined through toString, so they must be a JSON number and a JSON
        // boolean for this string to match.
        assertEquals("wechat 6 60 false", order.get("type").getAsString() + " " + order.get("fee").getAsString()
                + " " + order.get("coin") + " " + order.get("paid"));
        // The balance is unchanged because the new order has not been paid.
        assertEquals("10", texts(diamonds.findViewById(R.id.chongzhi_yue)));
    }

    @Test
    public void aClosedScreenNoLongerListensForPaidOrders() {
        loginAsNewUser();
        // setup runs the screen through create, start and resume, registering its receiver.
        ActivityController<Chongzhi_Activity> screen = Robolectric.buildActivity(Chongzhi_Activity.class).setup();
        Intent paid = new Intent("com.abc.abcd");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid).size());
        // Going through pause, stop and destroy must unregister the receiver, leaving none for the
        // action.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid).isEmpty());
    }
}
