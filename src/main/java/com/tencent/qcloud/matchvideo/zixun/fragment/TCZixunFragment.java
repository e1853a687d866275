/*
 * Hosts three feed tabs in a ViewPager with a sliding tab strip. initView builds the title list
 * and creates one page per title, with the title in the page's arguments. It then hands both lists
 * to MyFrPagerAdapter on the child fragment manager and opens the first tab. Titles and pages pair
 * up by index: the first title goes to TCZ1Fragment, the second to TCZ2Fragment and each later one
 * to TCZ3Fragment.
 */
package com.tencent.qcloud.matchvideo.zixun.fragment;

import android.os.Bundle;
import android.util.Log;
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

public class TCZixunFragment extends BaseFragment {
    private TCZ1Fragment fragment1;
    private TCZ2Fragment fragment2;
    private TCZ3Fragment fragment3;
    private ProgressBar progressBar;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    @Override
    protected void initView() {
        tabs = find(R.id.tabs);
        viewPager = find(R.id.pager);
        // ViewPager raises any limit below 1 to 1, so one page on each side of the current one is
        // still kept alive.
        viewPager.setOffscreenPageLimit(0);
        // Both lists are cleared before refilling, so a repeated initView does not stack duplicate
        // tabs.
        titles.clear();
        titles.add("每日禅语");
        titles.add("法事资讯");
        titles.add("佛友动态");
        fragments.clear();
        viewPager.removeAllViews();
        for (String title : titles) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            // getInstance on each page class is static, so calling it through the unassigned
            // field does not dereference it. Each pass adds the one page of its title.
            switch (fragments.size()) {
                case 0:
                    fragments.add(fragment1.getInstance(bundle));
                    break;
                case 1:
                    fragments.add(fragment2.getInstance(bundle));
                    break;
                default:
                    fragments.add(fragment3.getInstance(bundle));
            }
        }
        // The adapter receives titles and fragments as parallel lists, so they must keep the same
        // length and order.
        viewPager.setAdapter(new MyFrPagerAdapter(getChildFragmentManager(), titles, fragments));
        tabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public void onStop() {
        super.onStop();
        Log.i("ceshi", "cesj");
    }

    public void onResume(){
        super.onResume();
        Log.i("ceshi","222222");
    }
    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_zixun;
    }

    @Override
    public void onClick(View view) {

    }
}
