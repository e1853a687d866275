package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.apiUser;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.publish;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.sendGifts;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapRow;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ToplistActivityTest {

    @Test
    public void ranksByGiftsReceivedInEachPeriodOpensTheProfileAndShares() {
        Steps.User less = apiUser(), more = apiUser(), me = loginAsNewUser();
        sendGifts(me, publish(less, "榜单视频", 0), 1, 3);
        sendGifts(me, publish(more, "榜单视频", 0), 1, 5);

        start(CHMainActivity.class).findViewById(R.id.home_list).performClick();
        ToplistActivity top = follow(ToplistActivity.class);
        ListView list = top.findViewById(R.id.toplist);
        // A one-element array lets the anonymous observer count adapter changes in a value that
        // the lambdas below can read.
        int[] shownLists = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shownLists[0]++;
            }
        });
        // 0 stands for the tab shown on opening, which needs no click; the others are clicked in
        // turn, ending with week so that the tab changes on every step.
        for (int tab : new int[]{0, R.id.list_month, R.id.list_all, R.id.list_week}) {
            int before = shownLists[0];
            if (tab != 0) {
                top.findViewById(tab).performClick();
                // Waiting for a new adapter change makes the row checks below read the newly
                // chosen period's list and not the previous one.
                until(() -> shownLists[0] > before);
            }
            until(() -> String.join("\n", rows(list)).contains("ID:" + less.id + " 3"));
            String shown = String.join("\n", rows(list));
            // Rows read as ID and gift count, and the five-gift user must come first. indexOf
            // gives -1 for a missing row, which the wait above rules out for the three-gift user.
            assertTrue(shown, shown.indexOf("ID:" + more.id + " 5") < shown.indexOf("ID:" + less.id + " 3"));
        }

        tapRow(list, "ID:" + more.id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        until(() -> ("ID:" + more.id).equals(((TextView) dialog.findViewById(R.id.persondialog_id)).getText().toString()));
        assertEquals("用户" + more.id, ((TextView) dialog.findViewById(R.id.persondialog_name)).getText().toString());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(top.getPackageManager()).installPackage(wechat);
        tapRow(list, "ID:" + more.id, R.id.toplist_share);
        // The expected toast is a failure prefix followed by the share error's message.
        until(() -> "失败share service not available".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the user's row and returns the profile dialog that opens. */
    private static Dialog tapUser(ListView list, Steps.User user) {
        tapRow(list, "ID:" + user.id);
        // The dialog is returned at once, possibly before its profile fields are filled, so
        // callers wait on its text.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsTappedWhileAnswersArePendingOpenOnlyTheProfileTapped() {
        Steps.User less = apiUser(), more = apiUser(), me = loginAsNewUser();
        sendGifts(me, publish(less, "榜单视频", 0), 1, 1);
        sendGifts(me, publish(more, "榜单视频", 0), 1, 2);
        // The activity is built and set up directly rather than opened from the main screen.
        ActivityController<ToplistActivity> top = Robolectric.buildActivity(ToplistActivity.class).setup();
        ListView list = top.get().findViewById(R.id.toplist);
        until(() -> String.join("\n", rows(list)).contains("ID:" + less.id));

        // a row of the week tapped before the month's list arrives
        top.get().findViewById(R.id.list_month).performClick();
        // The week list's row is tapped before the month list arrives, and the dialog must still
        // settle on the user tapped.
        Dialog first = tapUser(list, more);
        until(() -> text(first, R.id.persondialog_id).equals("ID:" + more.id));
        first.findViewById(R.id.persondialog_close).performClick();

        // follow pressed before the next profile arrives
        Dialog second = tapUser(list, less);
        // Follow is pressed while this dialog is still loading; the third dialog later proves the
        // other user did not become followed.
        second.findViewById(R.id.persondialog_islike).performClick();
        until(() -> text(second, R.id.persondialog_id).equals("ID:" + less.id));
        Dialog third = tapUser(list, more);
        until(() -> text(third, R.id.persondialog_id).equals("ID:" + more.id));
        assertEquals("关注", text(third, R.id.persondialog_islike));
    }
}
