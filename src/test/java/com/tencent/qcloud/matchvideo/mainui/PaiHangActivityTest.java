/*
 * Opens the ranking page from the score on the profile tab and checks how its three period tabs
 * drive a WebView. Every tab tap must load the rank URL for the user with that period's type
 * letter and show only that tab's indicator. The close text must finish the page.
 */
package com.tencent.qcloud.matchvideo.mainui;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.tapText;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaiHangActivityTest {

    @Test
    public void myScoreOpensMyRankingPageWhoseTabsLoadEachPeriod() {
        Steps.User me = loginAsNewUser();
        CHMainActivity main = profileTab();
        until(() -> main.findViewById(R.id.personheader_integral).isShown());
        main.findViewById(R.id.personheader_integral).performClick();
        PaiHangActivity page = follow(PaiHangActivity.class);

        WebView web = page.findViewById(R.id.order_wv);
        // The user id comes from the freshly logged-in user, so the URL differs on each run and is
        // rebuilt here rather than fixed.
        String url = "http://live.example//rank?userid=" + me.id + "&type=";
        // Before any tap the page has already loaded type m, the same type the third tab loads.
        assertEquals(url + "m", shadowOf(web).getLastLoadedUrl());
        int[][] tabs = {{R.id.ll_day, R.id.day_week}, {R.id.ll_week, R.id.view_week}, {R.id.ll_all, R.id.view_all}};
        String[] types = {"d", "w", "m"};
        for (int i = 0; i < tabs.length; i++) {
            page.findViewById(tabs[i][0]).performClick();
            assertEquals(url + types[i], shadowOf(web).getLastLoadedUrl());
            for (int[] tab : tabs) {
                // Only the tapped tab's indicator may be visible: on i = 1, tapping ll_week loads
                // type w and leaves view_week shown, day_week and view_all hidden.
                assertEquals(tab == tabs[i], page.findViewById(tab[1]).getVisibility() == View.VISIBLE);
            }
        }

        tapText(page, "关闭");
        assertTrue(page.isFinishing());
    }
}
