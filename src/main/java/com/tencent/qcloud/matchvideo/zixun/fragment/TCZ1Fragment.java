/*
 * Shows a pull-to-refresh, load-more list of posts of one post type, fetched page by page from
 * get_post and parsed with Gson into the feed bean. Refresh and load-more both set currentPage and
 * then call list(), whose response either replaces or extends mDatas, the list the adapter
 * renders. The first refresh runs only after initView has built the views and the tab is visible;
 * lazyLoad is called from both places, so whichever comes last starts it, and every later return
 * to visibility refreshes again. Subclasses change only postType(), which drives both the request
 * and the flag passed to Message_Activity.
 */
package com.tencent.qcloud.matchvideo.zixun.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DateUtils;
import com.tencent.qcloud.matchvideo.zixun.Dongtai_Bean;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First news tab (每日禅语): the posts of post_type 0, page by page, each opening the article.
 * TCZ2Fragment lists post_type 1 the same way. Rows reuse the community feed's item without its
 * like and donation actions. The first load waits until the tab is created and visible.
 */
public class TCZ1Fragment extends BaseFragment {
    private RefreshLayout mRefreshLayout;
    /**
     * Owned by this fragment and handed to the adapter by reference, so list() edits it and then
     * calls notifyDataSetChanged.
     */
    private List<Dongtai_Bean.DataBean> mDatas = new ArrayList<>();
    private BaseQuickAdapter<Dongtai_Bean.DataBean, BaseViewHolder> mAdapter;
    /**
     * 1-based page of the next request; refresh resets it and load-more advances it before the
     * call.
     */
    private int currentPage = 1;
    /**
     * Set only at the end of initView, so lazyLoad cannot reach mRefreshLayout before it is
     * assigned.
     */
    private boolean isCreated = false;
    private Gson gson = new Gson();

    public static Fragment getInstance(Bundle bundle) {
        TCZ1Fragment fragment = new TCZ1Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The post_type this tab lists; also the flag its rows open the article with. */
    protected String postType() {
        return "0";
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_zixun_fragment;
    }

    @Override
    protected void initView() {
        // Publishing is the community feed's; news posts come from the server.
        find(R.id.dongtai_fabu).setVisibility(View.GONE);
        RecyclerView recyclerView = find(R.id.zixun_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter = new BaseQuickAdapter<Dongtai_Bean.DataBean, BaseViewHolder>(R.layout.item_zixun_dongtai, mDatas) {
            @Override
            protected void convert(BaseViewHolder helper, final Dongtai_Bean.DataBean item) {
                bindPost(helper, item);
            }
        });
        mRefreshLayout = find(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always asks for page 1, which makes list() clear the old rows.
                currentPage = 1;
                list();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advanced before the request; list() steps it back if the page comes back empty.
                currentPage++;
                list();
            }
        });
        // Must follow the refresh layout's setup, because lazyLoad calls autoRefresh on it.
        isCreated = true;
        lazyLoad();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // isVisible is inherited from BaseFragment; when visibility comes before initView, the
        // call in initView does the load instead.
        lazyLoad();
    }

    private void lazyLoad() {
        if (isCreated && isVisible) {
            // autoRefresh runs the refresh listener above, so the load goes through the same
            // page-1 path as a pull.
            mRefreshLayout.autoRefresh();
        }
    }

    private void bindPost(BaseViewHolder helper, final Dongtai_Bean.DataBean item) {
        RequestOptions requestOptions = new RequestOptions().error(R.mipmap.erro);
        // Up to three of the post's images.
        int[] slots = {R.id.dongtai_ima1, R.id.dongtai_ima2, R.id.dongtai_ima3};
        // A null image list is treated as empty, so the count below becomes 0 and the image frame
        // is hidden.
        List<String> images = item.getImage() == null ? new ArrayList<String>() : item.getImage();
        // Bounded by the declared count, the real list size and the three slots; for example
        // image_num 4 with 5 URLs shows 3.
        int shown = Math.min(Math.min(item.getImage_num(), images.size()), slots.length);
        ((View) helper.getView(R.id.image_kuang)).setVisibility(shown > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < shown; i++) {
            Glide.with(getActivity()).load(images.get(i)).apply(requestOptions).into((ImageView) helper.getView(slots[i]));
        }
        ((View) helper.getView(R.id.zixun_dongtai_dianzan)).setVisibility(View.GONE);
        ((View) helper.getView(R.id.dongtai_suixi)).setVisibility(View.GONE);
        helper.setText(R.id.dongtai_pinglun, "" + item.getComment_num());
        helper.setText(R.id.dongtai_read, "" + item.getRead_num());
        Glide.with(getActivity()).load(item.getAuther_img()).apply(requestOptions).into((ImageView) helper.getView(R.id.zixun_dongtai_im));
        helper.setText(R.id.zixun_dongtai_name, "" + item.getAuther_name());
        TextView message = (TextView) helper.getView(R.id.zixun_dongtai_message);
        // Content of 50 or more characters gets three lines, shorter content two, ending in an
        // ellipsis when cut off.
        message.setLines(item.getContent().length() >= 50 ? 3 : 2);
        message.setEllipsize(TextUtils.TruncateAt.END);
        message.setText(item.getContent());
        // The raw create_time is converted by timedate and then formatted by timeLogic for
        // display.
        helper.setText(R.id.zixun_dongtai_time, DateUtils.timeLogic(DateUtils.timedate("" + item.getCreate_time())));
        helper.setOnClickListener(R.id.zixun_dongtai_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Message_Activity.class);
                intent.putExtra("id", item.getId() + "");
                // The same type that fetched the row, so Message_Activity knows which kind of post
                // it opens.
                intent.putExtra("flag", postType());
                startActivity(intent);
            }
        });
    }

    private void list() {
        SharedPreferences sp = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Captured so the response is handled by the page it asked for, even if currentPage
        // changes before the response arrives.
        final int page = currentPage;
        Map<String, String> params = new HashMap<String, String>();
        params.put("post_type", postType());
        params.put("page", "" + page);
        // With no stored token, "c" is sent in its place.
        params.put("token", sp.getString("token", "c"));
        VolleyRequestUtil.RequestPost(getActivity(), "https://api.server.example/api/article/get_post", "tag", params, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // Any status other than "1" leaves the list as it was, but the indicators
                    // below are still stopped.
                    if ("1".equals(new JSONObject(result).getString("status"))) {
                        List<Dongtai_Bean.DataBean> data = gson.fromJson(result, Dongtai_Bean.class).getData();
                        // Page 1 replaces the list; an empty later page steps the page back.
                        if (page == 1) {
                            mDatas.clear();
                        } else if (data.isEmpty()) {
                            // For example, load-more moves to page 3; if page 3 is empty,
                            // currentPage returns to 2, so the next load-more asks for 3 again.
                            currentPage--;
                            ToastUtil.showSingletonShort("最后一条");
                        }
                        // On page 1 this refills the cleared list; on later pages it appends, and
                        // an empty page adds nothing.
                        mDatas.addAll(data);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both are stopped because the same method serves refresh and load-more, and only
                // one of them is running.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
                // The list and currentPage stay as they were, so after a failed load-more the page
                // counter stays one ahead.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
