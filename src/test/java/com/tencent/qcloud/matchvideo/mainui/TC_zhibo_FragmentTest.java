/*
 * Opens the zhibo tab of the main screen and checks its four-page ViewPager: tab labels in order,
 * each page built with its own title argument, and the pager opening on the second page. For every
 * page the grid must end up with as many items as the server's first page of videos, with the
 * first item's title matching. The server list is fetched once through api as the reference.
 */
package com.tencent.qcloud.matchvideo.mainui;

import static com.tencent.qcloud.matchvideo.Steps.api;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.pagerTab;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tab;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TC_zhibo_FragmentTest {

    @Test
    public void fourTabsInTitleOrderOpenOnShortVideosEachListingTheVideos() {
        Steps.User me = loginAsNewUser();
        CHMainActivity main = start(CHMainActivity.class);
        View page = tab(main, R.id.btn_zhibo, TC_zhibo_Fragment.class);
        ViewPager pager = page.findViewById(R.id.pager);
        // The tab strip's labels sit inside its first child, not in the strip itself.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"直播", "短视频", "电视", "购物"};
        assertEquals(titles.length, tabs.getChildCount());
        // Index 1 is the second title, so the screen opens on 短视频.
        assertEquals(1, pager.getCurrentItem());

        JsonArray videos = api(me, "api/video/get_video_list", "page", 1).getAsJsonObject().getAsJsonArray("list");
        for (int i = 0; i < titles.length; i++) {
            TextView label = (TextView) tabs.getChildAt(i);
            assertEquals(titles[i], label.getText().toString());
            // each page is its own tab's list
            assertEquals(titles[i], ((MyFrPagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString("title"));
            GridView grid = pagerTab(page, i).findViewById(R.id.live_list);
            // The grid fills only after its page loads, so each page is awaited before its items
            // are counted.
            until(() -> grid.getChildCount() > 0);
            assertEquals(videos.size(), grid.getAdapter().getCount());
            // All four pages must show the same first video as the reference list.
            assertEquals(videos.get(0).getAsJsonObject().get("title").getAsString(), text(grid.getChildAt(0), R.id.live_title));
        }
    }
}
