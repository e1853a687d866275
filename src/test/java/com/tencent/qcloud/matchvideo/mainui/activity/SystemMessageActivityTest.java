package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.backend;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.mainui.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    private static int icon(View row) {
        // Reads which drawable resource the row's type icon was created from, through the
        // Robolectric shadow, so that icons can be compared by resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.msgtype)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsMyMessagesPageByPageWithTheirIconsAndOpensOne() {
        Steps.User user = loginAsNewUser();
        String last = null;
        for (int i = 1; i <= 12; i++) {
            // Types alternate with i % 2: even i gives 0 and odd i gives 1, so notice12 has type 0
            // and notice11 type 1. Only the last response is kept because its data field carries
            // the id of notice12.
            last = backend("message?summary=notice" + i + "&content=text" + i + "&type=" + (i % 2) + "&user=" + user.id);
        }
        View tab = tab(start(CHMainActivity.class), R.id.btn_message, MessageFragment.class);
        tab.findViewById(R.id.system_message).performClick();
        until(() -> tab.findViewById(R.id.systemmessage_list) != null);
        ListView list = tab.findViewById(R.id.systemmessage_list);
        // Twelve messages with ten per page leave ten in the adapter, and at least two child views
        // are needed for the two icon checks.
        until(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 1);
        View row = list.getChildAt(0);
        assertEquals("notice12 text12", ((TextView) row.findViewById(R.id.title)).getText() + " "
                + ((TextView) row.findViewById(R.id.messagetext)).getText());
        // The first row, notice12 with type 0, must carry the system-message icon, while the
        // second row, notice11 with type 1, must carry the other notice icon.
        assertEquals(R.mipmap.icon_systemmessage, icon(row));
        assertEquals(R.mipmap.icon_notice2, icon(list.getChildAt(1)));

        TwinklingRefreshLayout refresh = tab.findViewById(R.id.systemmessage_refresh);
        refresh.startLoadMore();
        until(() -> list.getAdapter().getCount() > 10);
        // The count after the second page is kept so that the next load-more can be shown to add
        // nothing.
        int inbox = list.getAdapter().getCount();
        refresh.startLoadMore();
        until(() -> "已经最后一页".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(inbox, list.getAdapter().getCount());

        // row still refers to the first child, the newest message, whose id the started intent
        // must carry as Msg_id.
        list.performItemClick(row, 0, 0);
        assertEquals(JsonParser.parseString(last).getAsJsonObject().get("data").getAsString(),
                next(SysMsgInfoActivity.class).getStringExtra("Msg_id"));
    }
}
