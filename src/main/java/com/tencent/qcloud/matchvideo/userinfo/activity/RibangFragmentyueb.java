/*
 * Loads and shows the monthly ranking, refreshing it each time the fragment becomes visible after
 * setup. initData records that it has run, wires the refresh header and its listener, and then
 * calls lazyLoad, which onVisible also calls. lazyLoad calls autoRefresh only when both the
 * created flag and isVisible are true. That refresh reaches list, which POSTs with type m; a
 * response with code 200 goes to parseJsonRefresh, which refills mDatas and builds a new adapter.
 * Every response or error ends in finishRefresh.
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

public class RibangFragmentyueb extends BaseFragment {

    private String userid;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Single list backing each adapter that recycler() creates; clearing it before each refill
     * keeps one refresh's rows from following another's.
     */
    private List<Paihangbang_Bean.DataBean.WeekListsBean> mDatas = new ArrayList<>();
    /**
     * Null before the first code-200 response reaches recycler(); the catch in list guards against
     * that null.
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
     * Read from the "userID" argument in initView and placed in the request URL by list, unlike
     * userid, which is loaded from preferences.
     */
    private String userID;

    /**
     * Becomes true in initData; lazyLoad tests it so that onVisible cannot reach mRefreshLayout
     * before initData has assigned it.
     */
    protected boolean isCreated = false;

    private RefreshLayout mRefreshLayout;

    Gson gson = new Gson();
    private Paihangbang_Bean bean;
    /**
     * Deserialises the body a second time, empties mDatas, appends the new list, creates a new
     * adapter and ends the refresh. A missing data object throws before the clear, whereas a
     * missing list throws after it and leaves mDatas empty; the caller's catch handles both.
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
     * Requires a non-null bundle holding a String under "userID"; initView reads that value
     * straight from getArguments().
     */
    public static Fragment getInstance(Bundle bundle) {
        RibangFragmentyueb fragment = new RibangFragmentyueb();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView() {
        mRecyclerView = find(R.id.zixun_recycler_view);
        userID = getArguments().getString("userID");
        TextView week = find(R.id.week);
        week.setText("月榜");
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

        // The cast assumes the header in the layout is a ClassicsHeader; a different header class
        // fails here with ClassCastException.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int nows = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - nows));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Pull-to-refresh and the programmatic autoRefresh both land in this listener, making
        // list() the only loader.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list();
            }

        });
        // Covers the case where the fragment is already visible by the time initData runs, so
        // loading starts immediately.
        lazyLoad();
    }
    @Override
    protected void onVisible() {
        super.onVisible();
        // Every return to visibility after setup issues another request.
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
     * Each call attaches the layout manager and a newly created adapter bound to mDatas,
     * discarding the earlier adapter.
     */
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder>(R.layout.item_paihang, mDatas) {
            @Override
            protected void convert(BaseViewHolder holder, Paihangbang_Bean.DataBean.WeekListsBean bean) {
                RelativeLayout item = holder.getView(R.id.paihang_item);
                ImageView imageView = holder.getView(R.id.paihang_bg);
                CircleImageView circleImageView = holder.getView(R.id.paihang_head);
                // If the avatar URL cannot be loaded, Glide shows the erro image; one options
                // object is shared by all branches.
                RequestOptions options = new RequestOptions().error(R.mipmap.erro);
                // Rows at positions 0 to 2 get individual colours with paihang_bg shown. From
                // position 3 on, rows take pai_qita and paihang_bg goes INVISIBLE while still
                // occupying its space. Every branch sets both colour and visibility, since
                // recycled views would otherwise carry over a previous row's styling.
                switch (holder.getAdapterPosition()) {
                    case 0:
                        item.setBackgroundColor(getResources().getColor(R.color.pai_first));
                        imageView.setVisibility(View.VISIBLE);
                        holder.setText(R.id.paihang_name, "" + bean.getNickname());
                        holder.setText(R.id.paihang_number, "收益" + bean.getWeek_gift());
                        // Position plus one gives the displayed rank, so position 1 reads 2.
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
     * No form parameters are sent; the user id and the monthly type m travel in the query string.
     */
    private void list() {
        Map<String, String> params = new HashMap<String, String>();
        VolleyRequestUtil.RequestPost(getActivity(), "https://rank-server.example//rank?userid="+userID+"&type=m", "tag", params, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                Log.e("!!!", "onMySuccess: 周榜"+result );
                //获取code
                try {
                    // An empty body makes Gson return null, and the resulting NullPointerException,
                    // like a body that is no JSON, lands in the catch.
                    int status = gson.fromJson(result, Paihangbang_Bean.class).getCode();
                    TXLog.i("code","code--"+status);
                    // Code 200 alone replaces the rows. 401 and every other code just finish
                    // refresh and load-more, so the last loaded ranking stays visible.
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
                // On a network error a toast appears and the refresh ends; the previously loaded
                // rows remain.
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
