package com.tencent.qcloud.matchvideo.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Small view helpers.
 */
public class SimpleUtils {

    /**
     * Counts down on a "send code" button: it shows the seconds left ("59秒" …) and is disabled,
     * stepping every step seconds, then shows resetText and is enabled again. A view that is gone
     * meanwhile ends the countdown.
     */
    public static void startTimer(final WeakReference<TextView> ref, final String resetText, final int seconds, final int step) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Runnable() {
            private int left = seconds;

            @Override
            public void run() {
                TextView view = ref.get();
                if (view == null) {
                    return;
                }
                if (left <= 0) {
                    view.setText(resetText);
                    view.setEnabled(true);
                    return;
                }
                view.setEnabled(false);
                view.setText(left + "秒");
                left -= step;
                handler.postDelayed(this, step * 1000L);
            }
        }.run();
    }
}
