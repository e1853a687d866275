// Stand-in for Umeng share (not served by any registry here): WeChat sign-in is a service not rebuilt, so it always reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Starts, then fails on the main thread: no sign-in service is reachable here. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onError(platform, 0, new IllegalStateException("sign-in service not available"));
        });
    }

    /** Nothing is pending: no sign-in screen is ever started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
