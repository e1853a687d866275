/*
 * Robolectric tests for the follows and fans lists, which share one screen class and both open a
 * user's homepage from a row. Follows are set up on the server with HttpClien.setFollow while the
 * follower is logged in, switching logins as needed. The first test checks each list's title,
 * rows, and the homepage intent's extras. Rows in the follows list open the homepage for a result
 * with code 100; rows in the fans list open it without one. The second test checks that the
 * follows list reloads both when the homepage unfollows and when the homepage returns RESULT_OK.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.call;
import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.login;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.next;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static com.tencent.qcloud.matchvideo.Steps.texts;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class Guanzhu_ActivityTest {

    @Test
    public void followsAndFansListTheUsersAndARowOpensTheirHomepage() {
        Steps.User fan = loginAsNewUser();
        // The fan is created first; creating me leaves me logged in for the next two follows.
        Steps.User me = loginAsNewUser();
        call(c -> HttpClien.setFollow(me.id, "10001", c));
        call(c -> HttpClien.setFollow(me.id, "10002", c));
        // Logging in as the fan lets the fan follow me; then me logs back in before the profile
        // tab is opened.
        login(fan.phone, fan.password);
        call(c -> HttpClien.setFollow(fan.id, me.id, c));
        login(me.phone, me.password);
        CHMainActivity main = profileTab();

        main.findViewById(R.id.fans_num).performClick();
        Guanzhu_Activity stars = follow(Guanzhu_Activity.class);
        assertTrue(texts(stars.findViewById(R.id.tiezi_back)).contains("我的关注"));
        until(() -> rows(list(stars)).contains("舞者小林"));
        String rows = rows(list(stars));
        // User 10002 was followed second and its row, "小歌手", is listed first; the click on child 0
        // below opens starid 10002.
        assertTrue(rows.indexOf("小歌手") < rows.indexOf("舞者小林"));
        assertTrue(rows.contains("唱歌是我的快乐"));
        list(stars).getChildAt(0).performClick();
        Intent home = next(User_Activity.class);
        assertEquals("10002", home.getStringExtra("starid"));
        assertEquals("1", home.getStringExtra("flag"));
        // The follows list opens the homepage for a result with request code 100.
        assertEquals(100, shadowOf(stars).getNextStartedActivityForResult().requestCode);

        main.findViewById(R.id.start_num).performClick();
        Guanzhu_Activity fans = follow(Guanzhu_Activity.class);
        assertTrue(texts(fans.findViewById(R.id.tiezi_back)).contains("我的粉丝"));
        until(() -> rows(list(fans)).contains("用户" + fan.id));
        list(fans).getChildAt(0).performClick();
        home = next(User_Activity.class);
        assertEquals(fan.id, home.getStringExtra("starid"));
        assertEquals("2", home.getStringExtra("flag"));
        // A code of -1 means the fans list opened the homepage with a plain start, not for a
        // result.
        assertEquals(-1, shadowOf(fans).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theListReloadsWhenAHomepageUnfollowsAndWhenItReturns() {
        Steps.User me = loginAsNewUser();
        call(c -> HttpClien.setFollow(me.id, "10001", c));
        call(c -> HttpClien.setFollow(me.id, "10002", c));
        // The screen is started directly with the "get_mystars" flag instead of through the
        // profile tab.
        Guanzhu_Activity stars = start(Guanzhu_Activity.class,
                new Intent(Intent.ACTION_VIEW).setClassName("com.tencent.qcloud.matchvideo", Guanzhu_Activity.class.getName())
                        .putExtra("flag", "get_mystars"));
        until(() -> rows(list(stars)).contains("小歌手"));
        list(stars).getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(stars).getNextStartedActivityForResult();
        // The homepage is started from the very intent the list sent, so it gets the same starid
        // and flag.
        User_Activity home = start(User_Activity.class, opened.intent);
        until(() -> "小歌手".equals(((TextView) home.findViewById(R.id.user_name)).getText().toString()));

        home.findViewById(R.id.user_guanzhu).performClick();
        // The first tap unfollows, and the list drops the row while the homepage is still open.
        until(() -> !rows(list(stars)).contains("小歌手"));
        // The second tap follows again.
        home.findViewById(R.id.user_guanzhu).performClick();
        until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        ((ViewGroup) home.findViewById(R.id.user_back)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        // The homepage's result is handed back by hand, and receiving it makes the list reload
        // with "小歌手" again.
        shadowOf(stars).receiveResult(opened.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        until(() -> rows(list(stars)).contains("小歌手"));
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.zixun_recycler_view);
    }
}
