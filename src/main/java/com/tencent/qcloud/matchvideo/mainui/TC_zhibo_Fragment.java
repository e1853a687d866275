/*
 * Builds a tab bar over a view pager holding four TCLiveListFragment pages, one per title. The tab
 * strip is bound to the pager after the adapter is set, and the pager then opens on the second
 * tab. Pages are created through the child fragment manager, so this fragment owns them.
 */
package com.tencent.qcloud.matchvideo.mainui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gxz.PagerSlidingTabStrip;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.base.ViewPagerAdapter;
import com.tencent.qcloud.matchvideo.mainui.list.TCLiveListFragment;

import java.util.ArrayList;

public class TC_zhibo_Fragment extends BaseFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private ProgressBar progressBar;
    private ArrayList<String> titles = new ArrayList<>();
    private ViewPagerAdapter adapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TCLiveListFragment fragment2;
    private TCLiveListFragment fragment4;
    private TCLiveListFragment fragment3;
    private TCLiveListFragment fragment1;
    private TCLiveListFragment fragment5;
    @Override
    protected int setLayout() {
        return R.layout.fragment_zixun;
    }

    @Override
    protected void initView() {
        tabs = find(R.id.tabs);
        viewPager = find(R.id.pager);
        viewPager.setOffscreenPageLimit(0);
        // Both lists are cleared before filling, so a second initView call rebuilds four pages
        // rather than appending four more.
        titles.clear();
        titles.add("直播");
        titles.add("短视频");
        titles.add("电视");
        titles.add("购物");

        fragments.clear();
        viewPager.removeAllViews();
        for (String name : titles) {
            // One fragment per tab, in the titles' order; each receives its tab name under the
            // "title" key.
            Bundle bundle = new Bundle();
            bundle.putString("title",name);
            fragments.add(TCLiveListFragment.getInstance(bundle));
           }
        // Titles and fragments are passed as parallel lists: index i of titles labels page i of
        // fragments.
        viewPager.setAdapter(new MyFrPagerAdapter(getChildFragmentManager(), titles, fragments));
        // Must follow setAdapter, because the strip reads its tab count and titles from the
        // pager's adapter.
        tabs.setViewPager(viewPager);
        // Index 1 selects the second title, 短视频, as the first page shown.
        viewPager.setCurrentItem(1);
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
