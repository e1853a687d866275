package com.tencent.qcloud.matchvideo.userinfo.activity;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.loginAsNewUser;
import static com.tencent.qcloud.matchvideo.Steps.profileTab;
import static com.tencent.qcloud.matchvideo.Steps.rows;
import static com.tencent.qcloud.matchvideo.Steps.text;
import static com.tencent.qcloud.matchvideo.Steps.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.Steps;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Tiezi_ActivityTest {

    @Rule
    public TemporaryFolder run = new TemporaryFolder();

    @Test
    public void myPostsShowTheirPicturesCountsAndTimeAndOpenTheArticle() throws IOException {
        Steps.User me = loginAsNewUser();
        Fabu_ActivityTest.publish("我的帖子", Fabu_ActivityTest.picture(run.newFile("a.png")));

        CHMainActivity profile = profileTab();
        until(() -> text(profile, R.id.tv_ui_nickname).equals("用户" + me.id));
        profile.findViewById(R.id.posts_num).performClick();
        Tiezi_Activity mine = follow(Tiezi_Activity.class);
        RecyclerView list = mine.findViewById(R.id.zixun_recycler_view);
        until(() -> rows(list).contains("我的帖子"));
        assertEquals("用户" + me.id + " 刚刚 我的帖子 评论  0 阅读  0 点赞 随喜\n", rows(list));
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_kuang).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.zixun_dongtai_dianzan).getVisibility());

        row.performClick();
        Intent article = Steps.next(Message_Activity.class);
        assertEquals("2", article.getStringExtra("flag"));
        Message_Activity read = Steps.start(Message_Activity.class, article);
        until(() -> "我的帖子".contentEquals(((android.widget.TextView) read.findViewById(R.id.message_content)).getText()));
        ((SmartRefreshLayout) mine.findViewById(R.id.refreshLayout)).autoRefresh();
        until(() -> rows(list).contains("阅读  1"));
    }
}
