/*
 * Shows a tab strip over a ViewPager with two fragment pages. initView fills titles, then builds
 * one fragment per title, each with a Bundle carrying that title; "法师" gets TCUserInfoFragment1
 * and any other title gets TCUserInfoFragment2. Both lists go to MyFrPagerAdapter in the same
 * order, so titles index i labels fragments index i. The back control in the title bar finishes
 * the activity.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gxz.PagerSlidingTabStrip;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.base.ViewPagerAdapter;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

import java.util.ArrayList;

/**
 * 用户信息-个人资料
 */

public class TCUserInfoZiliaoActivity extends BaseActivity {
    private TCActivityTitle back;
    private ProgressBar progressBar;
    private PagerSlidingTabStrip tabs;//导航栏指示符
    private ViewPager viewPager;// viewpager
    private ViewPagerAdapter adapter;//viewpager适配
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> titles = new ArrayList<String>();
    private TCUserInfoFragment1 fragment1;
    private TCUserInfoFragment2 fragment2;

    @Override
    public int bindLayout() {
        return R.layout.activity_userinfo_ziliao;
    }

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View parentView) {
        tabs = $(R.id.tabs);
        back = $(R.id.shiming_back);
        viewPager = $(R.id.pager);
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        // Both lists are cleared before filling, so running initView again does not add duplicate
        // pages.
        titles.clear();
        titles.add("法师");
        titles.add("居士");
        fragments.clear();
        viewPager.removeAllViews();
        MyFrPagerAdapter adapter;
        for (String title : titles) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragments.add(title.equals("法师") ? fragment1.getInstance(bundle) : fragment2.getInstance(bundle));
        }
        adapter = new MyFrPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        // The tab strip reads pages and titles from the pager, so this must come after setAdapter.
        tabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initData() {
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){

        }

    }

}
