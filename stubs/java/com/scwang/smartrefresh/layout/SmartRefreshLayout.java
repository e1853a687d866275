// Stand-in for SmartRefreshLayout 1.0.x (not served by any registry here): a vertical container (header, content, footer) that calls its listeners on pull-down (refresh) and pull-up (load more).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.PullGesture;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

/**
 * This stub extends LinearLayout and stacks its children vertically. SmartRefreshLayout is a
 * ViewGroup that drags the header and footer in with the finger, while here they only appear or
 * hide.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private ClassicsHeader header;
    private TextView footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private final PullGesture pull = new PullGesture(this);

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // A ClassicsHeader declared in the layout is used; otherwise one is added on top. The layout is only
    // ever inflated, so its parts are set up here.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsHeader) header = (ClassicsHeader) getChildAt(i);
        }
        // The contents share the room left between header and footer.
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            if (getChildAt(i) != header && lp.height == LayoutParams.MATCH_PARENT) {
                lp.height = 0;
                lp.weight = 1;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        header.setVisibility(GONE);
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setText("正在加载...");
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ClassicsHeader getRefreshHeader() {
        return header;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void autoRefresh() {
        // The header only turns visible and the listener runs at once, with none of
        // SmartRefreshLayout's pull animation.
        header.setVisibility(VISIBLE);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    @Override
    public void autoLoadmore() {
        if (loadmoreListener == null) return;
        footer.setVisibility(VISIBLE);
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public void finishRefresh() {
        header.setVisibility(GONE);
        header.setLastUpdateTime(new Date());
    }

    @Override
    public void finishLoadmore() {
        footer.setVisibility(GONE);
    }

    /** The first visible scrolling view among the contents, or the first content child. */
    private View scrollTarget() {
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) continue;
            if (first == null) first = child;
            View found = PullGesture.findScrollable(child);
            if (found != null) return found;
        }
        return first;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return pull.intercept(e, scrollTarget());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int direction = pull.release(e);
        if (direction > 0) autoRefresh();
        else if (direction < 0) autoLoadmore();
        return true;
    }
}
