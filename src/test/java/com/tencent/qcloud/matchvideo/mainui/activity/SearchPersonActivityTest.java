package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.apiUser;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapRow;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.utils.view.NetPathDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchPersonActivityTest {

    private static ListView search(String text) {
        ListView list = start(SearchPersonActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchPersonActivity.class).putExtra("search", text)).findViewById(R.id.type_list);
        until(() -> rows(list).stream().anyMatch(r -> r.contains("ID:" + text)));
        return list;
    }

    /** Taps the user's row and waits until the profile dialog shows them. */
    private static Dialog profile(ListView list, String id) {
        tapRow(list, "ID:" + id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        until(() -> text(dialog, R.id.persondialog_id).equals("ID:" + id));
        return dialog;
    }

    @Test
    public void findsAUserWhoseDialogFollowsUnfollowsOpensTheirPageAndCloses() {
        Steps.User other = apiUser();
        loginAsNewUser();
        ListView list = search(other.id);
        assertEquals("用户" + other.id + " ID:" + other.id + " 0", rows(list).get(0));

        Dialog dialog = profile(list, other.id);
        assertEquals("用户" + other.id, text(dialog, R.id.persondialog_name));
        assertEquals("火星", text(dialog, R.id.persondialog_city));
        assertEquals("简介:暂无简介", text(dialog, R.id.persondialog_msg));
        assertEquals("关注", text(dialog, R.id.persondialog_islike));
        dialog.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(dialog, R.id.persondialog_islike).equals("取消关注"));

        Dialog again = profile(list, other.id);
        assertEquals("已关注", text(again, R.id.persondialog_islike));
        again.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(again, R.id.persondialog_islike).equals("关注"));
        assertEquals("关注", text(profile(list, other.id), R.id.persondialog_islike));

        Dialog last = ShadowDialog.getLatestDialog();
        last.findViewById(R.id.persondialog_personmsg).performClick();
        assertEquals(Integer.parseInt(other.id), next(OtherPersonMsgActivity.class).getIntExtra("id", -1));
        last.findViewById(R.id.persondialog_close).performClick();
        assertFalse(last.isShowing());
    }

    @Test
    public void tappingOneselfOpensNoDialog() {
        Steps.User me = loginAsNewUser();
        tapRow(search(me.id), "ID:" + me.id);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NetPathDialog);
    }
}
