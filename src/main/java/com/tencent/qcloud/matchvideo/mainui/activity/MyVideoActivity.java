/*
 * Shows one user's videos in a grid, fetched from HttpClien.GetUserVideoList ten rows per request,
 * and opens VodPlayerActivity for a tapped row. onCreate reads the user id and persontype from the
 * intent and builds the views. onResume, pull-to-refresh and load-more all end in GetDate, whose
 * callback stops both refresh indicators and then either replaces mVideoList or appends to it.
 * mVideoList and the adapter receive the same rows in the same order, so a grid position indexes
 * mVideoList directly.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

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
 * Grid of one user's videos, loaded a page at a time. page holds the next page to request. A
 * non-empty page advances it, and a pull-to-refresh resets it to 1.
 */
public class MyVideoActivity extends AppCompatActivity{
    private static final String TAG = "TCLiveListFragment";
    /**
     * User id from the "id" extra, sent unchanged with every list request.
     */
    private String id;
    /**
     * A value of 1 switches both titles to the "TA" text. Any other value, including the default 0
     * when the extra is missing, keeps the layout's titles.
     */
    private int persontype;
    private TextView title;
    private TextView sstitlename;
    private View mEmptyView;
    private GridView mRvVideoList;
    private RecommendListViewAdapter adapter;
    /**
     * Declared as a List but created as an ArrayList, which the cast in startLivePlay relies on.
     */
    private List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    /**
     * Time of the last grid tap in milliseconds. 0 means no tap yet, so the first tap always
     * passes the one-second check.
     */
    private long mLastClickTime = 0;
    /**
     * Request code passed to startActivityForResult when the player is opened.
     */
    public final static int START_LIVE_PLAY = 100;
    private int page = 1;//获取数据的page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        id = getIntent().getStringExtra("id");
        persontype = getIntent().getIntExtra("persontype",0);
        initview();

    }

    private void initview() {
        sstitlename = findViewById(R.id.sstitlename);
        title = findViewById(R.id.title);
        if (persontype == 1){
            sstitlename.setText("TA的视频");
            title.setText("TA的视频");
        }
        mSwipeRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Requests whatever page holds now, which the last non-empty response has already
                // advanced.
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Reset before the request so that the response takes the clear-and-replace branch
                // instead of appending.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        mEmptyView = findViewById(R.id.tv_listview_empty);
        mRvVideoList = (GridView) findViewById(R.id.main_rv_video_list);
        mRvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Every tap that gets past a null row restarts the window, including ignored taps.
                // Example: taps at 0 ms (accepted), 600 ms (ignored) and 1400 ms (1400 - 600 =
                // 800, ignored again).
                if (0 != mLastClickTime && System.currentTimeMillis() - mLastClickTime <=  1000){
                    //1s内点击直播列表无效
                }else {
                    RecommendVideoInfoModel.DataBean.ListBean liveInfo = mVideoList.get(position);
                    if (liveInfo == null){
                        // A null row returns before the timestamp is updated, so it does not start
                        // a new one-second window.
                        return;
                    }
                    startLivePlay(liveInfo, position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
        // Starts with no rows. They arrive later through UpDate or AddDate.
        adapter = new RecommendListViewAdapter(null,this);
        mRvVideoList.setAdapter(adapter);

        // The empty view is shown while the adapter has no rows, including when the first page
        // comes back empty.
        mRvVideoList.setEmptyView(mEmptyView);
    }

    @Override
    public void onResume(){
        super.onResume();
        // page is not reset here. After the first page has loaded, a resume requests the next page
        // and appends it.
        initDate();
    }

    private void initDate() {
        GetDate();
    }

    private void GetDate(){
        // Page size "10" and page number are both sent as strings.
        HttpClien.GetUserVideoList(id, "10", String.valueOf(page), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    List<RecommendVideoInfoModel.DataBean.ListBean> datalist = new Gson().fromJson(result, RecommendVideoInfoModel.class).getData().getList();
                    // Both indicators are stopped on any response or failure, whichever gesture
                    // started the request.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty page leaves page unchanged. The toast only appears past page 1, so
                    // an empty first page shows no message.
                    if (datalist.size() == 0){
                        if (page != 1){
                            DHLOG.TOAST("已经最后一页");
                        }
                    }else {
                        if (page == 1){
                            mVideoList.clear();
                            mVideoList.addAll(datalist);
                            // The adapter gets the whole rebuilt list on page 1.
                            adapter.UpDate(mVideoList);
                        }else {
                            mVideoList.addAll(datalist);
                            // On later pages the adapter gets only the new rows, while mVideoList
                            // keeps the full list.
                            adapter.AddDate(datalist);
                        }
                        // After pages 1 and 2 have loaded, page is 3.
                        page = page+1;
                    }
                }else {
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // A response that fails the success check shows its message and leaves page
                    // and the list untouched.
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Takes a View so that it can serve as a layout click handler. It closes the screen.
     */
    public void finishthis(View view){
        finish();
    }

    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean info, int pos) {
        Intent intent = new Intent(this, VodPlayerActivity.class);
        intent.putExtra("play_url", info.getPlay_url());
        intent.putExtra("pusher_id", info.getUserid());
        // Falls back to the user id when the row has no nickname.
        intent.putExtra("pusher_name", info.getNickname() == null?info.getUserid():info.getNickname());
        intent.putExtra("pusher_avatar", info.getAvatar());
        intent.putExtra("cover_pic", info.getFrontcover());
        String file_id = "";
        // A missing file id is sent as an empty string rather than null.
        if (info.getFile_id() != null){
            file_id = info.getFile_id();
        }
        intent.putExtra("file_id", file_id);
        // The player receives the whole loaded list together with the tapped index from the next
        // extra.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList) mVideoList);
        intent.putExtra("timestamp",info.getCreate_time());
        intent.putExtra("txlive_info_position", pos);
        startActivityForResult(intent, START_LIVE_PLAY);
    }

}
