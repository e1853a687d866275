/*
 * Shows a ranking of entries with nickname, weekly gift total and avatar in a pull-to-refresh
 * list. initData wires up the refresh header and listener. lazyLoad starts an automatic refresh
 * once the view is set up and the fragment is visible, both at setup and whenever onVisible fires.
 * Each refresh posts an empty request to the ranking endpoint; a 200 response replaces the
 * contents of mDatas and rebuilds the adapter, while other codes, parse failures and network
 * errors just end the refresh. The first three rows are styled one by one and the rest share one
 * style.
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

public class RibangFragment1 extends BaseFragment {
    private ImageView  back;
    private TextView name1, number1, name2, number2, name3, number3, fabu;
    private CircleImageView pai1, pai2, pai3;
    private RecyclerView        mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder>   mAdapter;
    private Paihangbang_Bean          bean;
    /**
     * Backing list handed to every adapter built in recycler. It is cleared and refilled in place,
     * never reassigned, so each adapter and this field refer to the same list.
     */
    private List<Paihangbang_Bean.DataBean.WeekListsBean> mDatas         = new ArrayList<>();
    private RefreshLayout                         mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable          mDrawableProgress;
    private int               currentPage     = 0;
    /**
     * Set in initData; lazyLoad will not refresh before this is true, since mRefreshLayout is only
     * looked up there.
     */
    protected     boolean         isCreated = false;
    Gson gson = new Gson();
    private String userid;
    private Dialog dialog;

    /**
     * Parses the response a second time into bean, then swaps the list contents and builds a fresh
     * adapter before notifying it. The first successful refresh therefore also creates the adapter
     * that the error path in list checks for null.
     */
    private void parseJsonRefresh(String json) {
        bean = gson.fromJson(json, Paihangbang_Bean.class);
        mDatas.clear();
        mDatas.addAll(bean.getData().getWeek_lists());
        recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
    }


    /**
     * Factory that attaches the given bundle as the fragment's arguments before returning it.
     */
    public static Fragment getInstance(Bundle bundle) {
        RibangFragment1 fragment = new RibangFragment1();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = find(R.id.zixun_recycler_view);
    }

    @Override
    protected void initData() {
        // Set first, so the lazyLoad call at the end of this method can start a refresh if the
        // fragment is already visible.
        isCreated = true;
        SharedPreferences preferences = mContext.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        userid = preferences.getString("userid", "");//用户ID
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = find(R.id.zixun_recycler_view);
        fabu = find(R.id.dongtai_fabu);
        mRefreshLayout = find(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int time = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

              // Every pull, and every autoRefresh from lazyLoad, reaches the network through this
              // call. The refresh animation is ended by the callbacks in list, not here.
              list();
            }
        });
        lazyLoad();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Lets a fragment that becomes visible after initData start its load then; each time it
        // becomes visible again, a new refresh starts.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 懒加载：视图已创建且对用户可见时自动刷新
     */
    private void lazyLoad() {
        if (isCreated && isVisible) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Runs on every successful refresh, so each time a new adapter over mDatas replaces the
     * previous one and the same layout manager is set again.
     */
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder>(R.layout.item_paihang, mDatas) {

            @Override
            protected void convert(BaseViewHolder helper, Paihangbang_Bean.DataBean.WeekListsBean item) {
                RelativeLayout paihang_item = helper.getView(R.id.paihang_item);
                ImageView bg = helper.getView(R.id.paihang_bg);
                CircleImageView head = helper.getView(R.id.paihang_head);
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.erro);
                // Rows are recycled: a row last bound below the top three has the badge hidden.
                bg.setVisibility(View.VISIBLE);
                // The adapter position picks the style. Positions 0, 1 and 2 each get their own
                // background colour, and any later position gets pai_qita with the badge hidden.
                // The rank shown is the position plus one, so the row at position 4 shows 5.
                switch (helper.getAdapterPosition()) {
                    case 0:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_first));
                        helper.setText(R.id.paihang_name, "" + item.getNickname());
                        helper.setText(R.id.paihang_number, "收益" + item.getWeek_gift());
                        helper.setText(R.id.paihang_mingci, "" + (helper.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                    case 1:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_second));
                        helper.setText(R.id.paihang_name, "" + item.getNickname());
                        helper.setText(R.id.paihang_number, "收益" + item.getWeek_gift());
                        helper.setText(R.id.paihang_mingci, "" + (helper.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                    case 2:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_three));
                        helper.setText(R.id.paihang_name, "" + item.getNickname());
                        helper.setText(R.id.paihang_number, "收益" + item.getWeek_gift());
                        helper.setText(R.id.paihang_mingci, "" + (helper.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                    default:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_qita));
                        bg.setVisibility(View.INVISIBLE);
                        helper.setText(R.id.paihang_name, "" + item.getNickname());
                        helper.setText(R.id.paihang_number, "收益" + item.getWeek_gift());
                        helper.setText(R.id.paihang_mingci, "" + (helper.getAdapterPosition() + 1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(head);
                        break;
                }

            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens Suixi_Activity; a new Intent is built on each click, even for ids that match
            // no case.
            case R.id.dongtai_fabu:

                intent.setClass(getActivity(), Suixi_Activity.class);
                startActivity(intent);

                break;

        }
    }


    private void list() {

        HashMap<String, String> map = new HashMap<>();


        // The map stays empty, so the request carries neither the userid read in initData nor any
        // page number.
        VolleyRequestUtil.RequestPost(getActivity(), "https://app.example/compere_lists", "tag", map, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                Log.e("!!!", "onMySuccess:日榜 " + result);
                try {

                    // Parsed here only to read the code. Gson returns null for an empty body, and
                    // getCode on that null throws the NullPointerException caught below.
                    Paihangbang_Bean o = gson.fromJson(result, Paihangbang_Bean.class);
                    int code = o.getCode();
                    TXLog.i("code", "code--" + code);

                    switch (code) {
                        case 200:
                            parseJsonRefresh(result);
                            break;
                        // A 401, like any other code but 200, ends both the refresh and any
                        // load-more without touching the list, so the previous rows stay on
                        // screen.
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
                // A network failure also only ends the refresh; the list keeps its last contents.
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
