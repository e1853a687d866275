/*
 * mVideoList is the one copy of the loaded videos. GetDate fills it page by page from
 * GetAttentionList and mirrors each change into the grid adapter. A tap hands that same list and
 * the tapped index to VodPlayerActivity, so the player can fling through the follows. nextPage is
 * shared by the refresh, load-more and show-again paths. Each request captures the page it asked
 * for, and only a non-empty answer moves nextPage forward. The spinners are stopped in onFinished
 * whatever the outcome.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.RecommendListViewAdapter;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * The follow tab: the videos of the users one follows, page by page. Pull-to-refresh and showing
 * the tab again reload page 1; load-more appends the next page.
 */
public class FollowFragment extends Fragment {
    private static final String TAG = "FollowFragment";
    /**
     * Request code for the player screen, which answers with the pusher's counts on back or with
     * 201 after a deletion.
     */
    public static final int START_LIVE_PLAY = 100;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private GridView mRvVideoList;
    private List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();
    /**
     * 0 means no tap yet, so the first tap always opens.
     */
    private long mLastClickTime = 0;
    private RecommendListViewAdapter adapter;
    /** Next page to request; it goes up only after a non-empty page. */
    private int nextPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        mSwipeRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        // Load-more starts by itself when the grid is scrolled to its end.
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                nextPage = 1;
                GetDate();
                // Load-more is switched back on with each refresh.
                refreshLayout.setEnableLoadmore(true);
            }
        });
        mRvVideoList = (GridView) view.findViewById(R.id.main_rv_video_list);
        mRvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps within 1000 ms of the previous one are ignored.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    // The grid's index matches mVideoList because the adapter is always updated
                    // from it.
                    RecommendVideoInfoModel.DataBean.ListBean liveInfo = mVideoList.get(i);
                    if (liveInfo != null) {
                        startLivePlay(liveInfo, i);
                    }
                }
                // The time is stamped on every tap, ignored ones included. Taps 600 ms apart
                // therefore keep being ignored until a pause longer than 1000 ms.
                mLastClickTime = System.currentTimeMillis();
            }
        });
        // The adapter starts without data; the first successful page fills it through UpDate.
        adapter = new RecommendListViewAdapter(null, getContext());
        mRvVideoList.setAdapter(adapter);
        mRvVideoList.setEmptyView(view.findViewById(R.id.tv_listview_empty));
        // The main screen adds this tab hidden; it loads when first shown (onHiddenChanged).
        if (!isHidden()) {
            GetDate();
        }
        return view;
    }

    /** The main screen shows and hides its tabs; the follows may have changed meanwhile. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the tab again always starts from page 1, dropping whatever pages were loaded
            // before.
            nextPage = 1;
            GetDate();
        }
    }

    private void GetDate() {
        // The page is kept with its request, so a reload racing a load-more cannot mix them up.
        final int page = nextPage;
        HttpClien.GetAttentionList(page, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // The answer is mapped onto RecommendVideoInfoModel only after the success
                    // check passes.
                    RecommendVideoInfoModel model = new Gson().fromJson(result, RecommendVideoInfoModel.class);
                    List<RecommendVideoInfoModel.DataBean.ListBean> videolist = model.getData().getList();
                    // Page 1 replaces the list (empty: nobody followed yet, or none of them has
                    // videos), later pages append; an empty later page is the end.
                    if (page == 1) {
                        mVideoList.clear();
                        mVideoList.addAll(videolist);
                        adapter.UpDate(mVideoList);
                    } else if (videolist.isEmpty()) {
                        DHLOG.TOAST("已经最后一页");
                    } else {
                        mVideoList.addAll(videolist);
                        adapter.AddDate(videolist);
                    }
                    // For example, after pages 1 and 2 load, nextPage is 3. An empty page 3 keeps
                    // it at 3, so the next load-more asks for page 3 again.
                    if (!videolist.isEmpty()) {
                        nextPage = page + 1;
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Both spinners are stopped after success, error or cancel, whichever gesture
                // started the request.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean liveInfo, int position) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.putExtra("play_url", liveInfo.getPlay_url());
        intent.putExtra("pusher_id", liveInfo.getUserid());
        // A null nickname falls back to the user id.
        intent.putExtra("pusher_name", liveInfo.getNickname() == null ? liveInfo.getUserid() : liveInfo.getNickname());
        intent.putExtra("pusher_avatar", liveInfo.getAvatar());
        intent.putExtra("cover_pic", liveInfo.getFrontcover());
        // A missing file id is sent as an empty string, which makes the player skip the info
        // lookup and hide deletion.
        intent.putExtra("file_id", liveInfo.getFile_id() != null ? liveInfo.getFile_id() : "");
        // The whole list goes with the index so the player can fling to neighbouring videos.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList<? extends Parcelable>) mVideoList);
        intent.putExtra("timestamp", liveInfo.getCreate_time());
        intent.putExtra("txlive_info_position", position);
        // The player is started for a result under START_LIVE_PLAY.
        startActivityForResult(intent, START_LIVE_PLAY);
    }
}
