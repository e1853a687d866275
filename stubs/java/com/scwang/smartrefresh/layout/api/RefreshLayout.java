// Stand-in for SmartRefreshLayout 1.0.x (not served by any registry here): the refresh layout's interface as the app uses it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    ClassicsHeader getRefreshHeader();

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Shows the header in its refreshing state and calls the refresh listener. */
    void autoRefresh();

    /** Shows the footer in its loading state and calls the load-more listener, as a pull-up does. */
    void autoLoadmore();

    void finishRefresh();

    void finishLoadmore();
}
