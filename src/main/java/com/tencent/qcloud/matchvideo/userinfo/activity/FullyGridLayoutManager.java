package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that takes the full height of its rows inside a scrolling page. GridLayoutManager already
 * measures all its rows when the RecyclerView wraps its content, so nothing is added.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
