/*
 * Shows a paged grid of recommended videos with pull-to-refresh and automatic load-more, and opens
 * the player for a tapped item. Every load goes through GetDate, which requests the page number
 * held in page. Refresh and the first resume use page 1, and load-more uses whatever page comes
 * next. A successful non-empty response either replaces mVideoList and passes it to the adapter's
 * UpDate, or appends to mVideoList and passes only the new items to AddDate. The click handler
 * relies on this when it indexes mVideoList by grid position.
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

public class VideoListFragment extends Fragment {
    private static final String TAG = "TCLiveListFragment";
    /**
     * Request code used when starting the player from startLivePlay.
     */
    public static final int START_LIVE_PLAY = 100;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    private GridView mRvVideoList;
    /**
     * Every item delivered to the adapter so far, in load order; the click handler reads it by
     * grid position, and its whole contents go to the player.
     */
    private List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();
    /**
     * Time in milliseconds of the last tap on the grid; 0 means no tap yet, which lets the first
     * tap through the debounce.
     */
    private long mLastClickTime = 0;
    private RecommendListViewAdapter adapter;
    /**
     * Next page number to request; 1 means the next response replaces the list, and it advances
     * only after a non-empty page arrives.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list2, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        mSwipeRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more requests the current value of page, which already points past the last
                // page received; e.g. after pages 1 and 2 have arrived, page is 3.
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page before the request makes the response replace the list instead of
                // appending to it.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
         mEmptyView = view.findViewById(R.id.tv_listview_empty);
        mRvVideoList = (GridView) view.findViewById(R.id.main_rv_video_list);
        mRvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap opens the player only if it is the first tap or comes more than 1000 ms
                // after the previous one. mLastClickTime is updated on every tap, even ignored
                // ones, so taps at 5000, 5600 and 6200 ms open the player once: each later gap is
                // 600 ms.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {

                    RecommendVideoInfoModel.DataBean.ListBean liveInfo = mVideoList.get(i);
                    if (liveInfo == null) {
                        return;
                    }
                    startLivePlay(liveInfo, i);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
        // The adapter starts with no data; content arrives through UpDate and AddDate once GetDate
        // succeeds, and the empty view shows while the grid has no items.
        adapter = new RecommendListViewAdapter(null,getContext());
        mRvVideoList.setAdapter(adapter);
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

    private void GetDate() {
        HttpClien.GetVideoList(page, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Responses that fail IsSuccessJson go to NoSuccessJsonMsg and leave both the list
                // and page unchanged.
                if (IsSuccessJson.SuccessJson(result)) {
                    RecommendVideoInfoModel model = new Gson().fromJson(result, RecommendVideoInfoModel.class);
                    List<RecommendVideoInfoModel.DataBean.ListBean> videolist = model.getData().getList();
                    // Both indicators are stopped because the same callback serves refresh and
                    // load-more, and the handler does not know which one started the request.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty page changes nothing. On page 1 the grid's empty view stays
                    // visible. On later pages a last-page toast is shown and page is not advanced.
                    if (videolist.size() == 0) {
                       if (page!=1){
                           DHLOG.TOAST("已经最后一页");
                       }
                    } else {
                        // Page 1 clears and refills mVideoList and hands the whole list to UpDate;
                        // later pages append to mVideoList and give only the new items to AddDate.
                        if (page == 1) {
                            mVideoList.clear();
                            mVideoList.addAll(videolist);
                            adapter.UpDate(mVideoList);
                        } else {
                            mVideoList.addAll(videolist);
                            adapter.AddDate(videolist);
                        }
                        // e.g. a first page with 20 items leaves page at 2, so the next load-more
                        // asks for page 2.
                        page++;
                    }
                }else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure only logs and stops the indicators; page is not advanced, so the next
                // load-more asks for the same page again.
                Log.e(TAG, "onError: "+ex.toString() );
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stopping the indicators here also covers a cancelled request, since onCancelled
                // does nothing.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean liveInfo, int position) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.putExtra("play_url", liveInfo.getPlay_url());
        intent.putExtra("pusher_id", liveInfo.getUserid());
        // The name falls back to the user id when the nickname is null, and file_id is sent as ""
        // rather than null.
        intent.putExtra("pusher_name", liveInfo.getNickname()==null?liveInfo.getUserid():liveInfo.getNickname());
        intent.putExtra("pusher_avatar", liveInfo.getAvatar());
        intent.putExtra("cover_pic", liveInfo.getFrontcover());
        intent.putExtra("file_id", liveInfo.getFile_id()!=null?liveInfo.getFile_id():"");
        // The cast needs mVideoList to be an ArrayList, which holds because it is only ever
        // created as one and changed in place. The receiver gets the full list plus
        // txlive_info_position to locate the tapped item.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList<? extends Parcelable>) mVideoList);
        intent.putExtra("timestamp", liveInfo.getCreate_time());
        intent.putExtra("txlive_info_position", position);
        startActivityForResult(intent, START_LIVE_PLAY);
    }
}
