/*
 * Screen that, as written, only sets the base class's rotation flag during parameter setup and
 * binds the shared list layout; its view, click, data and business hooks have empty bodies, and
 * none of its methods touch the list, adapter or network fields.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.userinfo.bean.User_Shipin_Bean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class Shipin_Activity extends BaseActivity {


    private User_Shipin_Bean shipin_bean;
    private Gson gson;

    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;
    private int currentPage=0;
    private BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private OkHttpClient mHttpClient;
    private List<User_Shipin_Bean.DataBean> shipin_datas=new ArrayList<> ();
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private Dialog dialog;

    @Override
    public void initParms(Bundle parms) {
        // Sets the base class's rotation flag to true; what that flag does is handled in
        // BaseActivity.
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        // Uses the same list layout as Shipin_Fragment, which holds refreshLayout and
        // list_recycler_view.
        return R.layout.fragmnet_list;
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

}
