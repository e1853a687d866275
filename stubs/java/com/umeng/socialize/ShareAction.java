// Stand-in for Umeng share (not served by any registry here): sharing is a service not rebuilt, so every share reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    /** The activity is not read; nothing here needs it. */
    public ShareAction(Activity activity) {
    }

    /** The media and text are not read: every share fails. */
    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** The share board: reports the failure for its first platform on the main thread. */
    public void open() {
        final SHARE_MEDIA first = displayList.length > 0 ? displayList[0] : null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(first, unavailable()));
        }
    }

    /** Direct share: reports the failure from a worker thread (its callers prepare a Looper there). */
    public void share() {
        if (callback != null) {
            Thread t = new Thread(() -> callback.onError(platform, unavailable()), "share");
            t.setDaemon(true);
            t.start();
        }
    }

    private static Throwable unavailable() {
        return new IllegalStateException("share service not available");
    }
}
