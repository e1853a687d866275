package com.tencent.qcloud.matchvideo.mainui.fragment;

import static com.tencent.qcloud.matchvideo.Steps.get;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.recharge;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftListDialogFragmentTest {

    @Test
    public void sendsAGiftThatLowersTheBalanceAndShowsInTheRecordsTheAnimationAndTheRanking() {
        Steps.User user = loginAsNewUser();
        recharge(1);
        Dialog gifts = openGiftsOnVideo1();
        until(() -> "60".equals(text(gifts, R.id.money_num)));
        pick(gifts, 2);
        gifts.findViewById(R.id.sendgift).performClick();
        until(() -> "40".equals(text(gifts, R.id.money_num)));
        until(() -> firstRecord(gifts).equals("用户" + user.id + "赠送了1个奖杯"));
        TextView shown = (TextView) ((LinearLayout) ((LinearLayout) gifts.findViewById(R.id.ll_show_gift_animator)).getChildAt(0)).getChildAt(1);
        assertEquals("用户" + user.id + " 送出 奖杯", shown.getText().toString());
        assertTrue(get("http://rank-server.example/rank?userid=10001&type=d").contains("\"用户" + user.id + "\""));
    }

    @Test
    public void refusesAGiftAboveTheBalance() {
        Steps.User user = loginAsNewUser();
        Dialog gifts = openGiftsOnVideo1();
        pick(gifts, 0);
        gifts.findViewById(R.id.sendgift).performClick();
        until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(gifts, R.id.money_num));
        assertEquals(0, ((LinearLayout) gifts.findViewById(R.id.ll_show_gift_animator)).getChildCount());
        assertFalse(get("http://rank-server.example/rank?userid=10001&type=d").contains("\"用户" + user.id + "\""));
    }

    /** The player of operator 舞者小林's video 1 (in a running match), its gift button tapped once the match shows. */
    private static Dialog openGiftsOnVideo1() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class)
                .putExtra("file_id", "1").putExtra("pusher_id", "10001").putExtra("pusher_name", "舞者小林")
                .putExtra("play_url", "http://matchvideo-server.example/static/video1.mp4");
        VodPlayerActivity player = start(VodPlayerActivity.class, intent);
        until(() -> player.findViewById(R.id.video_match).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.player_gift).performClick();
        until(() -> player.getSupportFragmentManager().findFragmentByTag("gift") != null);
        Dialog gifts = ((GiftListDialogFragment) player.getSupportFragmentManager().findFragmentByTag("gift")).getDialog();
        RecyclerView list = gifts.findViewById(R.id.giftlist);
        until(() -> list.getAdapter().getItemCount() == 4);
        return gifts;
    }

    /** Taps the gift at the position of the gift grid. */
    private static void pick(Dialog gifts, int position) {
        RecyclerView list = gifts.findViewById(R.id.giftlist);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String firstRecord(Dialog gifts) {
        ListView records = gifts.findViewById(R.id.hlist);
        return records.getCount() == 0 ? "" : text(records.getAdapter().getView(0, null, records), R.id.context);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
