package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.recharge;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
        GridView shop = money.findViewById(R.id.money_shop);
        until(() -> shop.getChildCount() == 4);
        assertEquals("0", text(money, R.id.money_diamonds));
        assertEquals("60阳光 6元", cell(shop, 1));
        assertEquals(R.mipmap.wf_checked, mark(shop, 0));

        shop.performItemClick(shop.getChildAt(2), 2, 2);
        until(() -> mark(shop, 2) == R.mipmap.wf_checked);
        assertEquals(R.mipmap.wf_uncheck, mark(shop, 0));
    }

    @Test
    public void wechatPayNeedsWechatThenMakesAnOrderThatStaysUnpaid() {
        Steps.User user = loginAsNewUser();
        MoneyActivity money = start(MoneyActivity.class);
        GridView shop = money.findViewById(R.id.money_shop);
        until(() -> shop.getChildCount() == 4);
        shop.performItemClick(shop.getChildAt(1), 1, 1);
        money.findViewById(R.id.money_pay).performClick();
        assertEquals("请查看您是否安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(money.getPackageManager()).installPackage(wechat);
        money.findViewById(R.id.money_pay).performClick();
        until(() -> orders(user).size() == 1);
        JsonObject order = orders(user).get(0).getAsJsonObject();
        assertEquals("wechat 6 60 false", order.get("type").getAsString() + " " + order.get("fee").getAsString()
                + " " + order.get("coin") + " " + order.get("paid"));
        assertEquals("0", text(start(MoneyActivity.class), R.id.money_diamonds));
    }

    @Test
    public void alipayAnswersUnpaidAndTheBalanceStaysUntilAPaymentIsPaid() {
        Steps.User user = loginAsNewUser();
        MoneyActivity money = start(MoneyActivity.class);
        GridView shop = money.findViewById(R.id.money_shop);
        until(() -> shop.getCount() == 4);
        money.findViewById(R.id.money_alipay).performClick();
        money.findViewById(R.id.money_pay).performClick();
        until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alipay", orders(user).get(0).getAsJsonObject().get("type").getAsString());
        assertFalse(orders(user).get(0).getAsJsonObject().get("paid").getAsBoolean());
        assertEquals("0", text(money, R.id.money_diamonds));

        money = recharge(1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("60", text(money, R.id.money_diamonds));
    }

    private static JsonArray orders(Steps.User user) {
        return JsonParser.parseString(backend("orders?user=" + user.id)).getAsJsonArray();
    }

    private static String text(MoneyActivity money, int id) {
        return ((TextView) money.findViewById(id)).getText().toString();
    }

    private static String cell(GridView shop, int position) {
        View cell = shop.getChildAt(position);
        return ((TextView) cell.findViewById(R.id.diamonds)).getText() + " " + ((TextView) cell.findViewById(R.id.rmb)).getText();
    }

    private static int mark(GridView shop, int position) {
        View cell = shop.getChildAt(position);
        return shadowOf(cell.findViewById(R.id.bgbgbg).getBackground()).getCreatedFromResId();
    }
}
