// Part of the stand-ins for TwinklingRefreshLayout and SmartRefreshLayout (not served by any registry here): the pull gesture both share.
package com.lcodecore.tkrefreshlayout;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public final class PullGesture {

    private final View layout;
    private float downY;

    public PullGesture(View layout) {
        this.layout = layout;
    }

    /** The first visible scrolling view in v (v itself included), or null. */
    public static View findScrollable(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof RecyclerView) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findScrollable(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** For onInterceptTouchEvent: a vertical drag that target cannot scroll any further is taken over as a pull. */
    public boolean intercept(MotionEvent e, View target) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - downY;
            int slop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
            if (target == null) return false;
            if (dy > slop && !target.canScrollVertically(-1)) return true;
            if (dy < -slop && !target.canScrollVertically(1)) return true;
        }
        return false;
    }

    /** For onTouchEvent: +1 when the touch is released after a pull down, -1 after a pull up, else 0. */
    public int release(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = e.getY() - downY;
            float trigger = 60 * layout.getResources().getDisplayMetrics().density;
            if (dy > trigger) return 1;
            if (dy < -trigger) return -1;
        }
        return 0;
    }
}
