/*
 * Shows the user's videos as a two-column grid of covers and titles, fetched ten per page by POST
 * with pull-to-refresh and load-more. initView wires the views and listeners, then lazyLoad starts
 * an automatic refresh once the fragment is both created and visible. Refresh sets currentPage to
 * 1 and load-more raises it; both call list(), whose success handler picks parseJsonRefresh or
 * parseJsonMore by that number. Network errors, non-200 replies and empty pages during load-more
 * roll currentPage back so the same page is asked for again.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.userinfo.bean.User_Shipin_Bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

public class Shipin_Fragment extends  BaseFragment{

    /**
     * Single shared instance: created on the first getFragmentA call and returned by every later
     * call, so its loaded list and page number persist across uses.
     */
    private static Shipin_Fragment shipin_fragment;
    private User_Shipin_Bean shipin_bean;
    private Gson gson=new Gson ();
    private RecyclerView mRecyclerView;
    public RefreshLayout mRefreshLayout;
    /**
     * Page most recently requested; starts at 0, set to 1 by refresh and raised by load-more
     * before list() sends it.
     */
    private int currentPage=0;
    private BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private OkHttpClient mHttpClient;
    /**
     * Backing list handed to each adapter; it is changed in place with clear and addAll, so
     * adapters see the current items after notifyDataSetChanged.
     */
    private List<User_Shipin_Bean.DataBean> shipin_datas=new ArrayList<> ();
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private Dialog dialog;
    /**
     * Set in initView so lazyLoad never reaches mRefreshLayout before find has assigned it.
     */
    protected boolean isCreated = false;
    public static Shipin_Fragment getFragmentA(){
        if(shipin_fragment == null){
            shipin_fragment = new Shipin_Fragment();
        }
        return shipin_fragment;
    }
    @Override
    protected void initView() {
        isCreated = true;
        mLayoutManager = new GridLayoutManager (getContext (), 2);
        mRecyclerView=find(R.id.list_recycler_view);
        mRefreshLayout =find(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader ();
        mClassicsHeader.setLastUpdateTime(new Date (System.currentTimeMillis () - (int) System.currentTimeMillis ()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));//自定义日期格式
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        //刷新
        mRefreshLayout.setOnRefreshListener (new OnRefreshListener () {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always asks for page 1, which also sends the success handler down the
                // parseJsonRefresh branch.
                currentPage=1;
                list ();
            }
        });

        //加载
        mRefreshLayout.setOnLoadmoreListener (new OnLoadmoreListener () {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request; list() and parseJsonMore lower it again if that page
                // fails or comes back empty.
                currentPage++;
                list ();
            }
        });
        // Covers a fragment that is already visible when its views are created; onVisible covers
        // later appearances.
        lazyLoad();
    }
    @Override
    protected void onVisible() {
        super.onVisible();
        lazyLoad();
    }
    public void lazyLoad(){
        if (isCreated && isVisible){
            // autoRefresh fires the OnRefreshListener above, so every lazy load is a page-1
            // reload.
            mRefreshLayout.autoRefresh ();
        }
    }

    /**
     * Builds a new adapter over shipin_datas each time, but only the page-1 and non-200 paths call
     * it; parseJsonMore relies on the adapter left by an earlier refresh.
     */
    private void shipin_recycler(){
        mRecyclerView.setLayoutManager (mLayoutManager);
        mRecyclerView.setAdapter (mAdapter = new BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder>(R.layout.item_shipin,shipin_datas) {
                                        @Override
                                        protected void convert(BaseViewHolder holder, User_Shipin_Bean.DataBean bean) {
                                            ImageView shipin_fengmian= holder.getView (R.id.shipin_fengmian);
                                            Glide.with(getActivity()).load(bean.getFrontcover()).into(shipin_fengmian);
                                            holder.setText (R.id.shipin_title,bean.getTitle ());
                                        }
                                    }
        );
    }

    private void list(){
        SharedPreferences pres = getContext().getSharedPreferences("TCUserInfo", 0);
        String userid = pres.getString("userid", "");
        // A new loading dialog is stored in the field on each call, and both callbacks dismiss
        // whichever dialog the field holds when they run.
        dialog=WeiboDialogUtils.createLoadingDialog(getContext (), "加载中....");//加载动画
        Map <String, String> map = new HashMap <> ();
        map.put ("userid",userid);
        map.put ("num","10");
        map.put ("page",""+currentPage);
        VolleyRequestUtil.RequestPost (getContext (), "https://api.example/get_my_view", "tag", map, new VolleyListenerInterface (getContext (),
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss ();
                try {
                    shipin_bean = gson.fromJson (result, User_Shipin_Bean.class);
                    if (shipin_bean.getCode ()==200){
                        if (currentPage==1){
                            parseJsonRefresh (result);
                        }else {
                            parseJsonMore (result);
                        }
                    }else {
                        // On a non-200 reply a refresh empties the grid, while a load-more gives
                        // its page back: asking for page 3 leaves currentPage at 2, so the next
                        // load-more asks for 3 again.
                        if (currentPage==1){
                            shipin_datas.clear();
                        }else {
                            currentPage--;
                        }
                        shipin_recycler ();
                        mAdapter.notifyDataSetChanged ();
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace ();
                    mRefreshLayout.finishLoadmore();
                    mRefreshLayout.finishRefresh();
                }

            }
            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss ();
                // Page 1 is left as is so a failed refresh still counts as page 1; only load-more
                // pages are handed back.
                if (currentPage!=1){
                    currentPage--;
                }
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
            }
        });
    }
    //加载
    private void parseJsonMore(String result){
        shipin_bean = gson.fromJson (result, User_Shipin_Bean.class);
        // Items are appended before the size check; an empty page adds nothing, then rolls
        // currentPage back and shows the end-of-list toast.
        shipin_datas.addAll (shipin_bean.getData ());
        if (shipin_bean.getData ().size ()>0){
            mAdapter.notifyDataSetChanged ();
        }else {
            currentPage--;
            ToastUtil.showSingletonShort ("最后一条");
        }
        mRefreshLayout.finishLoadmore();
    }
    //刷新
    private void parseJsonRefresh(String result){
        // Replaces the list contents with page 1, rebuilds the adapter and stops only the refresh
        // spinner.
        currentPage=1;
        shipin_bean=gson.fromJson (result,User_Shipin_Bean.class);
        shipin_datas.clear ();
        shipin_datas.addAll (shipin_bean.getData ());
        shipin_recycler ();
        mAdapter.notifyDataSetChanged ();
        mRefreshLayout.finishRefresh();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragmnet_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
