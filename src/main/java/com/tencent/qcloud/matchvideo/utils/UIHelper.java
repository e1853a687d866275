package com.tencent.qcloud.matchvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's shared screens.
 */
public class UIHelper {

    /** Shows url in WebViewActivity under the given title. */
    public static void showWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
