package com.tencent.qcloud.matchvideo.base;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base type for pagers of plain views. The screens only declare fields of this type; they page
 * through MyFrPagerAdapter.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {
}
