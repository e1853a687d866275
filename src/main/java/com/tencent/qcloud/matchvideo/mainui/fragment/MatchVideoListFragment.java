/*
 * Shows one match's videos as a paged grid and opens the player when a video is tapped. initview
 * wires pull-to-refresh, load-more and the grid. onResume fetches while page is 1, refresh resets
 * page to 1, and load-more requests the current page. GetDate's callback replaces mVideoList for
 * page 1 or appends to it for later pages, copies the change into the adapter, and advances page
 * only after a page that had rows. A tap sends the tapped video's fields, the whole loaded list
 * and the tapped position to VodPlayerActivity.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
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

public class MatchVideoListFragment extends Fragment {

    private TwinklingRefreshLayout mSwipeRefreshLayout;

    private RecommendListViewAdapter adapter;

    private static final String TAG  = "MatchVideoListFragment";

    /**
     * Request code used when starting VodPlayerActivity for a result.
     */
    public  static final int  START_LIVE_PLAY = 100;

    /**
     * Every loaded video in grid order. The grid has no header, so a grid position equals a list
     * index. The whole list is handed to the player.
     */
    private List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();

    private GridView mRvVideoList;

    private View mEmptyView;

    /**
     * Time of the last grid tap in milliseconds, or 0 before any tap. Used to drop taps that come
     * within a second of the previous one.
     */
    private long mLastClickTime = 0;
    /**
     * Next page to request, starting at 1. It rises only after a page that had rows, so after two
     * pages with rows it is 3.
     */
    private int page = 1;
    //比赛ID
    private int matchid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_match_video_list, container, false);
        initview(inflate);
        return inflate;

    }

    private void initview(View inflate) {
        matchid = getArguments().getInt("matchid");
        //初始化下拉刷新的swipRefreshLayout
        mSwipeRefreshLayout = (TwinklingRefreshLayout) inflate.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        //设置下拉刷新监听器
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            //上拉加载更多监听
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Requests the next page, which is appended to the grid.
                super.onLoadMore(refreshLayout);
                //刷新数据
                GetDate();

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reset before fetching, so the response replaces the grid instead of being
                // appended.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        mEmptyView = inflate.findViewById(R.id.tv_listview_empty);

        mRvVideoList = (GridView) inflate.findViewById(R.id.main_rv_video_list);
        // 设置item事件
        mRvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap opens the player only if it is the first tap or comes more than 1000 ms
                // after the previous one. mLastClickTime is updated on every tap, including
                // ignored ones, so a burst of fast taps stays ignored until there is a one-second
                // gap.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    RecommendVideoInfoModel.DataBean.ListBean recommendVideoInfo = mVideoList.get(position);
                    if (recommendVideoInfo == null) {
                        return;
                    }
                    startLivePlay(recommendVideoInfo, position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
        adapter = new RecommendListViewAdapter(null, getContext());
        mRvVideoList.setAdapter(adapter);
        // The empty view shows while the adapter reports no items.
        mRvVideoList.setEmptyView(mEmptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page loads on resume until it has arrived; later pages come only from
        // load-more, so returning to the screen does not append a page nobody asked for.
        if (page == 1) {
            initDate();
        }
    }

    private void initDate() {
        GetDate();
    }

    /**
     * Requests whatever page holds now. Refresh has already reset it to 1; load-more uses the
     * value left by the last page that had rows.
     */
    private void GetDate() {
        HttpClien.GetMatchVideo(page, matchid,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    Gson gson = new Gson();
                    RecommendVideoInfoModel recommendVideoInfoModel = gson.fromJson(result, RecommendVideoInfoModel.class);
                    List<RecommendVideoInfoModel.DataBean.ListBean> list = recommendVideoInfoModel.getData().getList();
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty page leaves the list and page unchanged. The end-of-list toast
                    // shows only beyond page 1.
                    if (list.size() == 0) {
                        if (page != 1) {
                            DHLOG.TOAST("已经最后一页");
                        }
                    } else {
                        // Page 1 clears mVideoList, refills it and passes the full list to the
                        // adapter. Later pages add only the new rows to both. For example, 20
                        // loaded videos plus a page 2 of 10 rows gives 30 videos, and page becomes
                        // 3.
                        if (page == 1) {
                            mVideoList.clear();
                            mVideoList.addAll(list);
                            adapter.UpDate(mVideoList);
                        } else {
                            mVideoList.addAll(list);
                            adapter.AddDate(list);
                        }
                        page++;
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DHLOG.E(ex.toString());
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the indicators also stop when the status
                // check fails.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }
    /**
     * A null nickname is replaced by the userid, and a null file_id is sent as empty text. The
     * player receives the loaded list and the tapped position.
     */
    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean recommendVideoInfo, int pos) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        // 传递视频播放地址
        intent.putExtra("play_url", recommendVideoInfo.getPlay_url());
        intent.putExtra("pusher_id", recommendVideoInfo.getUserid());
        intent.putExtra("pusher_name", recommendVideoInfo.getNickname() == null ? recommendVideoInfo.getUserid() : recommendVideoInfo.getNickname());
        intent.putExtra("pusher_avatar", recommendVideoInfo.getAvatar());
        intent.putExtra("cover_pic", recommendVideoInfo.getFrontcover());
        intent.putExtra("file_id", recommendVideoInfo.getFile_id() != null ? recommendVideoInfo.getFile_id() : "");
        // The list is written as Parcelables, so every ListBean in it must implement Parcelable.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList<? extends Parcelable>) mVideoList);
        intent.putExtra("timestamp", recommendVideoInfo.getCreate_time());
        intent.putExtra("txlive_info_position", pos);

        intent.putExtra("isshow",0);
        startActivityForResult(intent,START_LIVE_PLAY);
    }

}
