package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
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
import com.tencent.qcloud.matchvideo.common.utils.DateUtils;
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

public class Zhibo_Fragment  extends BaseFragment {

    private static Zhibo_Fragment zhibo_fragment;

    public static Zhibo_Fragment getFragmentB(){
        if (zhibo_fragment==null) {
            zhibo_fragment=new Zhibo_Fragment();
        }
        return zhibo_fragment;
    }

    private OkHttpClient mHttpClient;
    private Gson gson=new Gson();
    private User_Shipin_Bean shipin_bean;
    private int currentPage=0;
    private List<User_Shipin_Bean.DataBean> shipin_datas=new ArrayList<>();
    private RecyclerView mRecyclerView;//列表

    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    public RefreshLayout mRefreshLayout;
    private Dialog dialog;


    private BaseQuickAdapter<User_Shipin_Bean.DataBean,BaseViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected int setLayout() {
        return R.layout.fragmnet_list;
    }

    @Override
    protected void initView() {
        isCreated=true;
        mLayoutManager = new GridLayoutManager(getContext(), 2);

        mRecyclerView=find(R.id.list_recycler_view);
        mRefreshLayout = find(R.id.refreshLayout);

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int delta = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - delta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));


        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();

        //刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage=1;
                list();
            }
        });
        //加载
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                currentPage=currentPage+1;
                list();
            }
        });

        lazyLoad();
    }


    //  isCreated->完成实例化->true
    protected boolean isCreated = false;

    //碎片可见的时候会调用这个方法
    @Override
    protected void onVisible() {
        super.onVisible();
        // 懒加载

        lazyLoad();
    }

    //懒加载的方法
    public void lazyLoad(){
        if (!isCreated||!isVisible){
            return;
        }

        mRefreshLayout.autoRefresh();
    }

    private void parseJsonMore(String response) {
        shipin_bean=gson.fromJson(response,User_Shipin_Bean.class);
        shipin_datas.addAll(shipin_bean.getData());
        if (shipin_bean.getData().size()>0){
            mAdapter.notifyDataSetChanged();
        }else {
            currentPage=currentPage-1;
            ToastUtil.showSingletonShort("最后一条");
        }
        mRefreshLayout.finishLoadmore();
    }

    private void parseJsonRefresh(String response) {
        currentPage=1;
        shipin_bean=gson.fromJson(response,User_Shipin_Bean.class);
        shipin_datas.clear();
        shipin_datas.addAll(shipin_bean.getData());
        shipin_recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();

    }

    private void shipin_recycler(){
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder>(R.layout.item_details,shipin_datas) {


            @Override
            protected void convert(BaseViewHolder helper, final User_Shipin_Bean.DataBean item) {
                Glide.with(getActivity()).load(item.getFrontcover()).into((ImageView) helper.getView(R.id.pinglun_user));
                helper.setText(R.id.pinglun_name, item.getTitle());
                helper.setText(R.id.pinglun_content, item.getLocation());
                helper.setText(R.id.pinglun_time, DateUtils.timedate(item.getCreate_time()));
            }
        };
        mRecyclerView.setAdapter(mAdapter);

    }

    private void list(){
        SharedPreferences pref = getContext().getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        String userid=pref.getString("userid", "");
        dialog = WeiboDialogUtils.createLoadingDialog(getContext(), "加载中....");
        Map<String , String> map = new HashMap<String , String>();
        map.put("userid",userid);
        map.put("num", "10");
        map.put("page", currentPage+"");

        VolleyListenerInterface mVolleyListener_string=new VolleyListenerInterface(getContext(),VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {//网络请求 回调
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss();
                try {
                    shipin_bean=gson.fromJson(result,User_Shipin_Bean.class);
                    if (shipin_bean.getCode()==200){
                        if (currentPage==1){
                            parseJsonRefresh(result);
                        }else {
                            parseJsonMore(result);
                        }
                    }else {
                        if (currentPage==1){
                            shipin_datas.clear();
                        }else {
                            currentPage=currentPage-1;
                        }
                        shipin_recycler();
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mRefreshLayout.finishLoadmore();
                    mRefreshLayout.finishRefresh();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss();
                if (currentPage!=1){
                    currentPage=currentPage-1;
                }
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
            }

        };

        VolleyRequestUtil.RequestPost(getContext(), "https://api.videoapp.example/get_my_view", "tag", map, mVolleyListener_string);
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
