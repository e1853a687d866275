/*
 * Shows the user's videos in a two-column grid with pull-to-refresh and load-more paging. Both
 * gestures set currentPage and call live(), which posts userid, a page size of 10 and the page
 * number. The success callback sends page 1 to parseJsonRefresh, which replaces the data and
 * builds a new adapter, and later pages to parseJsonMore, which appends. Two lists are kept in
 * step: shipin_datas feeds the adapter, and videoList holds one TCVideoInfo per item. A tapped
 * grid position therefore indexes the matching entry, and startLivePlay hands the whole videoList
 * to the player.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.login.TCUserMgr;
import com.tencent.qcloud.matchvideo.mainui.list.TCVideoInfo;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.userinfo.bean.User_Shipin_Bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class New_User_Activity extends BaseActivity {

    /**
     * Created only in shipin_recycler. parseJsonMore calls notifyDataSetChanged on it, so a
     * load-more relies on an earlier successful refresh having built it.
     */
    private BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder> mAdapter;
    private TCActivityTitle back;

    private RecyclerView.LayoutManager mLayoutManager;
    public RefreshLayout mRefreshLayout;
    private int mPullIndex;
    private RecyclerView mRecyclerView;
    private ClassicsHeader mClassicsHeader;
    private View mEmptyView;
    private Drawable mDrawableProgress;
    private OkHttpClient mHttpClient;

    /**
     * Request code passed to startActivityForResult when the player is opened.
     */
    public static final int START_LIVE_PLAY = 100;

    private Dialog dialog;
    private User_Shipin_Bean shipin_bean;
    /**
     * Page number sent as "page", counted from 1. It starts at 0, but the autoRefresh in initView
     * runs onRefresh, which sets it to 1 before the first request.
     */
    private int currentPage = 0;

    private Gson gson = new Gson();
    /**
     * Index i here and index i in videoList describe the same video. Every path that adds to or
     * clears one list does the same to the other.
     */
    private List<User_Shipin_Bean.DataBean> shipin_datas = new ArrayList<>();
    List<TCVideoInfo> videoList = new ArrayList<>();

    /**
     * Time in milliseconds of the last tap on a grid item, used for the one-second tap guard.
     */
    private long mLastClickTime = 0;
    private int flag1 = 0;

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_new_user;
    }

    @Override
    public void initView(View view) {

        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView = $(R.id.list_recycler_view);
        mRefreshLayout = $(R.id.refreshLayout);
        back = $(R.id.new_user_back);

        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int lastTime = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - lastTime));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1, which live() treats as a replace rather
                // than an append.
                currentPage = 1;
                live();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is increased before the request, and the callbacks decrease it again
                // when the page is empty or fails. For example, from page 3 a load-more asks for
                // page 4; an empty answer sets it back to 3, so the next load-more asks for 4
                // again.
                currentPage += 1;
                live();
            }
        });
        // Starts a refresh without a gesture, so the first page loads when the screen opens.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Appends one page. The response is parsed again here, and its items go onto the list the
     * adapter already holds, so a notify is enough to show them. An empty page decreases
     * currentPage and shows a toast, leaving the grid as it is.
     */
    private void parseJsonMore(String response) {
        shipin_bean = gson.fromJson(response, User_Shipin_Bean.class);
        shipin_datas.addAll(shipin_bean.getData());
        if (shipin_bean.getData().size() > 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            currentPage--;
            ToastUtil.showSingletonShort("最后一条");
        }
        if (shipin_bean.getCode() == 200) {
            try {
                // Builds one TCVideoInfo per new item in the same order as shipin_datas. nickname
                // and avatar come from TCUserMgr, the current user, not from the item.
                for (int i = 0; i < shipin_bean.getData().size(); i++) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("file_id", shipin_bean.getData().get(i).getFile_id());
                    jsonObject2.put("userid",shipin_bean.getData().get(i).getUserid());
                    jsonObject2.put("nickname", TCUserMgr.getInstance().getNickname());
                    jsonObject2.put("avatar", TCUserMgr.getInstance().getHeadPic());
                    jsonObject2.put("title", shipin_bean.getData().get(i).getTitle());
                    jsonObject2.put("frontcover", shipin_bean.getData().get(i).getFrontcover());
                    jsonObject2.put("location",shipin_bean.getData().get(i).getLocation());
                    jsonObject2.put("play_url", shipin_bean.getData().get(i).getPlay_url());
                    jsonObject2.put("create_time",shipin_bean.getData().get(i).getCreate_time());
                    TCVideoInfo videoInfo = new TCVideoInfo(jsonObject2);
                    videoList.add(videoInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stops the load-more spinner on every path through this method.
        mRefreshLayout.finishLoadmore();
    }

    /**
     * Replaces the list. Both lists are cleared before anything is added, so a refresh never
     * leaves items from earlier pages. The order below matters: shipin_recycler builds the adapter
     * that the next line notifies.
     */
    private void parseJsonRefresh(String response) {
        currentPage = 1;
        shipin_bean = gson.fromJson(response, User_Shipin_Bean.class);
        shipin_datas.clear();
        videoList.clear();
        shipin_datas.addAll(shipin_bean.getData());
        if (shipin_bean.getCode() == 200) {
            try {
                for (int i = 0; i < shipin_bean.getData().size(); i++) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("file_id", shipin_bean.getData().get(i).getFile_id());
                    jsonObject2.put("userid", shipin_bean.getData().get(i).getUserid());
                    jsonObject2.put("nickname", TCUserMgr.getInstance().getNickname());
                    jsonObject2.put("avatar", TCUserMgr.getInstance().getHeadPic());
                    jsonObject2.put("title", shipin_bean.getData().get(i).getTitle());
                    jsonObject2.put("frontcover", shipin_bean.getData().get(i).getFrontcover());
                    jsonObject2.put("location", shipin_bean.getData().get(i).getLocation());
                    jsonObject2.put("play_url", shipin_bean.getData().get(i).getPlay_url());
                    jsonObject2.put("create_time", shipin_bean.getData().get(i).getCreate_time());
                    TCVideoInfo videoInfo = new TCVideoInfo(jsonObject2);
                    videoList.add(videoInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is made on every refresh, and this is the point where mAdapter becomes
        // non-null for later load-more calls.
        shipin_recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
    }

    /**
     * 视频布局
     */
    private void shipin_recycler() {
        // The adapter is bound to the shipin_datas object itself, so later addAll or clear calls
        // on that list show after a notify, with no need to rebind.
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder>
                (R.layout.item_shipin, shipin_datas) {
            @Override
            protected void convert(final BaseViewHolder helper, User_Shipin_Bean.DataBean dataBean) {
                ImageView fengmian = helper.getView(R.id.shipin_fengmian);
                // The cover is loaded from frontcover with Glide, tied to this activity.
                Glide.with(New_User_Activity.this).load(dataBean.getFrontcover()).into(fengmian);
                helper.setText(R.id.shipin_title, dataBean.getTitle());
                /**
                 * 点击事件
                 */
                helper.setOnClickListener(R.id.shipin_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A tap opens the player only if it is the first tap, or if it comes
                            // more than 1000 ms after the previous one. mLastClickTime is updated
                            // even for taps that are ignored, so fast repeated taps keep extending
                            // the block. For example, with taps at 0, 600 and 1300 ms, only the
                            // first one opens the player.
                            if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                                // 防止点击太快
                                TCVideoInfo liveInfo = videoList.get(helper.getAdapterPosition());
                                if (null == liveInfo)
                                    return;
                                startLivePlay(liveInfo, helper.getAdapterPosition());
                            }
                            mLastClickTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens VodPlayerActivity for one video. pusher_name falls back to userid when nickname is
     * null, and file_id falls back to an empty string. The whole videoList is passed with the
     * tapped position so the player knows the full list and where it starts.
     */
    private void startLivePlay(TCVideoInfo videoInfo, int position) {
        Intent vodIntent = new Intent(this, VodPlayerActivity.class);
        vodIntent.putExtra("play_url", videoInfo.playurl);
        vodIntent.putExtra("pusher_id", videoInfo.userid);
        vodIntent.putExtra("pusher_name", videoInfo.nickname == null ? videoInfo.userid : videoInfo.nickname);
        vodIntent.putExtra("pusher_avatar", videoInfo.headpic);
        vodIntent.putExtra("cover_pic", videoInfo.frontcover);
        vodIntent.putExtra("file_id", videoInfo.fileid == null ? "" : videoInfo.fileid);
        vodIntent.putExtra("txlive_info_list", (Serializable) videoList);
        vodIntent.putExtra("timestamp", videoInfo.createTime);
        vodIntent.putExtra("txlive_info_position", position);
        startActivityForResult(vodIntent, START_LIVE_PLAY);
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initData() {
        // The title bar's return action only closes this page.
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Reads userid from the "TCUserInfo" preferences, using an empty string when it is absent. It
     * shows a loading dialog, which both callbacks dismiss, then posts the page request with a
     * page size of 10.
     */
    private void live() {
        SharedPreferences shre = getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        String userID = shre.getString("userid", "");
        dialog = WeiboDialogUtils.createLoadingDialog(New_User_Activity.this, "加载中....");
        Map<String, String> map = new HashMap<>();
        map.put("userid", userID);
        map.put("num", "10");
        map.put("page", "" + currentPage);
        VolleyRequestUtil.RequestPost(New_User_Activity.this, "https://app.example/get_my_view",
                "tag", map, new VolleyListenerInterface(New_User_Activity.this,
                        VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

                    @Override
                    public void onMySuccess(String result) {
                        dialog.dismiss();
                        try {
                            // This parse only reads the code. On a 200 code, the chosen parse
                            // method parses the same result again.
                            shipin_bean = gson.fromJson(result, User_Shipin_Bean.class);
                            if (shipin_bean.getCode() == 200) {
                                // Page 1 replaces the grid and any later page is appended.
                                if (currentPage == 1) {
                                    parseJsonRefresh(result);
                                } else {
                                    parseJsonMore(result);
                                }
                            } else {
                                // A non-200 code empties the visible grid on a refresh (both lists,
                                // kept in step) and keeps it on a load-more, whose page is asked
                                // again next time; both spinners stop.
                                if (currentPage == 1) {
                                    shipin_datas.clear();
                                    videoList.clear();
                                } else {
                                    currentPage--;
                                }
                                shipin_recycler();
                                mAdapter.notifyDataSetChanged();
                                mRefreshLayout.finishLoadmore();
                                mRefreshLayout.finishRefresh();
                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON is only logged, the list stays as it was and the
                            // spinners stop.
                            e.printStackTrace();
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On an error the dialog is closed and both spinners stop, so whichever
                        // gesture started the request ends.
                        dialog.dismiss();
                        // A failed load-more asks for the same page next time.
                        if (currentPage != 1) {
                            currentPage--;
                        }
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                    }
                });
    }
}
