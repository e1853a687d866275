/*
 * Shows a weekly ranking list that reloads from the server whenever the fragment becomes visible.
 * initData finds the views, sets up the pull-to-refresh header and marks the fragment created.
 * lazyLoad is reached from both initData and onVisible, and starts an automatic refresh only when
 * that flag and the inherited isVisible flag are both true. The refresh listener calls list, which
 * POSTs the user id with type w; for response code 200 it passes the body to parseJsonRefresh,
 * which replaces mDatas and rebuilds the adapter. Every outcome of the request (success, another
 * code, an unparsable body or a network error) calls finishRefresh.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import com.tencent.qcloud.matchvideo.userinfo.bean.Paihangbang_Bean;
import com.tencent.rtmp.TXLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RibangFragmentZou extends BaseFragment {

    private String userid;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * This one list instance backs every adapter: parseJsonRefresh clears and refills it, and
     * recycler() builds each new adapter on it, so refreshes never stack old rows on top of new
     * ones.
     */
    private List<Paihangbang_Bean.DataBean.WeekListsBean> mDatas = new ArrayList<>();
    /**
     * Stays null until the first 200 response runs recycler(), which is why the catch in list
     * checks it before notifying.
     */
    private BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder> mAdapter;
    private int currentPage = 0;
    private Dialog dialog;
    private ImageView back;

    private TextView name1;
    private TextView name2;
    private TextView name3;
    private TextView fabu;
    private TextView number1;
    private TextView number2;
    private TextView number3;
    private CircleImageView pai1;
    private CircleImageView pai2;
    private CircleImageView pai3;

    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    /**
     * Taken from the "userID" argument in initView and sent in the request query by list; separate
     * from userid, which comes from the TCUserInfo preferences.
     */
    private String userID;

    /**
     * Set at the start of initData; lazyLoad requires it so that a visibility callback arriving
     * first cannot call autoRefresh on mRefreshLayout before initData has found it.
     */
    protected boolean isCreated = false;

    private RefreshLayout mRefreshLayout;

    Gson gson = new Gson();
    private Paihangbang_Bean bean;
    /**
     * Parses the body again after list has already parsed it for the code. It then clears mDatas,
     * adds the new week_lists, installs a fresh adapter and ends the refresh. A null getData()
     * throws before mDatas is touched; a null getWeek_lists() throws after the clear, and the
     * catch in list handles either exception.
     */
    private void parseJsonRefresh(String response) {
        bean = gson.fromJson(response, Paihangbang_Bean.class);
        mDatas.clear();
        mDatas.addAll(bean.getData().getWeek_lists());
        recycler();
        mAdapter.notifyDataSetChanged();

        mRefreshLayout.finishRefresh();
    }

    /**
     * The bundle must be non-null and carry a String under "userID", because initView reads it
     * through getArguments() with no check.
     */
    public static Fragment getInstance(Bundle bundle) {
        RibangFragmentZou fragment = new RibangFragmentZou();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView() {
        mRecyclerView = find(R.id.zixun_recycler_view);
        userID = getArguments().getString("userID");
        TextView week = find(R.id.week);
        week.setText("周榜");
    }

    @Override
    protected void initData() {
        isCreated = true;
        SharedPreferences infos = mContext.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        userid = infos.getString("userid", "");

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = find(R.id.zixun_recycler_view);
        fabu = find(R.id.dongtai_fabu);

        mRefreshLayout = find(R.id.refreshLayout);

        // The cast requires the layout's refresh header to be a ClassicsHeader; any other header
        // type throws ClassCastException here.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int nows = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - nows));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Both a user's pull and the autoRefresh started by lazyLoad arrive here, so list() is the
        // single place that loads data.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list();
            }

        });
        // Called here as well so that a fragment already visible when initData finishes loads at
        // once, instead of waiting for the next onVisible.
        lazyLoad();
    }
    @Override
    protected void onVisible() {
        super.onVisible();
        // Each later return to visibility triggers another autoRefresh and so a fresh request.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //第一次加载
    private void lazyLoad(){
        if(isCreated && isVisible == true){
            //到这里，证明已经初始化完成
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Sets the layout manager and installs a brand-new adapter over mDatas on each call, replacing
     * the one from the previous refresh.
     */
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder>(R.layout.item_paihang, mDatas) {
            @Override
            protected void convert(BaseViewHolder holder, Paihangbang_Bean.DataBean.WeekListsBean bean) {
                RelativeLayout item = holder.getView(R.id.paihang_item);
                ImageView imageView = holder.getView(R.id.paihang_bg);
                CircleImageView circleImageView = holder.getView(R.id.paihang_head);
                // The error image replaces the avatar when Glide cannot load the URL; the same
                // options serve all four branches.
                RequestOptions options = new RequestOptions().error(R.mipmap.erro);
                // Position picks the styling: positions 0, 1 and 2 each get their own background
                // colour and show paihang_bg. Position 3 and beyond share pai_qita and set
                // paihang_bg INVISIBLE, which hides it but keeps its space. Every branch sets both
                // colour and visibility, because a recycled row would otherwise keep the look of
                // the row it last showed.
                switch (holder.getAdapterPosition()) {
                    case 0:
                        item.setBackgroundColor(getResources().getColor(R.color.pai_first));
                        imageView.setVisibility(View.VISIBLE);
                        holder.setText(R.id.paihang_name, "" + bean.getNickname());
                        holder.setText(R.id.paihang_number, "收益" + bean.getWeek_gift());
                        // Rank text is one-based: position 0 displays 1, position 2 displays 3.
                        holder.setText(R.id.paihang_mingci, "" + (holder.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(bean.getAvatar()).apply(options).into(circleImageView);

                        break;
                    case 1:
                        item.setBackgroundColor(getResources().getColor(R.color.pai_second));
                        imageView.setVisibility(View.VISIBLE);
                        holder.setText(R.id.paihang_name, "" + bean.getNickname());
                        holder.setText(R.id.paihang_number, "收益" + bean.getWeek_gift());
                        holder.setText(R.id.paihang_mingci, "" + (holder.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(bean.getAvatar()).apply(options).into(circleImageView);

                        break;
                    case 2:
                        item.setBackgroundColor(getResources().getColor(R.color.pai_three));
                        imageView.setVisibility(View.VISIBLE);
                        holder.setText(R.id.paihang_name, "" + bean.getNickname());
                        holder.setText(R.id.paihang_number, "收益" + bean.getWeek_gift());
                        holder.setText(R.id.paihang_mingci, "" + (holder.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(bean.getAvatar()).apply(options).into(circleImageView);

                        break;
                    default:
                        item.setBackgroundColor(getResources().getColor(R.color.pai_qita));
                        imageView.setVisibility(View.INVISIBLE);
                        holder.setText(R.id.paihang_name, "" + bean.getNickname());
                        holder.setText(R.id.paihang_number, "收益" + bean.getWeek_gift());
                        holder.setText(R.id.paihang_mingci, "" + (holder.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(bean.getAvatar()).apply(options).into(circleImageView);

                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.dongtai_fabu) {
            intent.setClass(getActivity(), Suixi_Activity.class);
            startActivity(intent);
        }
    }


    /**
     * The parameter map stays empty; userID and the ranking type w go in the query string instead.
     */
    private void list() {
        Map<String, String> params = new HashMap<String, String>();
        VolleyRequestUtil.RequestPost(getActivity(), "https://rank-server.example//rank?userid="+userID+"&type=w", "tag", params, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                Log.e("!!!", "onMySuccess: 周榜"+result );
                //获取code
                try {
                    // Gson returns null for an empty body, so getCode throws NullPointerException;
                    // that and a body that is no JSON land in the catch below.
                    int status = gson.fromJson(result, Paihangbang_Bean.class).getCode();
                    TXLog.i("code","code--"+status);
                    // Only 200 replaces the rows. 401 and any other code end both refresh and
                    // load-more without touching mDatas, so the previous ranking stays on screen.
                    switch (status) {
                        case 200:
                            parseJsonRefresh(result);
                            break;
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
                // A network failure shows a short toast and ends the refresh; mDatas keeps the
                // rows from the last successful refresh.
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
                mRefreshLayout.finishRefresh();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_paihangbang_fragment;
    }
}
