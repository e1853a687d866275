/*
 * Shows a grid of video items fetched from TCVideoListMgr, with swipe-to-refresh, and opens
 * VodPlayerActivity for a tapped item. Creating the view, a pull gesture and a non-zero result
 * code from the player all lead to reloadLiveList. Its listener hands the result to
 * onRefreshVideoList, which moves to the UI thread and replaces the adapter's items on success.
 * That method also updates the empty view and stops the spinner. When the player returns with
 * result code 0, the counts it reports are copied into the matching item instead of reloading.
 */
package com.tencent.qcloud.matchvideo.mainui.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.rtmp.TXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频直播/点播列表界面
 */
public class TCLiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "TCLiveListFragment";

    /**
     * Request code for the player; onActivityResult acts only on results that carry it.
     */
    public static final int START_LIVE_PLAY = 100;

    private GridView mVideoListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TCLiveListAdapter mVideoListViewAdapter;
    private View mEmptyView;

    /**
     * Receives a copy of each successful fetch result; clicks and result handling read the
     * adapter, not this list.
     */
    private List<TCVideoInfo> mVideoList;
    /**
     * Time in milliseconds of the last grid tap; 0 means no tap yet.
     */
    private long mLastClickTime = 0;

    private int mDataType = 1;
    private List<ListTabItem> mListTabs;

    public static final int LIST_TYPE_LIVE = 0;
    public static final int LIST_TYPE_VOD = 1;
    public static final int LIST_TYPE_UGC = 2;
    private boolean mLiveListFetched = false;
    private boolean mUGCListFetched = false;

    /**
     * Creates the fragment with the given bundle attached as its arguments.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new TCLiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videolist, container, false);

        mVideoList = new ArrayList<>();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The adapter starts with an empty list, so the empty view is visible until the first
        // fetch lands.
        mVideoListViewAdapter = new TCLiveListAdapter(TCLiveListFragment.this.getActivity(), new ArrayList<TCVideoInfo>());



        mVideoListView = (GridView) view.findViewById(R.id.live_list);
        mVideoListView.setAdapter(mVideoListViewAdapter);
        mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // A position at or beyond the adapter's count is ignored, so a tap is never
                    // looked up outside the adapter's current items.
                    if (i >= mVideoListViewAdapter.getCount()) {
                        return;
                    }
                    // The player opens only on the first tap or one more than 1000 ms after the
                    // previous tap. The stored time is updated on every tap, ignored ones
                    // included, so steady rapid tapping keeps the player closed.
                    if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                        TCVideoInfo liveInfo = mVideoListViewAdapter.getItem(i);
                        if (liveInfo == null) {
                            Log.e(TAG, "live list item is null at position:" + i);
                            return;
                        }
                        startLivePlay(liveInfo, i);
                    }
                    mLastClickTime = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mEmptyView = view.findViewById(R.id.tv_listview_empty);
        // Computed from the adapter, which is still empty here, so the empty view starts visible.
        mEmptyView.setVisibility((mVideoListViewAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);

        mListTabs = new ArrayList<ListTabItem>();

        // Starts the first fetch as soon as the view exists.
        refreshListView();
        return view;
    }

    @Override
    public void onRefresh() {
        refreshListView();
    }

    /**
     * reloadLiveList always returns true, so every call shows the spinner. Posting setRefreshing
     * runs it after the current call returns rather than in the middle of it. onRefreshVideoList
     * turns the spinner off when the result arrives.
     */
    private void refreshListView() {
        boolean ret = reloadLiveList();
        if (ret) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 (Activity.RESULT_CANCELED) updates counts in place; any other code reloads
        // the whole list.
        if (START_LIVE_PLAY == requestCode) {
            try {
                if (resultCode == 0) {
                    if (data == null) {
                        return;
                    }


                    // The first item whose userid matches pusher_id, ignoring case, takes its
                    // viewer and like counts from member_count and heart_count. A missing extra
                    // keeps the current value, and the long is narrowed to int. A null pusher_id
                    // matches nothing, since equalsIgnoreCase(null) is false.
                    String userID = data.getStringExtra("pusher_id");
                    for (int i = 0; i < mVideoListViewAdapter.getCount(); ++i) {
                        TCVideoInfo item = mVideoListViewAdapter.getItem(i);
                        if (item == null)
                            continue;
                        if (item.userid.equalsIgnoreCase(userID)) {
                            item.viewerCount = (int) data.getLongExtra("member_count", item.viewerCount);
                            item.likeCount = (int) data.getLongExtra("heart_count", item.likeCount);
                            mVideoListViewAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    reloadLiveList();
                }
            } catch (Exception e) {
                // Exceptions while applying the result are printed, and no reload follows.
                e.printStackTrace();
            }
        }
    }

    private boolean reloadLiveList() {
            // Starts the VOD fetch and returns true without waiting. The listener passes the
            // result and the grid's adapter on, and onRefreshVideoList moves to the UI thread
            // before touching views.
            TCVideoListMgr.getInstance().fetchVodList(new TCVideoListMgr.Listener() {
                @Override
                public void onVideoList(int retCode, ArrayList<TCVideoInfo> result, boolean refresh) {
                    onRefreshVideoList(retCode, result, refresh, mVideoListViewAdapter);
                }
            });

        return true;
    }

    private void onRefreshVideoList(final int retCode, final ArrayList<TCVideoInfo> result, final boolean refresh, final ArrayAdapter adapter) {
        // A detached fragment has no activity, so a result that arrives after detachment is
        // dropped instead of touching views.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the adapter's items are replaced by a shallow copy of result, and
                // mVideoList gets its own copy, so later changes to the result list reach neither.
                // A null result leaves the adapter empty.
                if (retCode == 0) {
                    adapter.clear();
                    if (result != null) {
                        mVideoList.addAll((ArrayList<TCVideoInfo>) result.clone());
                        adapter.addAll((ArrayList<TCVideoInfo>) result.clone());
                    }
                    // notifyDataSetChanged is called explicitly only when the listener reports
                    // refresh as true.
                    if (refresh) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed fetch keeps the current items and shows a toast.
                    Toast.makeText(getActivity(), "刷新列表失败", Toast.LENGTH_LONG).show();
                }
                // Runs for both outcomes, so the spinner always stops and the empty view matches
                // the adapter, even after a failure.
                mEmptyView.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void startLivePlay(TCVideoInfo liveInfo, int position) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);

        String url_play;

        // 优先使用hls播放地址，没有时使用playurl
        if (!TextUtils.isEmpty(liveInfo.hlsPlayUrl) && !liveInfo.hlsPlayUrl.equals("null")) {
            url_play = liveInfo.hlsPlayUrl;
        } else {
            url_play = liveInfo.playurl;
        }

        intent.putExtra("play_url", url_play);
        TXLog.i("liveplay1---","live---pos--"+position+"-----list----"+url_play);
        intent.putExtra("txlive_info_position", position);
        // pusher_id and file_id are sent as "" instead of null, and pusher_name falls back to
        // userid when the nickname is empty.
        intent.putExtra("pusher_id", liveInfo.userid != null ? liveInfo.userid : "");
        intent.putExtra("pusher_name", TextUtils.isEmpty(liveInfo.nickname) ? liveInfo.userid : liveInfo.nickname);
        intent.putExtra("pusher_avatar", liveInfo.avatar);
        // Both counts are sent as decimal strings; e.g. a likeCount of 12 becomes "12".
        intent.putExtra("heart_count", "" + liveInfo.likeCount);
        intent.putExtra("member_count", "" + liveInfo.viewerCount);
        intent.putExtra("group_id", liveInfo.groupid);
        intent.putExtra("play_type", liveInfo.livePlay);
        intent.putExtra("file_id", liveInfo.fileid != null ? liveInfo.fileid : "");
        intent.putExtra("cover_pic", liveInfo.frontcover);
        intent.putExtra("timestamp", liveInfo.createTime);
        intent.putExtra("room_title", liveInfo.title);
        // The player's result returns to onActivityResult tagged with START_LIVE_PLAY.
        startActivityForResult(intent, START_LIVE_PLAY);
    }

    /**
     * Holds a tab's text view, image view and type. The constructor attaches the click listener to
     * the text view, so textView must not be null.
     */
    private static class ListTabItem {
        public TextView textView;
        public ImageView imageView;
        public int type;

        public ListTabItem(int tabType, TextView textView, ImageView imageView, View.OnClickListener listener) {
            this.type = tabType;
            this.textView = textView;
            this.imageView = imageView;
            this.textView.setOnClickListener(listener);
        }
    }


}
