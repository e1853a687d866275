/*
 * Shows a paged grid of videos for one match and one user, whose ids come from the launching
 * intent. onCreate wires up pull-to-refresh, load-more and item taps. onResume, refresh and
 * load-more all end in GetDate, which requests the page held in page. A good reply either replaces
 * mVideoList and the adapter (page 1) or extends both together, then advances page. A tap opens
 * VodPlayerActivity with the tapped item, the whole list and its position, so mVideoList and the
 * adapter must hold the same items in the same order.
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
 * 搜索赛事下的视频
 */

public class SearchThisMatchActivity extends AppCompatActivity {
    private static final String TAG = "TCLiveListFragment";
    public static final int START_LIVE_PLAY = 100;
    /**
     * Backing list for tap lookups and for the player's list extra. It changes only in GetDate's
     * success branch, always in step with the adapter.
     */
    private final List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();
    private GridView mRvVideoList;
    private View mEmptyView;
    private RecommendListViewAdapter adapter;
    /**
     * Time of the last tap in milliseconds. Zero means no tap yet, so the first tap always passes
     * the one-second guard.
     */
    private long mLastClickTime = 0;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    /**
     * Next page to request, counted from 1. Refresh resets it to 1, and each non-empty reply
     * raises it by one.
     */
    private int page = 1;
    private String thismatchid;
    private String thismatchuserid;
    private String search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_this_match);
        // getStringExtra yields null when an extra is absent. Both ids go unchanged into every
        // request.
        thismatchid = getIntent().getStringExtra("thismatchid");
        thismatchuserid = getIntent().getStringExtra("thismatchuserid");
        initview();

    }

    private void initview() {
        mSwipeRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        // Load-more and auto load-more are both switched on, so the layout itself can call
        // onLoadMore when the grid's end is reached.
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more asks for the page held in page without changing it first.
                GetDate();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page before the request sends the reply down the page-1 branch, which
                // clears mVideoList instead of appending to it.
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
                // A tap passes only if more than 1000 ms have gone by since the previous tap, and
                // every tap, blocked or not, moves mLastClickTime. Example: taps at T (the first),
                // T+600 and T+1700 open the player at T and T+1700 only, since 600 is under a
                // second and 1700-600 is 1100.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    // The position comes from the grid, so this lookup depends on mVideoList
                    // matching the adapter's order.
                    RecommendVideoInfoModel.DataBean.ListBean item = mVideoList.get(position);
                    if (item == null) {
                        return;
                    }
                    startLivePlay(item, position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
        // The adapter starts with a null list. The first non-empty page-1 reply fills it through
        // UpDate.
        adapter = new RecommendListViewAdapter(null, this);
        mRvVideoList.setAdapter(adapter);
        // The grid shows mEmptyView while the adapter reports no items.
        mRvVideoList.setEmptyView(mEmptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, including from the player.
        // Each time it requests the page held in page.
        initDate();
    }

    private void initDate() {
        GetDate();
    }

    /**
     * Only sends the request. page and both lists change later, in the callback, once the reply
     * arrives.
     */
    private void GetDate() {

        HttpClien.GetThisMatchUserVideo(thismatchid, thismatchuserid, String.valueOf(page), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Replies that IsSuccessJson rejects are passed to NoSuccessJsonMsg and change no
                // state.
                if (IsSuccessJson.SuccessJson(result)) {
                    Gson gson = new Gson();
                    RecommendVideoInfoModel recommendVideoInfoModel = gson.fromJson(result, RecommendVideoInfoModel.class);
                    RecommendVideoInfoModel.DataBean data = recommendVideoInfoModel.getData();
                    List<RecommendVideoInfoModel.DataBean.ListBean> videoInfo = data.getList();
                    // Both indicators are stopped, because either a refresh or a load-more may
                    // have started this request.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // On page 1 an empty result leaves the list untouched. Past page 1 a toast is
                    // shown, and page stays where it is.
                    if (videoInfo.size() == 0) {
                        if (page != 1) {
                            DHLOG.TOAST("\u5df2\u7ecf\u6700\u540e\u4e00\u9875");
                        }
                    } else {
                        // Page 1 replaces everything. Later pages append the same items to both
                        // lists to keep positions aligned. Example: two pages of 10 give positions
                        // 0 to 19, and page ends at 3.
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
                // An error only logs and stops the indicators. page and the lists stay as they
                // were, so the next load-more asks for the same page again.
                DHLOG.E(ex.toString());
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // The xUtils onFinished callback runs after success, error or cancel, so the
            // indicators also stop on a cancel, where onCancelled does nothing.
            @Override
            public void onFinished() {
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Copies the tapped item's fields into extras with fallbacks: a null nickname is replaced by
     * the user id, and a null file id by an empty string.
     */
    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean item, int position) {
        Intent intent = new Intent(this, VodPlayerActivity.class);
        intent.putExtra("play_url", item.getPlay_url());
        intent.putExtra("pusher_id", item.getUserid());
        intent.putExtra("pusher_name", item.getNickname() == null ? item.getUserid() : item.getNickname());
        intent.putExtra("pusher_avatar", item.getAvatar());
        intent.putExtra("cover_pic", item.getFrontcover());
        intent.putExtra("file_id", item.getFile_id() == null ? "" : item.getFile_id());
        // The cast works at runtime because mVideoList is created as an ArrayList. The player gets
        // every loaded item along with the tapped index.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList<? extends Parcelable>) mVideoList);
        intent.putExtra("timestamp", item.getCreate_time());
        intent.putExtra("txlive_info_position", position);
        // isshow is sent as 0 here. SearchVideoActivity's launch sends no such extra.
        intent.putExtra("isshow",0);
        startActivityForResult(intent, START_LIVE_PLAY);
    }

    /**
     * Public and taking a View so a layout can bind it as an onClick handler. It closes the
     * screen.
     */
    public void finishthis(View view) {
        finish();
    }
}
