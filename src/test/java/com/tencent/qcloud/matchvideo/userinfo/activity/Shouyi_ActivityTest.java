/*
 * Robolectric tests for the earnings screen, which shows gifts received, the withdrawable amount
 * and diamonds, has forms to withdraw money and to exchange earnings for diamonds, and has a paged
 * list of withdrawals. figures reads the three shown values as one space-separated string, and
 * shown builds the expected string from an amount in fen and a diamond count, so a test compares
 * all the figures at once. earningsAfterAFansGift has a new user send a gift to an operator's
 * video, then logs in as that operator. The tests cover a withdrawal followed by an exchange,
 * refusals beyond the balance, amounts with fen, and a failed load-more.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.apiUser;
import static com.tencent.qcloud.matchvideo.Steps.get;
import static com.tencent.qcloud.matchvideo.Steps.login;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.openGifts;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.recharge;
import static com.tencent.qcloud.matchvideo.Steps.sendGift;
import static com.tencent.qcloud.matchvideo.Steps.sendGifts;
import static com.tencent.qcloud.matchvideo.Steps.spinning;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.type;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Shouyi_ActivityTest {

    @Test
    public void aFansGiftIsEarnedThenWithdrawnAndExchangedForDiamonds() {
        Shouyi_Activity earnings = earningsAfterAFansGift();
        // Splits the figures into gifts, yuan and diamonds; the yuan are turned into whole fen
        // with rounding to avoid floating-point error, e.g. 2.4 gives 240.
        String[] before = figures(earnings).split(" ");
        long fen = Math.round(Double.parseDouble(before[1]) * 100);
        int diamonds = Integer.parseInt(before[2]);
        // The steps below spend 100 fen on the withdrawal and 50 on the exchange, so the balance
        // must cover them.
        assertTrue(fen >= 200);
        // Also checks that the gifts figure equals fen / 10, i.e. each shown coin stands for 10
        // fen of earnings.
        assertEquals(shown(fen, diamonds), figures(earnings));

        type(earnings, R.id.shouyi_edit, "1");
        earnings.findViewById(R.id.shouyi_button).performClick();
        until(() -> "提现成功，请等待打款".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = earnings.findViewById(R.id.zixun_recycler_view);
        until(() -> list.findViewHolderForAdapterPosition(0) != null
                && texts(list.findViewHolderForAdapterPosition(0).itemView).startsWith("1.0元 等待中 "));
        // A 1 yuan withdrawal takes 100 fen and leaves the diamonds unchanged.
        until(() -> figures(earnings).equals(shown(fen - 100, diamonds)));

        type(earnings, R.id.duihuan_edit, "5");
        earnings.findViewById(R.id.duihuan_button).performClick();
        until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // Five diamonds cost 50 fen, 10 fen each: earnings drop by another 50 and diamonds rise by
        // 5.
        until(() -> figures(earnings).equals(shown(fen - 150, diamonds + 5)));
    }

    @Test
    public void refusesAWithdrawalAboveTheEarningsAndAnExchangeAboveTheGifts() {
        loginAsNewUser();
        recharge(0);
        Shouyi_Activity earnings = start(Shouyi_Activity.class);
        // A fresh account must show zero earnings and 10 diamonds before the requests that will be
        // refused.
        until(() -> figures(earnings).equals(shown(0, 10)));
        type(earnings, R.id.shouyi_edit, "1");
        earnings.findViewById(R.id.shouyi_button).performClick();
        until(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
        type(earnings, R.id.duihuan_edit, "1");
        earnings.findViewById(R.id.duihuan_button).performClick();
        until(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused request may add a withdrawal row or change the figures.
        assertEquals(0, ((RecyclerView) earnings.findViewById(R.id.zixun_recycler_view)).getAdapter().getItemCount());
        assertEquals(shown(0, 10), figures(earnings));
    }

    @Test
    public void aWithdrawalWithFenIsAskedToTheFenAndALonePointIsRefused() {
        Shouyi_Activity earnings = earningsAfterAFansGift();
        // Amounts keep two decimal places: the new row must show 1.13元.
        type(earnings, R.id.shouyi_edit, "1.13");
        earnings.findViewById(R.id.shouyi_button).performClick();
        until(() -> "提现成功，请等待打款".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = earnings.findViewById(R.id.zixun_recycler_view);
        until(() -> list.findViewHolderForAdapterPosition(0) != null
                && texts(list.findViewHolderForAdapterPosition(0).itemView).startsWith("1.13元 等待中 "));
        // A lone decimal point counts as no amount and is refused with a toast, so no wait is
        // needed.
        type(earnings, R.id.shouyi_edit, ".");
        earnings.findViewById(R.id.shouyi_button).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadMoreThatCannotReachTheServerStopsItsSpinnerAndThePageIsAskedAgain() {
        Steps.User me = loginAsNewUser();
        // Gifts to the user's new video give them earnings to withdraw.
        sendGifts(apiUser(), publish(me, "收益视频" + me.id, 0), 4, 1);
        // Eleven withdrawals made directly through the API: one more than the first page of ten.
        for (int i = 1; i <= 11; i++) {
            get("http://api.example/application_presentation?userid=" + me.id + "&money=" + i);
        }
        Shouyi_Activity earnings = start(Shouyi_Activity.class);
        RecyclerView list = earnings.findViewById(R.id.zixun_recycler_view);
        SmartRefreshLayout layout = earnings.findViewById(R.id.refreshLayout);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 && !spinning(layout));
        // Clears earlier toasts, so the condition below cannot match an older error toast.
        ShadowToast.reset();
        // The load-more made while offline must fail with the server error toast and stop its
        // spinner.
        offline(layout::autoLoadmore, () -> "服务器异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()) && !spinning(layout));
        layout.autoLoadmore();
        // the page that failed is asked again: the eleventh withdrawal follows the first ten
        until(() -> list.getAdapter().getItemCount() == 11 && !spinning(layout));
    }

    /**
     * A new user sends a 40-coin gift to operator 10002's video 4; the operator logs in and opens the
     * earnings showing it.
     */
    private static Shouyi_Activity earningsAfterAFansGift() {
        loginAsNewUser();
        recharge(1);
        Dialog gifts = openGifts("4", "10002");
        sendGift(gifts, 2);
        // Waits until the dialog's money figure reads 40 before switching accounts.
        until(() -> "40".equals(texts(gifts.findViewById(R.id.money_num))));

        login("13800000002", "operator02");
        Shouyi_Activity earnings = start(Shouyi_Activity.class);
        // Earnings arrive asynchronously; waits until the gifts figure is no longer zero.
        until(() -> !figures(earnings).startsWith("0 "));
        return earnings;
    }

    /** The figures as the screen shows earnings (in fen; a coin of gifts is worth 10) and diamonds. */
    private static String shown(long fen, int diamonds) {
        // Example: 240 fen and 3 diamonds give "24 2.4 3"; 0 fen gives "0 0.0 10" with 10
        // diamonds, because the double division always prints a decimal part.
        return fen / 10 + " " + fen / 100.0 + " " + diamonds;
    }

    /** Gifts received (coins), withdrawable (yuan) and diamonds, as shown. */
    private static String figures(Shouyi_Activity earnings) {
        // Joins the three figures with single spaces, in the same order that shown builds them.
        return texts(earnings.findViewById(R.id.shouyi_money)) + " " + texts(earnings.findViewById(R.id.shouyi_quxian))
                + " " + texts(earnings.findViewById(R.id.shouyi_duihuan));
    }
}
