/*
 * Hosts three ranking tabs in a ViewPager with a sliding tab strip. initView fills the titles and
 * builds one page per title through the getInstance methods of RibangFragment2, RibangFragment1
 * and RibangFragment3. It then hands both lists to a MyFrPagerAdapter on the child fragment
 * manager, so tab i shows fragments[i] under titles[i].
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

public class Paihangbang_fragment extends BaseFragment{

    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    private ViewPagerAdapter adapter;
    private RibangFragment1 fragment1;
    private RibangFragment2 fragment2;
    private RibangFragment3 fragment3;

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

        tabs = find(R.id.tabs);
        viewPager = find(R.id.pager);

        viewPager.setOffscreenPageLimit(0);

        // Both lists are cleared first, so running initView again rebuilds them instead of adding
        // a second set of three.
        titles.clear();
        titles.add("日榜");
        titles.add("周榜");
        titles.add("贡献榜");

        fragments.clear();
        viewPager.removeAllViews();

        // One page per title, in the titles' order, each given its own title bundle.
        for (String title : titles) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            // The first title maps to RibangFragment2, the second to RibangFragment1 and the third
            // to RibangFragment3, so the field numbers do not follow tab order.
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
