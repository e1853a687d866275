/*
 * Checks that the agreement links on the login and register screens each open the web view screen
 * with the right title and address. Each test clicks a link, follows the web view activity it
 * started, and uses one helper to compare the title bar's text with the URL that Robolectric
 * recorded as last loaded.
 */
package com.tencent.qcloud.matchvideo.utils;

import static com.tencent.qcloud.matchvideo.Steps.follow;
import static com.tencent.qcloud.matchvideo.Steps.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.TCRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void theLoginAndRegisterLinksShowTheirAgreements() {
        start(TCLoginActivity.class).findViewById(R.id.xieyi).performClick();
        assertShows(follow(WebViewActivity.class), "用户协议", "http://app.example/wap/post/user_xieyi.html");

        start(TCRegisterActivity.class).findViewById(R.id.webxieyi).performClick();
        assertShows(follow(WebViewActivity.class), "注册协议", "http://admin.host.example/wap/post/detail");
    }

    private static void assertShows(Activity page, String title, String url) {
        ViewGroup bar = page.findViewById(R.id.webview_title);
        // The title is read from the bar's second child, at index 1, so this check breaks if the
        // bar's child order changes.
        assertEquals(title, ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
