package com.tencent.qcloud.matchvideo.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Template for the tab fragments: onCreateView inflates setLayout(), then runs initView() and
 * initData(). isVisible follows the user-visible hint (pager tabs) and hide/show (hosts that swap
 * fragments); each time the fragment becomes visible onVisible() is called, where subclasses
 * start their lazy loading.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    /** Whether the user sees this fragment now. */
    protected boolean isVisible;
    private View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayout(), container, false);
        // A pager sets the hint before the view exists; a fragment added directly keeps hint true.
        isVisible = getUserVisibleHint() && !isHidden();
        initView();
        initData();
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        changeVisibility(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        changeVisibility(!hidden);
    }

    private void changeVisibility(boolean visible) {
        isVisible = visible;
        if (visible) {
            onVisible();
        }
    }

    /** Called each time the fragment becomes visible. */
    protected void onVisible() {
    }

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public abstract void onClick(View v);

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) mRootView.findViewById(id);
    }

    protected void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
