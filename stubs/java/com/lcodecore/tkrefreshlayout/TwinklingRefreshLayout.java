// Stand-in for TwinklingRefreshLayout (not served by any registry here): a container around one child that calls its listener on pull-down (refresh) and pull-up or reaching the end (load more).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean loadingMore;
    private TextView status;
    private final PullGesture pull = new PullGesture(this);

    // Reaching the end of the scrolled content starts a load-more when auto load-more is on.
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (!autoLoadMore || loadingMore) return;
            View target = scrollTarget();
            if (target != null && target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** What a pull-down does: shows the refreshing state and calls onRefresh. */
    public void startRefresh() {
        if (!enableRefresh) return;
        showStatus("正在刷新...", Gravity.TOP);
        if (listener != null) listener.onRefresh(this);
    }

    /** What a pull-up at the end does: shows the loading state and calls onLoadMore. */
    public void startLoadMore() {
        if (!enableLoadmore) return;
        loadingMore = true;
        showStatus("正在加载...", Gravity.BOTTOM);
        if (listener != null) listener.onLoadMore(this);
    }

    public void finishRefreshing() {
        if (status != null) status.setVisibility(GONE);
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (status != null) status.setVisibility(GONE);
    }

    private void showStatus(String text, int gravity) {
        if (status == null) {
            status = new TextView(getContext());
            status.setPadding(0, 16, 0, 16);
            status.setGravity(Gravity.CENTER);
            addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ((LayoutParams) status.getLayoutParams()).gravity = gravity;
        status.setText(text);
        status.setVisibility(VISIBLE);
        status.bringToFront();
        status.requestLayout();
    }

    /** The first visible scrolling view inside, or the content child itself. */
    private View scrollTarget() {
        View content = getChildAt(0) == status ? getChildAt(1) : getChildAt(0);
        View found = PullGesture.findScrollable(content);
        return found != null ? found : content;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return pull.intercept(e, scrollTarget());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int direction = pull.release(e);
        if (direction > 0) startRefresh();
        else if (direction < 0) startLoadMore();
        return true;
    }
}
