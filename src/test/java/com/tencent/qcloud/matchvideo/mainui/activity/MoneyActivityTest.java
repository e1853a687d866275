/*
 * Robolectric tests that drive MoneyActivity for a freshly logged-in user. The loaded helper waits
 * until the package grid has four cells, and each test then taps cells or the payment buttons. The
 * tests check the balance text, the latest toast and the orders that Steps.orders reports for that
 * user. mark reads which drawable resource backs a cell's marker view, so the selected package can
 * be asserted by resource id rather than by pixels.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.orders;
import static com.tencent.qcloud.matchvideo.Steps.recharge;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoneyActivityTest {

    @Test
    public void showsTheBalanceAndTheCoinPackagesAndMarksThePickedOne() {
        loginAsNewUser();
        MoneyActivity money = start(MoneyActivity.class);
        // The balance is read only after loaded returns, because the balance and the packages are
        // expected to arrive together.
        GridView shop = loaded(money);
        assertEquals("0", texts(money.findViewById(R.id.money_diamonds)));
        assertEquals("60阳光 6元", texts(shop.getChildAt(1)));
        // Cell 0 already carries the checked drawable before any tap, so the first package starts
        // out selected.
        assertEquals(R.mipmap.wf_checked, mark(shop, 0));

        // The cell's index is passed as both position and id. The mark is then polled rather than
        // read at once, because the new marker is applied only after the click has been handled.
        shop.performItemClick(shop.getChildAt(2), 2, 2);
        until(() -> mark(shop, 2) == R.mipmap.wf_checked);
        assertEquals(R.mipmap.wf_uncheck, mark(shop, 0));
    }

    @Test
    public void wechatPayNeedsWechatThenMakesAnOrderThatStaysUnpaid() {
        Steps.User user = loginAsNewUser();
        MoneyActivity money = start(MoneyActivity.class);
        GridView shop = loaded(money);
        shop.performItemClick(shop.getChildAt(1), 1, 1);
        money.findViewById(R.id.money_pay).performClick();
        // With no matching package installed, the pay tap ends at this toast, and the test does
        // not expect an order at this point.
        assertEquals("请查看您是否安装微信", ShadowToast.getTextOfLatestToast());

        // Registering a bare PackageInfo through the shadow package manager is enough to make the
        // app's installed-package check pass on the second tap.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(money.getPackageManager()).installPackage(wechat);
        money.findViewById(R.id.money_pay).performClick();
        until(() -> orders(user).size() == 1);
        JsonObject order = orders(user).get(0).getAsJsonObject();
        // The four fields are joined into one string so that a failure shows all of them at once.
        // coin is read with get() rather than getAsString(), which still prints a JSON number such
        // as 60 without quotes.
        assertEquals("wechat 6 60 false", order.get("type").getAsString() + " " + order.get("fee").getAsString()
                + " " + order.get("coin") + " " + order.get("paid"));
        // A new activity reads the balance again, so the 0 shows that the unpaid order added no
        // coins.
        MoneyActivity again = start(MoneyActivity.class);
        loaded(again);
        assertEquals("0", texts(again.findViewById(R.id.money_diamonds)));
    }

    @Test
    public void alipayAnswersUnpaidAndTheBalanceStaysUntilAPaymentIsPaid() {
        Steps.User user = loginAsNewUser();
        MoneyActivity money = start(MoneyActivity.class);
        loaded(money);
        // No cell is tapped here, so the preselected cell 0 is the one paid for, and its order
        // records a fee of 1.
        money.findViewById(R.id.money_alipay).performClick();
        money.findViewById(R.id.money_pay).performClick();
        until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = orders(user).get(0).getAsJsonObject();
        assertEquals("alipay 1 false", order.get("type").getAsString() + " " + order.get("fee").getAsString() + " " + order.get("paid"));
        assertEquals("0", texts(money.findViewById(R.id.money_diamonds)));

        // recharge is given 1 and returns a new activity. After a paid payment, that activity's
        // balance reads 60.
        money = recharge(1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("60", texts(money.findViewById(R.id.money_diamonds)));
    }

    /** The packages' grid once the balance and the packages have loaded. */
    private static GridView loaded(MoneyActivity money) {
        GridView shop = money.findViewById(R.id.money_shop);
        // Four cells are expected once the packages load. Waiting on the child count ensures the
        // adapter has laid them out before any test calls getChildAt.
        until(() -> shop.getChildCount() == 4);
        return shop;
    }

    /**
     * Returns the resource id that the marker view's background was created from, via the shadow's
     * getCreatedFromResId, so tests can compare it with R.mipmap.wf_checked or wf_uncheck.
     */
    private static int mark(GridView shop, int position) {
        View cell = shop.getChildAt(position);
        return shadowOf(cell.findViewById(R.id.bgbgbg).getBackground()).getCreatedFromResId();
    }
}
