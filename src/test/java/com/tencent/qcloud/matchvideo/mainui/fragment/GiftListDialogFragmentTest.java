/*
 * Robolectric tests of the gift dialog that openGifts shows for receiver 10001. A funded send must
 * lower the shown balance and appear in three places: the record list, the animation view and the
 * ranking fetched from the server. A send above the balance must be refused with a toast and leave
 * all three untouched. A refresh with the server unreachable must not leave the busy text showing.
 * Each test logs in as a new user, so the balance and the ranking start from that user's empty
 * state.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.get;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.offline;
import static com.tencent.qcloud.matchvideo.Steps.openGifts;
import static com.tencent.qcloud.matchvideo.Steps.recharge;
import static com.tencent.qcloud.matchvideo.Steps.sendGift;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.activity.MoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class GiftListDialogFragmentTest {

    /**
     * Ranking query for receiver 10001, the receiver every test opens the dialog for; tests look
     * for the quoted name "用户<id>" in the raw response.
     */
    private static final String RANKING = "http://rank-server.example/rank?userid=10001&type=d";

    @Test
    public void sendsAGiftThatLowersTheBalanceAndShowsInTheRecordsTheAnimationAndTheRanking() {
        Steps.User user = loginAsNewUser();
        recharge(1);
        Dialog gifts = openGifts("1", "10001");
        // One recharge(1) must show 60; waiting for it first makes the send run against the loaded
        // balance rather than an empty one.
        until(() -> "60".equals(texts(gifts.findViewById(R.id.money_num))));
        sendGift(gifts, 2);
        // 60 falling to 40 means the gift at index 2 costs 20.
        until(() -> "40".equals(texts(gifts.findViewById(R.id.money_num))));
        ListView records = gifts.findViewById(R.id.hlist);
        // The newest record is expected at position 0; startsWith allows the row to carry more
        // text after the sentence.
        until(() -> records.getCount() > 0 && texts(records.getAdapter().getView(0, null, records))
                .startsWith("用户" + user.id + "赠送了1个奖杯"));
        assertEquals("用户" + user.id + " 送出 奖杯 x1", texts(gifts.findViewById(R.id.ll_show_gift_animator)));
        // Read only after the record has appeared, so the server has already handled the send.
        assertTrue(get(RANKING).contains("\"用户" + user.id + "\""));
    }

    @Test
    public void refusesAGiftAboveTheBalance() {
        // Without a recharge the balance is 0, so any gift, here index 0, is above it.
        Steps.User user = loginAsNewUser();
        Dialog gifts = openGifts("1", "10001");
        sendGift(gifts, 0);
        until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", texts(gifts.findViewById(R.id.money_num)));
        // An empty animation text shows that no animation was started for the refused gift.
        assertEquals("", texts(gifts.findViewById(R.id.ll_show_gift_animator)));
        assertFalse(get(RANKING).contains("\"用户" + user.id + "\""));
        gifts.findViewById(R.id.addmoney).performClick();
        next(MoneyActivity.class);
    }

    @Test
    public void aRefreshThatCannotReachTheServerStopsItsSpinner() {
        loginAsNewUser();
        Dialog gifts = openGifts("1", "10001");
        TwinklingRefreshLayout refresh = gifts.findViewById(R.id.swipe_refresh_layout_list);
        // The condition holds once no visible direct TextView child of the layout starts with 正在,
        // the same busy test that HomeFragmentTest.busy uses.
        offline(refresh::startRefresh, () -> IntStream.range(0, refresh.getChildCount()).noneMatch(i -> refresh.getChildAt(i) instanceof TextView
                && refresh.getChildAt(i).getVisibility() == View.VISIBLE && texts(refresh.getChildAt(i)).startsWith("正在")));
    }
}
