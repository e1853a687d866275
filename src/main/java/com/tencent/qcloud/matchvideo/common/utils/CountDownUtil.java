package com.tencent.qcloud.matchvideo.common.utils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Countdown on a "get code" TextView: while it runs the view shows the seconds left in the
 * counting colour and its taps go to the listener given here instead of the view's own; at the
 * end the text, the normal colour and the view's own taps come back.
 */
public class CountDownUtil {

    private final TextView view;
    private long millis = 60000;
    private int normalColorRes;
    private int countingColorRes;
    private View.OnClickListener countingListener;

    public CountDownUtil(TextView view) {
        this.view = view;
    }

    public CountDownUtil setCountDownMillis(long millis) {
        this.millis = millis;
        return this;
    }

    /** Colour resources: the normal one and the one while counting. */
    public CountDownUtil setCountDownColor(int normalColorRes, int countingColorRes) {
        this.normalColorRes = normalColorRes;
        this.countingColorRes = countingColorRes;
        return this;
    }

    /** Listener for taps made while the countdown runs. */
    public CountDownUtil setOnClickListener(View.OnClickListener listener) {
        this.countingListener = listener;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void start() {
        final CharSequence text = view.getText();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && countingListener != null) {
                    countingListener.onClick(v);
                }
                return true;
            }
        });
        if (countingColorRes != 0) {
            view.setTextColor(view.getResources().getColor(countingColorRes));
        }
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                view.setOnTouchListener(null);
                view.setText(text);
                if (normalColorRes != 0) {
                    view.setTextColor(view.getResources().getColor(normalColorRes));
                }
            }
        }.start();
    }
}
