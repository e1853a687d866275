/*
 * Tests another user's page, opened with an integer id extra. The page must show the header text
 * and fill two preview lists, one for videos and one for matches. Its more-links must open
 * MyMatchActivity and MyVideoActivity with the titles used for someone else's lists. A second test
 * pauses and resumes the page, which reloads it, and checks that a video tapped during that reload
 * still opens the player.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.tapRow;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.tencent.qcloud.matchvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OtherPersonMsgActivityTest {

    @Test
    public void showsTheirHeaderVideosAndMatchesAndOpensTheirFullLists() {
        OtherPersonMsgActivity page = start(OtherPersonMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherPersonMsgActivity.class).putExtra("id", 10001));
        until(() -> text(page, R.id.personheader_name).equals("舞者小林"));
        assertEquals("热爱街舞", text(page, R.id.personheader_sortmsg));
        AdapterView<?> videos = page.findViewById(R.id.my_video), matches = page.findViewById(R.id.my_match);
        // Both previews are awaited in one condition because they load separately and may finish
        // in either order.
        until(() -> rows(videos).size() == 3 && rows(matches).size() == 1);
        // The row text doubles as the assertion message, so a failure prints what the row actually
        // showed.
        assertTrue(rows(videos).get(0), rows(videos).get(0).contains("周末随拍"));
        assertTrue(rows(matches).get(0), rows(matches).get(0).contains("春季舞蹈大赛"));

        page.findViewById(R.id.most_match).performClick();
        MyMatchActivity theirMatches = follow(MyMatchActivity.class);
        // For another user's matches the screen uses this title, which is not the one used for the
        // logged-in user's own list.
        assertEquals("TA的大赛", text(theirMatches, R.id.title));
        AdapterView<?> matchList = theirMatches.findViewById(R.id.match_list);
        until(() -> rows(matchList).size() == 1 && rows(matchList).get(0).contains("春季舞蹈大赛"));

        page.findViewById(R.id.most_video).performClick();
        MyVideoActivity theirVideos = follow(MyVideoActivity.class);
        assertEquals("TA的视频", text(theirVideos, R.id.title));
        AdapterView<?> videoGrid = theirVideos.findViewById(R.id.main_rv_video_list);
        until(() -> rows(videoGrid).size() == 3);
    }

    @Test
    public void aVideoTappedWhileThePageReloadsOnReturnOpensThePlayer() {
        // buildActivity(...).setup() is used instead of start so that the controller stays
        // available for the pause and resume below.
        ActivityController<OtherPersonMsgActivity> page = Robolectric.buildActivity(OtherPersonMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherPersonMsgActivity.class).putExtra("id", 10001)).setup();
        AdapterView<?> videos = page.get().findViewById(R.id.my_video);
        until(() -> rows(videos).size() == 3);

        // Pausing and resuming makes the page reload on return. The tap comes straight afterwards,
        // while that reload may still be running, and it must still start VodPlayerActivity.
        page.pause().resume();
        tapRow(videos, "周末随拍");
        next(VodPlayerActivity.class);
    }
}
