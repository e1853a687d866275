/*
 * Shows recommended videos as a paged grid under an auto-playing banner, with pull-to-refresh and
 * load-more. Paging state lives in page and mVideoList: GetDate requests the current page,
 * replaces the list on page 1 or appends otherwise, and advances page only when items arrive.
 * Banner entries are fetched once when the view is built. A banner tap dispatches on the entry's
 * type to the player, a user page or a match page. Grid taps and video banner taps both launch
 * VodPlayerActivity with the whole loaded list attached.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.RecommendListViewAdapter;
import com.tencent.qcloud.matchvideo.http.Api;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.MatchMsgActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.OtherPersonMsgActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.model.BannerModel;
import com.tencent.qcloud.matchvideo.model.GenericModel;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel;
import com.tencent.qcloud.matchvideo.model.VideoInfoModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.view.MyGridView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.xutils.common.Callback;

public class RecommendVideoListFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult by both player launches in this fragment.
     */
    public static final int START_LIVE_PLAY = 100;
    private static final String TAG = "TCLiveListFragment";
    /**
     * Holds items in the same order as the adapter shows them; grid positions index into it, and
     * the whole list is sent to the player.
     */
    private List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();

    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    private MyGridView mRvVideoList;
    private RecommendListViewAdapter adapter;
    private Banner banner;
    /**
     * Time of the last grid tap in milliseconds, 0 until the first tap; used to drop taps that
     * come within a second of the previous one.
     */
    private long mLastClickTime = 0;
    /**
     * Next page to request, counted from 1; it becomes 2 once the first non-empty page arrives.
     */
    private int page = 1;
    /**
     * Same order as the images handed to the banner, so a banner click position indexes back into
     * this list.
     */
    private List<BannerModel> bannerModelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendvideo_list, container, false);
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
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh restarts from page 1, so GetDate clears mVideoList instead of
                // appending, and load-more is enabled again afterwards.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Requests whatever page is stored; page advances only on a non-empty result, so a
                // failed or empty load is retried with the same number.
                GetDate();
            }
        });

        mEmptyView = view.findViewById(R.id.tv_listview_empty);
        mRvVideoList = (MyGridView) view.findViewById(R.id.main_rv_video_list);
        mRvVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap is accepted on the first click or more than 1000 ms after the previous
                // tap. mLastClickTime is updated on accepted and dropped taps alike, except when
                // the item is null and the handler returns first. So taps at 0, 500 and 1200 ms
                // open the player once: 500 is within a second of 0, and 1200−500 is 700 ms.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    RecommendVideoInfoModel.DataBean.ListBean item = mVideoList.get(position);
                    if (item == null) return;
                    startLivePlay(item, position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
        // The adapter starts without data; GetDate fills it through UpDate or AddDate.
        adapter = new RecommendListViewAdapter(null, getContext());
        mRvVideoList.setAdapter(adapter);
        // The empty view shows while the adapter has no items, for example before the first page
        // arrives.
        mRvVideoList.setEmptyView(mEmptyView);

        banner = (Banner) view.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent mIntent = new Intent();
                // The position matches bannerModelList because GetBannerData builds the image list
                // from it in the same order.
                BannerModel b = bannerModelList.get(position);
                // Dispatches on the entry's type string: video, user homepage and contest; any
                // other type has no effect.
                switch (b.getType()) {
                    case "视频":
                        // For a video entry the full video record is fetched first, sending the
                        // entry's typeid as videoid, its userid and the stored token. The player
                        // opens only if the response passes SuccessJson, and errors are dropped.
                        OkHttpUtils.post().url("https://admin.app-server.example//api/video/get_video_info")
                                .addParams("videoid", b.getTypeid() + "")
                                .addParams("userid", b.getUserid() + "")
                                .addHeader("token", SPUtil.getSharedStringData("token"))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        if (IsSuccessJson.SuccessJson(response)) {
                                            GenericModel<VideoInfoModel.DataBean> mes = new Gson().fromJson(response,
                                                    new TypeToken<GenericModel<VideoInfoModel.DataBean>>() {
                                                    }.getType());
                                            List<VideoInfoModel.DataBean> list = mes.getData();
                                            // The first record in the response is the one played.
                                            VideoInfoModel.DataBean bean = list.get(0);
                                            startLivePlayVideoInfo(bean, 0);
                                        }
                                    }
                                });
                        break;
                    case "用户主页":
                        mIntent.setClass(getActivity(), OtherPersonMsgActivity.class);
                        mIntent.putExtra("id", b.getTypeid());
                        startActivity(mIntent);
                        break;
                    case "大赛":
                        // Resets the stored personid to "0" before opening the match screen;
                        // PrizeFragment sends that stored value with its header request.
                        SPUtil.setSharedStringData("personid", "0");
                        mIntent.setClass(getActivity(), MatchMsgActivity.class);
                        mIntent.putExtra("id", b.getTypeid());
                        mIntent.putExtra("name", b.getTitle());
                        mIntent.putExtra("type", 2);
                        startActivity(mIntent);
                        break;
                }
            }
        });
        GetBannerData();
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

    @Override
    public void onStart() {
        super.onStart();
        // Banner rotation runs only between onStart and onStop, so it pauses while the fragment is
        // not visible.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();

    }

    /**
     * The banner asks this loader for each page view through createImageView and fills it through
     * displayImage.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Loads the path with Glide and then also sets it as the view's URI; the path must be
            // a String, or the cast throws ClassCastException.
            Glide.with(context).load(path).into(imageView);
            imageView.setImageURI(Uri.parse((String) path));
        }

        @Override
        public ImageView createImageView(Context context) {
            // Returns a Fresco SimpleDraweeView, so the setImageURI call in displayImage works on
            // a Fresco view.
            return new SimpleDraweeView(context);
        }
    }

    private void initDate() {
        GetDate();
    }

    private void GetBannerData() {
        OkHttpUtils.get()
                .url(Api.BANNER)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (IsSuccessJson.SuccessJson(response)) {
                            // The old list is cleared and then replaced by the parsed one, so
                            // entries from an earlier load never mix with new ones; a failed
                            // response keeps the old list.
                            bannerModelList.clear();
                            GenericModel<BannerModel> mes = new Gson().fromJson(response,
                                    new TypeToken<GenericModel<BannerModel>>() {
                                    }.getType());
                            bannerModelList = mes.getData();
                            List<String> ban = new ArrayList<>();
                            // Image paths are collected in list order, which is the order the
                            // click handler relies on.
                            for (int i = 0; i < bannerModelList.size(); i++)
                                ban.add(bannerModelList.get(i).getImage());
                            banner.setImages(ban);
                            // start() is called after setImages, so the banner builds its pages
                            // from the new images.
                            banner.start();
                        }
                    }
                });
    }

    private void GetDate() {
        HttpClien.GetRecommendList(page, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // The page's items sit at data.list in the response.
                    List<RecommendVideoInfoModel.DataBean.ListBean> mode = new Gson().fromJson(result, RecommendVideoInfoModel.class).getData().getList();
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty page leaves page and the list unchanged. Only pages after the first
                    // show the last-page toast, so an empty first page just leaves the empty view
                    // showing.
                    if (mode.size() == 0) {
                        if (page != 1)
                            DHLOG.TOAST("已经最后一页");
                    } else {
                        // Page 1 replaces both the list and the adapter contents, and later pages
                        // append to both. For example, page 1 returns 10 items and page becomes 2;
                        // load-more then gets 10 more, the list holds 20 and page becomes 3.
                        if (page == 1) {
                            mVideoList.clear();
                            mVideoList.addAll(mode);
                            adapter.UpDate(mVideoList);
                        } else {
                            mVideoList.addAll(mode);
                            adapter.AddDate(mode);
                        }
                        page++;
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                DHLOG.E(throwable.toString());
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success and after error, so the refresh and load-more indicators end
                // whatever the outcome.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }


    /**
     * 开始播放
     */
    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean item, int pos) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        // Extras read by VodPlayerActivity; a null nickname falls back to the user id, and a null
        // file id to an empty string.
        intent.putExtra("play_url", item.getPlay_url());
        intent.putExtra("pusher_id", item.getUserid());
        intent.putExtra("pusher_name", item.getNickname() == null ? item.getUserid() : item.getNickname());
        intent.putExtra("pusher_avatar", item.getAvatar());
        intent.putExtra("cover_pic", item.getFrontcover());
        intent.putExtra("file_id", item.getFile_id() == null ? "" : item.getFile_id());
        // The whole loaded list goes along with the tapped position, which indexes into it.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList) mVideoList);
        intent.putExtra("timestamp", item.getCreate_time());
        intent.putExtra("txlive_info_position", pos); // 当前播放的视频在列表中的位置
        startActivityForResult(intent, START_LIVE_PLAY);
    }

    /**
     * Player launch for a banner video: it puts the same extras as startLivePlay but takes them
     * from a VideoInfoModel record, and it passes position 0 with the current recommend list.
     */
    private void startLivePlayVideoInfo(VideoInfoModel.DataBean item, int pos) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.putExtra("play_url", item.getPlay_url());
        intent.putExtra("pusher_id", item.getUserid());
        intent.putExtra("pusher_name", item.getNickname() == null ? item.getUserid() : item.getNickname());
        intent.putExtra("pusher_avatar", item.getAvatar());
        intent.putExtra("cover_pic", item.getFrontcover());
        // The ternary mixes a String and an int, so the extra is the empty String when the id is 0
        // and the boxed id otherwise; readers must accept both types.
        intent.putExtra("file_id", item.getId() == 0 ? "" : item.getId());
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList) mVideoList);
        intent.putExtra("timestamp", item.getCreatetime());
        intent.putExtra("txlive_info_position", pos); // 当前播放的视频在列表中的位置
        startActivityForResult(intent, START_LIVE_PLAY);
    }


}
