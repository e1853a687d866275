/*
 * Hosts three ranking tabs for one user. initView reads "userID" from the fragment arguments and
 * builds one page per title: a RibangFragmentRi, a RibangFragmentZou and a RibangFragmentyueb.
 * Each page gets a bundle holding its title and that userID. The titles and pages then go to a
 * MyFrPagerAdapter on the child fragment manager, so tab i shows fragments[i] under titles[i].
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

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

import java.util.ArrayList;

public class Paihangbang_fragment2 extends BaseFragment {

    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    private String userID;

    private ViewPagerAdapter adapter;
    private RibangFragmentZou fragment1;
    private RibangFragmentRi fragment2;
    private RibangFragmentyueb fragment3;

    /**
     * 存储
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    protected int setLayout() {
        return R.layout.activity_paihangbang;
    }

    @Override
    protected void initView() {

        // Arguments must be set before initView runs. The value read here, which is null if the
        // key is absent, is passed on unchanged to every page.
        userID = getArguments().getString("userID");
        tabs = find(R.id.tabs);
        viewPager = find(R.id.pager);

        viewPager.setOffscreenPageLimit(0);

        titles.clear();
        titles.add("日榜");
        titles.add("周榜");
        titles.add("月榜");

        // Both lists are cleared first, so running initView again rebuilds them instead of adding
        // duplicate pages.
        fragments.clear();
        viewPager.removeAllViews();

        // One page per title, in the titles' order; every bundle carries the same userID.
        for (String title : titles) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("userID", userID);
            // The first title maps to RibangFragmentRi, the second to RibangFragmentZou and the
            // third to RibangFragmentyueb.
            fragments.add(title.equals("日榜") ? fragment2.getInstance(bundle)
                    : title.equals("周榜") ? fragment1.getInstance(bundle) : fragment3.getInstance(bundle));
        }

        viewPager.setAdapter(new MyFrPagerAdapter(getChildFragmentManager(), titles,  fragments));
        // The strip reads its tabs from the pager's adapter, so the adapter has to be set before
        // this call.
        tabs.setViewPager(viewPager);
        // Opens on the first tab.
        viewPager.setCurrentItem(0);


    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View view) {

    }
}
