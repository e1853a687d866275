/*
 * A two-column grid of videos loaded page by page from the get_zans_view endpoint, showing each
 * cover image and a nickname. A single shared instance is handed out by getFragmentC. Pulling to
 * refresh sets currentPage to 1, and loading more increments it. Both call list(), which posts the
 * stored user id, the page and num=10. The reply is first parsed to check its code: 200 goes to
 * parseJsonRefresh or parseJsonMore, while another code, a parse error or a network error stops
 * the indicators and keeps currentPage on the last page that loaded.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.userinfo.bean.Guanzhu_shipin_bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 视频列表
 *
 */

public class Guanzhu_Fragment extends BaseFragment {

    private Dialog dialog;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
	private BaseQuickAdapter<Guanzhu_shipin_bean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Drawable mDrawableProgress;
	/**
	 * Holds the one instance getFragmentC creates on its first call; every later call returns that
	 * same object.
	 */
	private static Guanzhu_Fragment guanzhu_fragment;
	private List<Guanzhu_shipin_bean.DataBean> shipin_datas = new ArrayList<>();
	private Gson gson = new Gson();
	private Guanzhu_shipin_bean shipin_bean;
	private int currentPage = 0;


	public static Guanzhu_Fragment getFragmentC(){
		if( guanzhu_fragment == null ){
			guanzhu_fragment = new Guanzhu_Fragment();
		}
		return guanzhu_fragment;
	}
	@Override
	protected void initView() {
		// Two columns per row.
		mLayoutManager = new GridLayoutManager(getContext(),2);
		mRecyclerView = find(R.id.list_recycler_view);
        mRefreshLayout = find(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int delta = (int)System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-delta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        //获取进度图标的Drawable
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
				list();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                currentPage++;
				list();
            }
        });
        mRefreshLayout.autoRefresh();


	}

	@Override
	protected int setLayout() {
		return R.layout.fragmnet_list;

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

	}
	//视频
	private void parseJsonMore(String result) {
		// Appends the next page to the shared list. An empty page steps currentPage back, so the
		// next load-more asks for the same page again.
		shipin_bean = gson.fromJson(result, Guanzhu_shipin_bean.class);
		shipin_datas.addAll(shipin_bean.getData());
		if (shipin_bean.getData().size() > 0) {
			mAdapter.notifyDataSetChanged();
		} else {
			currentPage--;
			ToastUtil.showSingletonShort("最后一条");
		}
		mRefreshLayout.finishLoadmore();
	}

	//视频
	private void parseJsonRefresh(String result) {
		// Resets the counter, replaces the list contents and rebuilds the adapter over
		// shipin_datas before notifying it.
		currentPage = 1;
		shipin_bean = gson.fromJson(result, Guanzhu_shipin_bean.class);
		shipin_datas.clear();
		shipin_datas.addAll(shipin_bean.getData());
			shipin_recycler();
		mAdapter.notifyDataSetChanged();
		mRefreshLayout.finishRefresh();
	}
	//视频
	private void shipin_recycler() {
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter( mAdapter =new BaseQuickAdapter<Guanzhu_shipin_bean.DataBean, BaseViewHolder>(R.layout.item_shipin,shipin_datas) {
			@Override
			protected void convert(BaseViewHolder helper, Guanzhu_shipin_bean.DataBean item) {

				ImageView shipin_fengmian = helper.getView(R.id.shipin_fengmian);
				Glide.with(Guanzhu_Fragment.this.getActivity())
						.load(item.getFrontcover())
						.into(shipin_fengmian);
				helper.setText(R.id.shipin_title,item.getNickname());

			}
		});

	}
	//视频列表
	private void list() {
		// The user id comes from the "TCUserInfo" preferences, defaulting to an empty string, and
		// is sent as the "userid" parameter.
		SharedPreferences sp_zt_setting = getContext().getSharedPreferences("TCUserInfo", 0);
		String token = sp_zt_setting.getString("userid", "");
		dialog = WeiboDialogUtils.createLoadingDialog(getContext(), "加载中....");


		Map<String, String> params = new HashMap<>();
		params.put("userid",token);
		params.put("num","10");
		params.put("page",currentPage+"");
		VolleyRequestUtil.RequestPost(getContext(), "https://live.app.example/get_zans_view", "tag", params, new VolleyListenerInterface(getContext(),
				VolleyListenerInterface.mListener,
				VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
				dialog.dismiss();
				try {
					// The whole reply is parsed here only to read its code; the parse methods
					// below parse the same string again.
					shipin_bean = gson.fromJson(result, Guanzhu_shipin_bean.class);
					if(shipin_bean.getCode()==200){
						if (currentPage == 1) {
							parseJsonRefresh(result);
						} else {
							parseJsonMore(result);
						}
					}else {
						// With a non-200 code, page 1 empties the list, and a later page steps the
						// counter back so the next load-more retries it.
						if (currentPage == 1) {
							shipin_datas.clear();
						} else {
							currentPage--;
						}
						shipin_recycler();
						mAdapter.notifyDataSetChanged();
						mRefreshLayout.finishLoadmore();
						mRefreshLayout.finishRefresh();
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mRefreshLayout.finishLoadmore();
					mRefreshLayout.finishRefresh();
				}

            }

            @Override
            public void onMyError(VolleyError error) {
				dialog.dismiss();
				// A failed later page steps the counter back, so the next load-more asks for it
				// again. For example, a failure on page 4 leaves currentPage at 3, and the next
				// pull requests 4 again.
				if (currentPage != 1) {
					currentPage--;
				}
				mRefreshLayout.finishLoadmore();
				mRefreshLayout.finishRefresh();
            }
        });


	}
}
