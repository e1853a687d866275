/*
 * ScrollView that forwards each scroll-offset change to one optional listener, after the base
 * class has handled it. The two shorter constructors chain down to the three-argument one, passing
 * null attributes and a zero default style. The listener gets the new and old horizontal and
 * vertical offsets. Setting a new listener replaces the previous one, and passing null stops the
 * callbacks.
 */
package com.tencent.qcloud.matchvideo.zixun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

//scrollview监听
public class ObservableScrollView extends ScrollView {


    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The null check lets the view scroll normally when no listener is set.
        if (mOnObservableScrollViewScrollChanged != null) {
            mOnObservableScrollViewScrollChanged.onObservableScrollViewScrollChanged(l, t, oldl, oldt);
        }
    }


    public void setOnObservableScrollViewScrollChanged(OnObservableScrollViewScrollChanged changed) {
        this.mOnObservableScrollViewScrollChanged = changed;
    }

    private OnObservableScrollViewScrollChanged mOnObservableScrollViewScrollChanged;

    public interface OnObservableScrollViewScrollChanged {
        void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt);
    }
}
