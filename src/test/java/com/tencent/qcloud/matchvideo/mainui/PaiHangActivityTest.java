package com.tencent.qcloud.matchvideo.mainui;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.start;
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

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PaiHangActivityTest {

    @Test
    public void myScoreOpensMyRankingPageWhoseTabsLoadEachPeriod() {
        Steps.User me = loginAsNewUser();
        CHMainActivity main = start(CHMainActivity.class);
        main.findViewById(R.id.btn_user).performClick();
        until(() -> main.findViewById(R.id.personheader_integral).isShown());
        main.findViewById(R.id.personheader_integral).performClick();
        PaiHangActivity page = follow(PaiHangActivity.class);

        WebView web = page.findViewById(R.id.order_wv);
        String url = "http://live.example//rank?userid=" + me.id + "&type=";
        assertEquals(url + "m", shadowOf(web).getLastLoadedUrl());
        int[][] tabs = {{R.id.ll_day, R.id.day_week}, {R.id.ll_week, R.id.view_week}, {R.id.ll_all, R.id.view_all}};
        String[] types = {"d", "w", "m"};
        for (int i = 0; i < tabs.length; i++) {
            page.findViewById(tabs[i][0]).performClick();
            assertEquals(url + types[i], shadowOf(web).getLastLoadedUrl());
            for (int[] tab : tabs) {
                assertEquals(tab == tabs[i], page.findViewById(tab[1]).getVisibility() == View.VISIBLE);
            }
        }

        ArrayList<View> close = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertTrue(page.isFinishing());
    }
}
