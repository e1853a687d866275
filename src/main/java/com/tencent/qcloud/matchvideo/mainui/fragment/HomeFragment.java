/*
 * Home screen that holds three child fragments in one container, switched by three title tabs,
 * with two more buttons that open the top-list and search activities. initview either adds the
 * tabs or recovers them, and shows the first. onClick moves the underline and calls
 * toggleFragment, which shows the chosen tab and hides the others in a single transaction.
 * mSparseArray maps each tab index to its fragment, and mCurIndex records which tab is shown.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.activity.SearchActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.ToplistActivity;

import java.util.List;

/**
 * 主页页面
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    /**
     * Maps tab indexes 0 to 2 to their fragments, in the same order as the title buttons.
     */
    private SparseArray<Fragment> mSparseArray;

    private RecommendVideoListFragment mRecommendFragment;
    private VideoListFragment mVideoFragment;
    private ListFragment mCompetitionFragment;
    private FrameLayout homefg_parent;

    private LinearLayout mList;
    private LinearLayout title1;
    private LinearLayout title2;
    private LinearLayout title3;
    private ImageView mSearch;

    /**
     * Index of the visible tab; it lets toggleFragment skip a tap on the tab that is already
     * showing.
     */
    private int mCurIndex;

    private View home_title1line;
    private View home_title2line;
    private View home_title3line;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initview(view);

        return view;
    }

    private void initview(View view) {
        mList = view.findViewById(R.id.home_list);
        mList.setOnClickListener(this);
        title1 = view.findViewById(R.id.home_title1);
        title1.setOnClickListener(this);
        title2 = view.findViewById(R.id.home_title2);
        title2.setOnClickListener(this);
        title3 = view.findViewById(R.id.home_title3);
        title3.setOnClickListener(this);
        mSearch = view.findViewById(R.id.home_search);
        mSearch.setOnClickListener(this);

        home_title1line = view.findViewById(R.id.home_title1line);
        home_title2line = view.findViewById(R.id.home_title2line);
        home_title3line = view.findViewById(R.id.home_title3line);
        homefg_parent = view.findViewById(R.id.homefg_parent);
        // fragment
        // When the view is made again (after a rotation, or on a return from the back stack) the
        // child manager still holds the three tabs, in this order: they are taken back, not added
        // again.
        List<Fragment> tabs = getChildFragmentManager().getFragments();
        // The index order matches the add order below: recommend, video, list.
        mRecommendFragment = tabs.isEmpty() ? new RecommendVideoListFragment() : (RecommendVideoListFragment) tabs.get(0);
        mVideoFragment = tabs.isEmpty() ? new VideoListFragment() : (VideoListFragment) tabs.get(1);
        mCompetitionFragment = tabs.isEmpty() ? new ListFragment() : (ListFragment) tabs.get(2);


        mFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Adds the tabs only on first creation. Recovered fragments already sit in homefg_parent,
        // and adding a fragment that is already added throws.
        if (tabs.isEmpty()) {
            transaction.add(R.id.homefg_parent, mRecommendFragment);
            transaction.add(R.id.homefg_parent, mVideoFragment);
            transaction.add(R.id.homefg_parent, mCompetitionFragment);
        }

        // All three tabs are added once and switched by show and hide, so each keeps its views and
        // state. Only the recommend tab starts visible, as the new view's underline shows.
        transaction.show(mRecommendFragment).hide(mVideoFragment).hide(mCompetitionFragment).commit();
        // Reset to 0 to match the show above, whichever tab was visible before the view was
        // rebuilt.
        mCurIndex = 0;
        mSparseArray = new SparseArray<>();
        mSparseArray.put(0, mRecommendFragment);
        mSparseArray.put(1, mVideoFragment);
        mSparseArray.put(2, mCompetitionFragment);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_list:
                startActivity(new Intent(getContext(), ToplistActivity.class));
                break;
            case R.id.home_title1:
                // Each title shows only its own underline before switching, so the underline
                // follows the tap even when that tab is already shown.
                home_title1line.setVisibility(View.VISIBLE);
                home_title2line.setVisibility(View.GONE);
                home_title3line.setVisibility(View.GONE);
                toggleFragment(0);
                break;
            case R.id.home_title2:
                home_title1line.setVisibility(View.GONE);
                home_title2line.setVisibility(View.VISIBLE);
                home_title3line.setVisibility(View.GONE);
                toggleFragment(1);
                break;
            case R.id.home_title3:
                home_title1line.setVisibility(View.GONE);
                home_title2line.setVisibility(View.GONE);
                home_title3line.setVisibility(View.VISIBLE);
                toggleFragment(2);
                break;
            case R.id.home_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
        }
    }

    private void toggleFragment(int index) {
        // A tap on the visible tab commits nothing.
        if (index == mCurIndex) {
            return;
        }
        // Fetched again if null, although initview normally sets it.
        if (mFragmentManager == null) {
            mFragmentManager = getChildFragmentManager();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mSparseArray != null) {
            // Shows the fragment whose key matches and hides every other one in the same
            // transaction. Example: index 2 from 0 hides 0 and 1, shows 2 and sets mCurIndex to 2.
            for (int i = 0; i < mSparseArray.size(); i++) {
                if (index == mSparseArray.keyAt(i)) {
                    mCurIndex = index;
                    transaction.show(mSparseArray.valueAt(i));
                } else {
                    transaction.hide(mSparseArray.valueAt(i));
                }
            }
        }
        transaction.commit();

    }
}
