/*
 * Shows a daily ranking in a pull-to-refresh list. When the fragment is both created and visible,
 * lazyLoad starts an automatic refresh, and the refresh listener posts a request through
 * VolleyRequestUtil. The response is read once for its status code and, on 200, again as
 * Paihang_day; its week list replaces the contents of mDatas before a fresh adapter is attached
 * and the refresh indicator stops. Rows are styled by position: the first three get their own
 * background colours and a visible badge. Other codes and network errors only end the refresh,
 * leaving the rows already shown.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.juanzhu.Suixi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.bean.Paihang_day;
import com.tencent.qcloud.matchvideo.userinfo.bean.Paihangbang_Bean;
import com.tencent.rtmp.TXLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

//日榜
public class RibangFragment2 extends BaseFragment {
    /**
     * Backing list for the adapter. recycler hands this same list to every adapter it builds, and
     * parseJsonRefresh refills it in place, so it must be cleared and filled before
     * notifyDataSetChanged is called.
     */
    private List<Paihang_day.DataBean.WeekListsBean> mDatas = new ArrayList<>();
    private RefreshLayout mRefreshLayout;
    private int currentPage = 0;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until the first 200 response reaches recycler, which is why the catch block in list
     * checks it. Each later successful refresh replaces it with a new adapter.
     */
    private BaseQuickAdapter<Paihang_day.DataBean.WeekListsBean, BaseViewHolder> mAdapter;
    private ImageView back;
    private TextView name1, name2, name3, number1, number2, number3, week;
    private CircleImageView pai1, pai2, pai3;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private TextView fabu;
    private String userid;
    /**
     * Set only in initData. Together with the inherited isVisible flag it gates lazyLoad, so an
     * onVisible call before initData starts no refresh.
     */
    protected boolean isCreated = false;
    private Dialog dialog;
    Gson gson = new Gson();
    private Paihang_day bean;

    /**
     * Runs only for a 200 response. mDatas is cleared before getData is read, so a body without
     * data or without week_lists throws NullPointerException here after the clear, and onMySuccess
     * catches it.
     */
    private void parseJsonRefresh(String result) {//刷新
        bean = gson.fromJson(result, Paihang_day.class);
        mDatas.clear();
        mDatas.addAll(bean.getData().getWeek_lists());
        // A new adapter is attached on every successful refresh, so the notify call below reaches
        // the adapter just created.
        recycler();
        mAdapter.notifyDataSetChanged();
        // Stops the header animation that autoRefresh or a user pull started.
        mRefreshLayout.finishRefresh();
    }


    /**
     * Builds the fragment and attaches the bundle as its arguments, which Android keeps when the
     * fragment is re-created.
     */
    public static Fragment getInstance(Bundle bundle) {
        RibangFragment2 fragment = new RibangFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = find(R.id.zixun_recycler_view);
        week = find(R.id.week);
        // Sets the title of the shared layout to the daily label; RibangFragment3 uses the same
        // layout with its own label.
        week.setText("日榜");
    }

    @Override
    protected void initData() {
        // Set before the lazyLoad call at the end of this method, so that call can start the first
        // load when the fragment is already visible.
        isCreated = true;
        SharedPreferences perferences = mContext.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no userid is stored. Here the value is only logged;
        // the request sends no parameters.
        userid = perferences.getString("userid", "");
        TXLog.i("userid---", "userid--" + userid);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView = find(R.id.zixun_recycler_view);
        fabu = find(R.id.dongtai_fabu);
        mRefreshLayout = find(R.id.refreshLayout);
        // The cast requires the layout's refresh header to be a ClassicsHeader; any other header
        // type throws ClassCastException.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();//获得头部
        int time = (int) System.currentTimeMillis();//当前时间
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));//上次刷新的时间
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Every refresh, whether pulled by the user or started by autoRefresh, reloads the whole
        // list with the same request.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list();
            }
        });
        lazyLoad();


    }


    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible again after creation, the list is fetched anew.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //懒加载
    private void lazyLoad() {
        // Both flags are needed. isCreated ensures initData has looked up mRefreshLayout, and
        // isVisible keeps hidden tabs from loading.
        if (isCreated && isVisible) {
            mRefreshLayout.autoRefresh();
        }
    }

    //RecyclerView
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each row inflates item_paihang and reads its item straight from mDatas.
        mRecyclerView.setAdapter(mAdapter = new BaseQuickAdapter<Paihang_day.DataBean.WeekListsBean, BaseViewHolder>(R.layout.item_paihang, mDatas) {
            @Override
            protected void convert(BaseViewHolder helper, Paihang_day.DataBean.WeekListsBean item) {
                RelativeLayout paihange_item = helper.getView(R.id.paihang_item);
                ImageView paihang_bg = helper.getView(R.id.paihang_bg);
                CircleImageView head = helper.getView(R.id.paihang_head);
                RequestOptions options = new RequestOptions();
                options.error(R.mipmap.erro);
                // The adapter position chooses the style: positions 0, 1 and 2 get the first,
                // second and third colours, and any other position gets the common colour with the
                // badge hidden.
                int postion = helper.getAdapterPosition();
                // Rows are recycled: a row last bound below the top three has the badge hidden.
                paihang_bg.setVisibility(View.VISIBLE);
                switch (postion) {
                    case 0:
                        paihange_item.setBackgroundColor(getResources().getColor(R.color.pai_first));
                        helper.setText(R.id.paihang_name, item.getNickname() + "");
                        helper.setText(R.id.paihang_number, "收益" + item.getDay_gift());
                        // The rank shown is the position plus one, so position 0 shows 1 and
                        // position 5 shows 6.
                        helper.setText(R.id.paihang_mingci, helper.getAdapterPosition() + 1 + "");
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                    case 1:
                        paihange_item.setBackgroundColor(getResources().getColor(R.color.pai_second));
                        helper.setText(R.id.paihang_name, item.getNickname() + "");
                        helper.setText(R.id.paihang_number, "收益" + item.getDay_gift());
                        helper.setText(R.id.paihang_mingci, helper.getAdapterPosition() + 1 + "");
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                    case 2:
                        paihange_item.setBackgroundColor(getResources().getColor(R.color.pai_three));
                        helper.setText(R.id.paihang_name, item.getNickname() + "");
                        helper.setText(R.id.paihang_number, "收益" + item.getDay_gift());
                        helper.setText(R.id.paihang_mingci, helper.getAdapterPosition() + 1 + "");
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                    // Positions 3 and up, that is rank four and below.
                    default:
                        paihange_item.setBackgroundColor(getResources().getColor(R.color.pai_qita));
                        paihang_bg.setVisibility(View.INVISIBLE);
                        helper.setText(R.id.paihang_name, item.getNickname() + "");
                        helper.setText(R.id.paihang_number, "收益" + item.getDay_gift());
                        helper.setText(R.id.paihang_mingci, helper.getAdapterPosition() + 1 + "");
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                }
            }
        });
    }

    //发布点击事件
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the dongtai_fabu id opens Suixi_Activity; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.dongtai_fabu:
                intent.setClass(getActivity(), Suixi_Activity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Posts with an empty parameter map. The refresh is finished only in the callbacks below, so
     * each path through them must end it.
     */
    private void list() {
        HashMap<String, String> params = new HashMap<>();
        VolleyRequestUtil.RequestPost(getActivity(), "https://rank.example/compere_day_lists", "tag", params, 
                new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            // The body is first read only for its code. An empty body makes
                            // fromJson return null, so getCode throws NullPointerException; a
                            // non-JSON body throws JsonSyntaxException. The catch below handles
                            // both.
                            int code = gson.fromJson(result, Paihangbang_Bean.class).getCode();
                            TXLog.i("code", "code--" + code);
                            switch (code) {
                                case 200:
                                    parseJsonRefresh(result);
                                    break;
                                // A 401 is treated like any other non-200 code: both indicators
                                // stop and the current rows stay.
                                case 401:
                                    mRefreshLayout.finishLoadmore();
                                    mRefreshLayout.finishRefresh();
                                    break;
                                default:
                                    mRefreshLayout.finishLoadmore();
                                    mRefreshLayout.finishRefresh();
                                    break;
                            }
                        } catch (NullPointerException | JsonSyntaxException e) {
                            e.printStackTrace();
                            // No JSON, or a 200 without the list, which may have been cleared:
                            // the adapter is told and the refresh ends.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mRefreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network or server error the user sees a short toast, and the list
                        // keeps its previous rows.
                        ToastUtil.showSingletonShort("服务器异常，请稍后重试");
                        mRefreshLayout.finishRefresh();

                    }
                }
        );
    }

    /**
     * Layout resource shared with RibangFragment3; both fragments look up the same view ids in it.
     */
    @Override
    protected int setLayout() {
        return R.layout.fragment_paihangbang_fragment;
    }
}
