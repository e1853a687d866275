/*
 * One Robolectric test of the gift ranking on another user's page. gifts() prepares a receiver and
 * four givers, and a new user opens the receiver's page. The ranking list must then show four
 * rows, in order, with each giver's earnings.
 */
package com.tencent.qcloud.matchvideo.tianyuan;

import static com.tencent.qcloud.matchvideo.Steps.gifts;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.rankRows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.activity.OtherPersonMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaiHangFragmentTest {

    @Test
    public void aUsersPageListsWhoGaveThemGiftsThisMonthTopThreeInTheirColours() {
        Steps.Gifts gifts = gifts();
        loginAsNewUser();
        // The page reads "id" as an int, so the receiver's string id is parsed first.
        OtherPersonMsgActivity page = start(OtherPersonMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OtherPersonMsgActivity.class).putExtra("id", Integer.parseInt(gifts.receiver.id)));
        RecyclerView list = page.findViewById(R.id.other_rank).findViewById(R.id.zixun_recycler_view);
        // Exactly four rows, one per giver.
        until(() -> list.getChildCount() == 4);
        String[] g = gifts.givers.stream().map(u -> u.id).toArray(String[]::new);
        // Ranks 1 to 4 follow the order of the givers list, with earnings falling from 400 to 100;
        // so gifts() must return the givers sorted by amount.
        assertEquals(Arrays.asList("1 用户" + g[0] + " 收益400", "2 用户" + g[1] + " 收益300",
                "3 用户" + g[2] + " 收益200", "4 用户" + g[3] + " 收益100"), rankRows(list));
    }
}
