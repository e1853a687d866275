/*
 * Robolectric test for the recharge history screen. It logs in a fresh user, places eleven orders
 * from MoneyActivity and waits until the server lists all of them. It then opens the history and
 * checks the paging: ten rows on the first page, the eleventh after one load-more, and the
 * last-page toast on the next load-more with no rows added.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.orders;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapText;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetMoneyListActivityTest {

    @Test
    public void showsTheOrdersMadePageByPage() {
        Steps.User user = loginAsNewUser();
        MoneyActivity money = start(MoneyActivity.class);
        // Waits for the four product cells from the server before pay is clicked.
        until(() -> ((GridView) money.findViewById(R.id.money_shop)).getCount() == 4);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package with this name in the shadow package manager, so the pay click finds
        // it installed.
        shadowOf(money.getPackageManager()).installPackage(wechat);
        // Eleven orders is one more than the ten rows of a first page, so a second page with
        // exactly one row must exist.
        for (int i = 0; i < 11; i++) {
            money.findViewById(R.id.money_pay).performClick();
        }
        until(() -> orders(user).size() == 11);

        tapText(money, "充值记录");
        GetMoneyListActivity list = follow(GetMoneyListActivity.class);
        ListView orders = list.findViewById(R.id.match_list);
        until(() -> orders.getCount() == 10);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("1", ((TextView) row.findViewById(R.id.money)).getText().toString());
        // The time text varies, so only its length is checked: 16 characters fits a yyyy-MM-dd
        // HH:mm value (10 + 1 + 5).
        assertEquals(16, ((TextView) row.findViewById(R.id.time)).getText().length());

        TwinklingRefreshLayout refresh = list.findViewById(R.id.swipe_refresh_layout_list);
        refresh.startLoadMore();
        until(() -> orders.getCount() == 11);
        refresh.startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 11 after the last-page toast, so the empty page added no rows.
        assertEquals(11, orders.getCount());
    }
}
