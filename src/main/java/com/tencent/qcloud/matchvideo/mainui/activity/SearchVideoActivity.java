/*
 * Shows a paged grid of search results for the text passed in the search extra. GetDate sends that
 * text with a fixed "1" and the current page. A good reply either replaces mVideoList and the
 * adapter (page 1) or extends both together, then advances page. onResume, pull-to-refresh and
 * load-more all go through GetDate. A tap opens VodPlayerActivity with the tapped item, the full
 * list and its position, which relies on mVideoList and the adapter staying in the same order.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.RecommendListViewAdapter;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索视频
 */

public class SearchVideoActivity extends AppCompatActivity {
    private static final String TAG = "TCLiveListFragment";
    public static final int START_LIVE_PLAY = 100;
    /**
     * Holds the same items as the adapter. Taps look up items here, and the player receives this
     * whole list.
     */
    private final List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();
    private GridView mRvVideoList;
    private View mEmptyView;
private RecommendListViewAdapter adapter;
    /**
     * Milliseconds of the previous tap. Zero means none yet, so the first tap is never blocked.
     */
    private long mLastClickTime = 0;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based page for the next request. Set back to 1 by refresh and raised after every non-empty
     * reply.
     */
    private int page = 1;
    private String search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
        // Null when the extra is missing. It is sent unchanged with every request.
        search = getIntent().getStringExtra("search");
        initview();

    }

    private void initview() {
        mSwipeRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more requests the page held in page without changing it.
                GetDate();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Setting page to 1 first makes the reply clear the list rather than append to it.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        mEmptyView = findViewById(R.id.tv_listview_empty);
        mRvVideoList = (GridView) findViewById(R.id.main_rv_video_list);
        mRvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the player only when over 1000 ms have passed since the last tap, and
                // updates the time on every tap. Example: taps at T, T+500 and T+1600 open it at T
                // and T+1600, since 1600-500 is 1100.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    // The grid position indexes mVideoList directly, which works only while both
                    // lists are kept in the same order.
                    RecommendVideoInfoModel.DataBean.ListBean item = mVideoList.get(position);
                    if (item == null) {
                        return;
                    }
                    startLivePlay(item, position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
        // Created with a null list. The first non-empty page-1 reply fills it through UpDate.
        adapter = new RecommendListViewAdapter(null, this);
        mRvVideoList.setAdapter(adapter);
        mRvVideoList.setEmptyView(mEmptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on every return, including from the player, and requests the page
        // currently in page.
        initDate();
    }

    private void initDate() {
        GetDate();
    }

    /**
     * Fires the request and returns. All state changes happen in the callback when the reply
     * arrives.
     */
    private void GetDate() {

        HttpClien.GetSearch(search, "1", String.valueOf(page), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that IsSuccessJson does not accept goes to NoSuccessJsonMsg and leaves
                // page and the lists alone.
                if (IsSuccessJson.SuccessJson(result)) {
                    Gson gson = new Gson();
                    RecommendVideoInfoModel recommendVideoInfoModel = gson.fromJson(result, RecommendVideoInfoModel.class);
                    RecommendVideoInfoModel.DataBean data = recommendVideoInfoModel.getData();
                    List<RecommendVideoInfoModel.DataBean.ListBean> videoInfo = data.getList();
                    // Ends whichever of refresh or load-more started this request.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty first page leaves the list as it is. An empty later page shows a
                    // toast and leaves page unchanged.
                    if (videoInfo.size() == 0) {
                        if (page != 1) {
                            DHLOG.TOAST("\u5df2\u7ecf\u6700\u540e\u4e00\u9875");
                        }
                    } else {
                        // Page 1 replaces the list. Later pages are appended to both lists so
                        // positions match. Example: pages of 12 and 8 items give positions 0 to
                        // 19, and page ends at 3.
                        if (page == 1) {
                            mVideoList.clear();
                            mVideoList.addAll(videoInfo);
                            adapter.UpDate(mVideoList);
                        } else {
                            mVideoList.addAll(videoInfo);
                            adapter.AddDate(videoInfo);
                        }
                        page++;
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure only logs and stops the indicators, so page is unchanged and the next
                // load-more retries it.
                DHLOG.E(ex.toString());
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Builds the player intent from the tapped item. A null nickname falls back to the user id,
     * and a null file id becomes an empty string.
     */
    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean item, int position) {
        Intent intent = new Intent(this, VodPlayerActivity.class);
        intent.putExtra("play_url", item.getPlay_url());
        intent.putExtra("pusher_id", item.getUserid());
        intent.putExtra("pusher_name", item.getNickname() == null ? item.getUserid() : item.getNickname());
        intent.putExtra("pusher_avatar", item.getAvatar());
        intent.putExtra("cover_pic", item.getFrontcover());
        intent.putExtra("file_id", item.getFile_id() == null ? "" : item.getFile_id());
        // The cast holds because mVideoList is an ArrayList. The player receives every loaded item
        // with the tapped index.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList<? extends Parcelable>) mVideoList);
        intent.putExtra("timestamp", item.getCreate_time());
        intent.putExtra("txlive_info_position", position);
        startActivityForResult(intent, START_LIVE_PLAY);
    }

    /**
     * Public with a View parameter so a layout's onClick can close the screen.
     */
    public void finishthis(View view){
        finish();
    }
}
