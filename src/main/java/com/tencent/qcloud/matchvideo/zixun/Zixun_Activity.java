/*
 * Shows the comments on one post as a paged list, with pull-to-refresh, load-more and a bottom
 * dialog for writing a new comment. The post id comes from the launching intent's "id" extra and
 * is sent with every request. Refresh and load-more both set currentPage and then call list(). Its
 * success handler sends page 1 to parseJsonRefresh, which replaces the rows and rebuilds the
 * adapter, and later pages to parseJsonMore, which appends rows. The adapter is built over mDatas,
 * and both parse methods change mDatas before notifying it. Posting a comment goes through fabu(),
 * which reloads the list when the server answers with status "0".
 */
package com.tencent.qcloud.matchvideo.zixun;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.tencent.qcloud.matchvideo.common.utils.DateUtils;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Zixun_Activity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private BaseQuickAdapter<Pinglun_Bean.DataBean, BaseViewHolder> mAdapter;
    private Drawable mDrawableProgress;
    /**
     * Rows shown by the adapter; parseJsonRefresh clears and refills it, parseJsonMore appends to
     * it.
     */
    private List<Pinglun_Bean.DataBean> mDatas = new ArrayList<>();
    private ImageView pinglun;
    /**
     * Loading dialog of the latest request; list() and fabu() both assign it, and each callback
     * dismisses whichever dialog the field holds at that moment.
     */
    private Dialog dialog;
    /**
     * Last parsed list response, overwritten on each successful parse.
     */
    private Pinglun_Bean bean;
    private Gson gson = new Gson();
    /**
     * Number of the last requested page: 0 until the first refresh sets it to 1, raised by
     * load-more and lowered again when a page comes back empty or fails.
     */
    private int currentPage = 0;
    private TCActivityTitle back;
    private String id;
    /**
     * Appends a later page. An empty page means nothing is left, so currentPage goes back by one
     * and the next load-more asks for the same page again. For example, if page 3 is empty,
     * currentPage drops to 2 and the next load-more requests 3 again. The load-more spinner is
     * stopped either way.
     */
    private void parseJsonMore(String response) {
        bean = gson.fromJson(response, Pinglun_Bean.class);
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
     * Handles page 1 by replacing all rows and rebuilding the adapter through recycler(), so each
     * refresh installs a fresh adapter over mDatas before notifying it.
     */
    private void parseJsonRefresh(String response) {
        currentPage = 1;
        bean = gson.fromJson(response, Pinglun_Bean.class);
        mDatas.clear();
        mDatas.addAll(bean.getData());
        recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_aixun;
    }

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View view) {
        // Post id sent as post_id by list() and fabu(); if the extra is absent it is null and goes
        // into the maps as is.
        id = getIntent().getStringExtra("id");
        Log.i("details","id---"+id);
        mLayoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        mRecyclerView = $(R.id.zixun_recycler_view);
        mRefreshLayout = $(R.id.refreshLayout);
        pinglun = $(R.id.pinglun_pinglun);
        back = $(R.id.zixun_back);
        //获取刷新头
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();

        //设置最近更新时间
        int lastUpdateTime = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - lastUpdateTime));
        //设置时间显示格式
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        //获取刷新动画
        mDrawableProgress = ((ImageView) mClassicsHeader.getProgressView()).getDrawable();

        pinglun.setOnClickListener(this);

        // Pull-down always restarts from page 1, so list() routes the reply to parseJsonRefresh.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                list();
            }
        });
        // Load-more asks for the next page; that page is taken back in parseJsonMore when it is
        // empty and in onMyError when the request fails.
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                currentPage++;
                list();
            }
        });
        // Starts the first refresh at once, which runs onRefresh and loads page 1; the adapter is
        // first created on that reply.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Sets the layout manager and installs a new adapter over mDatas. It is called on every page-1
     * reply, so mAdapter stays null until the first successful refresh.
     */
    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BaseQuickAdapter<Pinglun_Bean.DataBean, BaseViewHolder>(R.layout.item_details,mDatas) {
            @Override
            protected void convert(BaseViewHolder helper, Pinglun_Bean.DataBean item) {
                helper.setText(R.id.pinglun_content,item.getComment());
                ImageView user = helper.getView(R.id.pinglun_user);
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.erro);
                // The error image is shown when the avatar URL can't be loaded.
                Glide.with(Zixun_Activity.this).load(item.getAvatar()).apply(options).into(user);
                helper.setText(R.id.pinglun_name,item.getNickname());

                // create_time is turned into a string before DateUtils.timedate formats it.
                helper.setText(R.id.pinglun_time, DateUtils.timedate(item.getCreate_time()+""));
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        // The title bar's return action closes the activity.
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void widgetClick(View v) {
        // Only the comment button is handled here; it opens a CommentDialog anchored at the bottom
        // of the screen.
        if (v.getId() == R.id.pinglun_pinglun) {
            final CommentDialog com = new CommentDialog(Zixun_Activity.this, R.style.inputDialog);

            LayoutInflater inflater = LayoutInflater.from(Zixun_Activity.this);
            @SuppressLint("InflateParams") View v1 = inflater.inflate(R.layout.comment_dialog_layout, null);

            // Window attributes are set before show() so the dialog appears at the bottom, without
            // padding, at full screen width.
            Window w = com.getWindow();
            w.setGravity(Gravity.BOTTOM);//显示在底部
            w.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度填充屏幕
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);

            com.setContentView(v1);

            com.setOnCommitListener(new CommentDialog.OnCommitListener() {
                @Override
                public void onCommit(EditText editText, View view) {
                    // Empty input keeps the dialog open with a prompt. Otherwise the text is
                    // posted and the dialog is closed at once, without waiting for the server's
                    // reply.
                    if (TextUtils.isEmpty(editText.getText()+"")) {
                        ToastUtil.showSingletonShort("请填写内容");
                    } else {
                        fabu(editText.getText()+"");
                        com.dismiss();
                    }
                }
            });
            // The edit callback only closes the dialog.
            com.setOnEditListener(new CommentDialog.OnEditListener() {
                @Override
                public void onEdit() {
                    com.dismiss();
                }
            });

            com.show();

        }
    }

    /**
     * Requests page currentPage of the post's comments, so callers must set currentPage first. The
     * reply is routed by its status field and by the page number. Status "1" replaces the list on
     * page 1 and appends on later pages. Any other status only stops both spinners.
     */
    private void list() {
        dialog =  WeiboDialogUtils.createLoadingDialog(Zixun_Activity.this, "加载中....");
        Map<String, String> map = new HashMap<>();
        map.put("post_id",id);
        map.put("page",currentPage + "");
        VolleyRequestUtil.RequestPost(Zixun_Activity.this, "https://api.example/api/article/get_comments", "tag", map, new VolleyListenerInterface(Zixun_Activity.this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    // A reply that isn't JSON or lacks a status field ends in the catch below,
                    // which only prints the stack trace.
                    switch (status) {
                        case "0":
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();
                            break;
                        case "1":
                            // Any request for page 1 takes the replace branch, whether it came
                            // from a refresh or from a load-more.
                            if (currentPage == 1) {
                                parseJsonRefresh(result);
                            } else {
                                parseJsonMore(result);
                            }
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
                // a failed load-more takes its page back, so the next one asks for it again; with
                // no page loaded yet, the next one asks for page 1 as a refresh
                if (currentPage > 1) {
                    currentPage--;
                } else if (mAdapter == null) {
                    currentPage = 0;
                }
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
            }
        });

    }
    /**
     * Posts a new comment for the post, using the stored token and the given text. The reply's msg
     * is shown as a toast, and status "0" triggers autoRefresh so the list reloads from page 1.
     */
    private void fabu(String content) {
        SharedPreferences sharedPreferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Token saved under "token" in the "sp" preferences; a fixed fallback is sent when none is
        // stored.
        String s = sharedPreferences.getString("token", "c");
        dialog =  WeiboDialogUtils.createLoadingDialog(Zixun_Activity.this, "加载中....");
        Map<String,String> map = new HashMap<String,String>();
        map.put("post_id",id);
        map.put("token",s);
        map.put("content",content);
        VolleyRequestUtil.RequestPost(Zixun_Activity.this, "https://api.example/api/user/create_comment", "tag", map, new VolleyListenerInterface(Zixun_Activity.this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    // This local s shadows the outer method's token string.
                    String s = object.getString("status");
                    String msg = object.getString("msg");
                    ToastUtil.showSingletonShort(msg);
                    // Status "1" does nothing beyond the toast; only "0" reloads, and other values
                    // are ignored.
                    switch (s){
                        case "1":
                            break;
                        case "0":
                            mRefreshLayout.autoRefresh();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // A failed post only closes the loading dialog and leaves the list as it is.
                dialog.dismiss();
            }
        });

    }
}
