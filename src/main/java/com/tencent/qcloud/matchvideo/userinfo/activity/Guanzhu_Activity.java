/*
 * A paged list of users: the people the current user follows, or their fans, chosen by the
 * intent's "flag" extra. That flag also becomes the last part of the request URL. Pulling to
 * refresh sets currentPage to 1, and loading more increments it. Both then call list(), which
 * posts userid, page and num=10 and routes a "200" reply to parseJsonRefresh for page 1 or
 * parseJsonMore otherwise. mDatas is the single list behind every adapter built by recycler(). A
 * "com.abc.guanzhu" broadcast, or RESULT_OK for request 100, triggers autoRefresh to reload from
 * page 1.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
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
import com.tencent.qcloud.matchvideo.userinfo.bean.Guanzhu_Bean;
import com.tencent.rtmp.TXLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我的关注
public class Guanzhu_Activity extends BaseActivity {
	private Dialog dialog;
	private TCActivityTitle back;
	private RecyclerView mRecyclerView;
	/**
	 * The same list object is handed to each adapter recycler() creates, so clearing or appending
	 * here followed by a notify call updates the visible rows.
	 */
	private List<Guanzhu_Bean.DataBean> mDatas = new ArrayList<>();
	private BaseQuickAdapter<Guanzhu_Bean.DataBean, BaseViewHolder> mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private Guanzhu_Bean bean;
	private Gson gson = new Gson();
	/**
	 * Starts at 0, but the first load always comes through the refresh listener, which sets it to
	 * 1 before any request is sent.
	 */
	private int currentPage = 0;
	/**
	 * Holds "get_mystars" for the following list; any other value is treated as the fans list,
	 * both for the title and for what tapping a row does.
	 */
	private String flag;
	private RefreshLayout mRefreshLayout;
	private ClassicsHeader mClassicsHeader;
	private Drawable mDrawableProgress;
	private ImageView pinglun;


	
	@Override
	public void initParms(Bundle parms) {
		setScreenRoate(true);

	}

	@Override
	public int bindLayout() {
		return R.layout.activity_tiezi;
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void initView(View view) {
		// If the "flag" extra is missing this is null, and the equals call below throws.
		flag = getIntent().getStringExtra("flag");
		mLayoutManager = new LinearLayoutManager(Guanzhu_Activity.this, RecyclerView.VERTICAL, false);
		back = $(R.id.tiezi_back);
		mRecyclerView = $(R.id.zixun_recycler_view);
		if (flag.equals("get_mystars")) {
			back.setTitle("我的关注");
		} else {
			back.setTitle("我的粉丝");

		}
		mRefreshLayout = $(R.id.refreshLayout);
		mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
		// The cast keeps only the low 32 bits of the millisecond clock, so the header's first
		// "last updated" time is now minus that truncated value.
		int delta = (int)System.currentTimeMillis();
		mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-delta));
		mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
		// This second setTimeFormat call replaces the SimpleDateFormat set just above, so the
		// dynamic format is the one in effect.
		mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
		//获取进度图标的Drawable
		mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();

		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				currentPage = 1;
				list(flag);
			}
		});
		mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				currentPage++;
				list(flag);
			}
		});
		// This fires the refresh listener, so the first page is fetched through the same path as a
		// manual pull.
		mRefreshLayout.autoRefresh();

	}


	@Override
	public void initData() {
		back.setReturnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any broadcast with this action makes the receiver below reload the list from page 1.
		IntentFilter filter = new IntentFilter("com.abc.guanzhu");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		// 当这个程序收到消息后，自动调用以下的方法
		public void onReceive(Context context,Intent intent){
			mRefreshLayout.autoRefresh();

		}
	};

	private void list(String flag) {
		// A new loading dialog is stored in the shared field on each call and dismissed in both
		// the success and error callbacks.
		dialog = WeiboDialogUtils.createLoadingDialog(Guanzhu_Activity.this, "加载中....");
		Map<String, String> params = new HashMap<>();
		params.put("userid", "" + TCUserMgr.getInstance().getUserId());
		params.put("page", "" + currentPage);
		params.put("num", "10");

        VolleyRequestUtil.RequestPost(Guanzhu_Activity.this, "https://live.app.example/" + flag, "tag", params, new VolleyListenerInterface(Guanzhu_Activity.this,
				VolleyListenerInterface.mListener,
				VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(result);
					// The code is read as a string. "200" means data is present, "1" is treated as
					// an empty result, and anything else just stops the refresh and load-more
					// indicators.
					String status = object.getString("code");
					switch (status) {
						case "200":
							if (currentPage == 1) {
								parseJsonRefresh(result);
							} else {
								parseJsonMore(result);
							}

							break;
						case "1":
							// An empty result clears the list and rebuilds the adapter, so the
							// screen shows no rows instead of the old ones.
							mDatas.clear();
							recycler();
							mAdapter.notifyDataSetChanged();
							mRefreshLayout.finishLoadmore();
							mRefreshLayout.finishRefresh();
							break;

						default:
							mRefreshLayout.finishLoadmore();
							mRefreshLayout.finishRefresh();
							break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


            }

            @Override
            public void onMyError(VolleyError error) {
				dialog.dismiss();
				mRefreshLayout.finishLoadmore();

				mRefreshLayout.finishRefresh();
				// With no network response the body is an empty array, which takes the short
				// logging branch.
				byte[] htmlBodyBytes = error.networkResponse != null ? error.networkResponse.data : new byte[0];
				// Long bodies are logged in 4000-character slices. For example, 9000 characters
				// produce slices starting at 0, 4000 and 8000, and the last slice holds the final
				// 1000 characters.
				if (new String(htmlBodyBytes).length() > 4000) {
					for (int i = 0; i < new String(htmlBodyBytes).length(); i += 4000) {
						if (i + 4000 < new String(htmlBodyBytes).length())
							TXLog.i("rescounter" + i, new String(htmlBodyBytes).substring(i, i + 4000));
						else
							TXLog.i("rescounter" + i, new String(htmlBodyBytes).substring(i, new String(htmlBodyBytes).length()));
					}
				} else {
					TXLog.i("resinfo", "" + new String(htmlBodyBytes));
				}

				ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });


	}

	/**
	 * Replaces the whole list and builds a new adapter over it. currentPage is set to 1 again, so
	 * later load-more calls count up from 1.
	 */
	private void parseJsonRefresh(String result) {
		currentPage = 1;
		bean = gson.fromJson(result, Guanzhu_Bean.class);
		mDatas.clear();
		mDatas.addAll(bean.getData());
		recycler();
		mAdapter.notifyDataSetChanged();
		mRefreshLayout.finishRefresh();
	}

	/**
	 * An empty page adds nothing and steps currentPage back, so the next load-more asks for the
	 * same page again. For example, if page 3 comes back empty the counter returns to 2, and the
	 * next pull requests 3 again.
	 */
	private void parseJsonMore(String result) {
		bean = gson.fromJson(result, Guanzhu_Bean.class);
		mDatas.addAll(bean.getData());
		if (bean.getData().size() > 0) {
			mAdapter.notifyDataSetChanged();
		} else {
			currentPage--;
			ToastUtil.showSingletonShort("最后一条");
		}
		mRefreshLayout.finishLoadmore();
	}

	/**
	 * Each call creates a fresh adapter bound to mDatas. A row tap opens User_Activity with the
	 * user's id as "starid". The following list uses flag "1" and waits for a result under request
	 * 100; the fans list uses flag "2" and expects no result.
	 */
	private void recycler() {
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter( mAdapter =new BaseQuickAdapter<Guanzhu_Bean.DataBean, BaseViewHolder>(R.layout.item_details,mDatas) {

			@Override
			protected void convert(BaseViewHolder helper, final Guanzhu_Bean.DataBean item) {
				CircleImageView pinglun = helper.getView(R.id.pinglun_user);
				Glide.with(Guanzhu_Activity.this)
						.load(item.getAvatar())
						.into(pinglun);
				helper.setText(R.id.pinglun_name,item.getNickname());
				helper.setText(R.id.pinglun_content,item.getDescription());
				helper.setOnClickListener(R.id.user_click, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Guanzhu_Activity.this, User_Activity.class);
						intent.putExtra("starid",""+item.getUserid());
						if(flag.equals("get_mystars")){
							intent.putExtra("flag","1");
							startActivityForResult(intent, 100);
						}else {
							intent.putExtra("flag","2");
							startActivity(intent);
						}
					}
				});
			}
		});

	}


	/**
	 * Posts the token saved in the "sp" preferences (default "c") and the given user id as
	 * start_id. The toast always shows the server's msg, and status "0" removes the row at
	 * position from the adapter.
	 */
	private void quxiao(String user_id, final int position) {
		SharedPreferences sp_zt_setting = getSharedPreferences("sp", 0);
		String token = sp_zt_setting.getString("token", "c");
		dialog = WeiboDialogUtils.createLoadingDialog(Guanzhu_Activity.this, "加载中....");
		String url = "https://one.app.example/api/user/fans";
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("start_id", user_id);
        VolleyRequestUtil.RequestPost(Guanzhu_Activity.this, url, "tag", params, new VolleyListenerInterface(Guanzhu_Activity.this,
				VolleyListenerInterface.mListener,
				VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					String msg = object.getString("msg");
					ToastUtil.showSingletonShort(msg);

					switch (status) {
						case "1":

							break;

						case "0":
							mAdapter.remove(position);
							mAdapter.notifyItemRemoved(position);
							break;


					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


            }

            @Override
            public void onMyError(VolleyError error) {
				dialog.dismiss();
            }
        });


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100, which the following list uses when it opens a user, reloads the list,
		// and only when that screen returns RESULT_OK.
		if(requestCode==100){
			if(resultCode==RESULT_OK){
				mRefreshLayout.autoRefresh();
			}
		}
	}
}
