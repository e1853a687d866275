/*
 * Shows the signed-in user's own posts as a paged list with pull-to-refresh and load-more.
 * initView reads a token from the "sp" preferences and an avatar and name from the launching
 * Intent, wires the refresh and load-more listeners, then calls autoRefresh, which triggers the
 * first list() call. list() posts the token and currentPage; on status "1", page 1 goes to
 * parseJsonRefresh, which replaces mDatas and builds a fresh adapter, and any later page goes to
 * parseJsonMore, which appends. currentPage is the shared cursor: refresh sets it to 1, load-more
 * raises it before the request, and an empty later page or a failed later request lowers it again.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.userinfo.bean.Tiezi_Bean;
import com.tencent.qcloud.matchvideo.zixun.Message_Activity;
import com.tencent.rtmp.TXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的帖子
 */
public class Tiezi_Activity extends BaseActivity{
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backing list given to every adapter built in recycler(); rows read it directly, so changing
     * it and then notifying the adapter updates the screen.
     */
    private List<Tiezi_Bean.DataBean> mDatas = new ArrayList<>();
    /**
     * Created only in recycler(), which runs from parseJsonRefresh, so parseJsonMore relies on a
     * successful page-1 response having built it first.
     */
    private BaseQuickAdapter<Tiezi_Bean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    protected boolean isCreated = false;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    /**
     * Holds the most recently parsed response, overwritten by each successful page.
     */
    private Tiezi_Bean bean;
    Gson gson = new Gson();
    /**
     * Page number sent to the server; it stays 0 until the first refresh sets it to 1.
     */
    private int currentPage = 0;
    /**
     * Sent with every request; "c" is used when the preference has no token.
     */
    private String token;
    /**
     * Avatar and name from the Intent, drawn on every row because the list holds only this user's
     * posts.
     */
    private String img;
    private String name;
    private Dialog dialog;
    private TCActivityTitle back;
    //数据集合解析
    private void parseJsonMore(String result) {
        // The whole response is parsed into the bean and its data list is appended, so an empty
        // list adds nothing.
        bean = gson.fromJson(result, Tiezi_Bean.class);
        mDatas.addAll(bean.getData());
        if (bean.getData().size()>0){
            mAdapter.notifyDataSetChanged();
        }else {
            // An empty page undoes the load-more increment so the next load-more asks for the same
            // page; for example, an empty page 3 sets currentPage back to 2, and the next
            // load-more requests 3 again.
            currentPage--;
            ToastUtil.showSingletonShort("最后一条");
        }
        // Runs in both branches so the footer animation always stops.
        mRefreshLayout.finishLoadmore();
    }

    //数据集合解析
    private void parseJsonRefresh(String result) {
        // list() sends responses here only when currentPage is 1, so this keeps the cursor at the
        // first page.
        currentPage = 1;
        bean = gson.fromJson(result, Tiezi_Bean.class);
        // Clearing before adding makes a refresh replace the rows instead of appending duplicates.
        mDatas.clear();
        mDatas.addAll(bean.getData());
        // A new adapter is built over mDatas and attached on every refresh.
        recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();

    }

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View mContextView) {
        SharedPreferences sharedPreferences = getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        //拿到里面存的值
        token = sharedPreferences.getString("token", "c");
        Intent intent = getIntent();
        img = intent.getStringExtra("img");
        name = intent.getStringExtra("name");
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = $(R.id.zixun_recycler_view);
        back = $(R.id.tiezi_back);
        back.setTitle("我的帖子");
        mRefreshLayout =$(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // The int cast keeps only the low 32 bits of the millisecond clock, and the header date
        // below is the current time minus that truncated value.
        int lastUpdateTIme = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-lastUpdateTIme));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新的时候，要初始化数据
                currentPage=1;
                // Because currentPage is 1, the success callback sends the response to
                // parseJsonRefresh.
                list();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The cursor is raised before the request so list() asks for the next page;
                // parseJsonMore or onMyError lower it again on an empty page or a failure.
                ++currentPage;
                list();
            }
        });
        //自动刷新
        mRefreshLayout.autoRefresh();
    }

    private void recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Binds each post to an item_zixun_dongtai row: its pictures, counts, text, time and a
        // click that opens the post.
        mAdapter = new BaseQuickAdapter<Tiezi_Bean.DataBean, BaseViewHolder>(R.layout.item_zixun_dongtai, mDatas) {
            @Override
            protected void convert(BaseViewHolder holder, final Tiezi_Bean.DataBean item) {
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.mipmap.erro);
                LinearLayout image_kuang = holder.getView(R.id.image_kuang);
                ImageView mIamge1 = holder.getView(R.id.dongtai_ima1);
                ImageView mIamge2 = holder.getView(R.id.dongtai_ima2);
                ImageView mIamge3 = holder.getView(R.id.dongtai_ima3);
                // Chooses the picture layout from the post's image count: 0 hides the strip, while
                // 1 to 3 load that many pictures and clear any unused slots.
                switch (item.getImage_num()){
                    case 0:
                        image_kuang.setVisibility(View.GONE);
                        break;
                    case 1:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(0)).apply(requestOptions).into(mIamge1);
                        TXLog.i("image","image--"+item.getImage().get(0));
                        // A recycled row may still show another post's second and third pictures.
                        Glide.with(Tiezi_Activity.this).clear(mIamge2);
                        Glide.with(Tiezi_Activity.this).clear(mIamge3);
                        break;
                    case 2:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(0)).apply(requestOptions).into(mIamge1);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(1)).apply(requestOptions).into(mIamge2);
                        Glide.with(Tiezi_Activity.this).clear(mIamge3);
                        break;
                    case 3:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(0)).apply(requestOptions).into(mIamge1);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(1)).apply(requestOptions).into(mIamge2);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(2)).apply(requestOptions).into(mIamge3);
                        break;
                    // The strip has three slots, so a count above three shows only the first three
                    // pictures.
                    default:
                        image_kuang.setVisibility(View.VISIBLE);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(0)).apply(requestOptions).into(mIamge1);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(1)).apply(requestOptions).into(mIamge2);
                        Glide.with(Tiezi_Activity.this).load(item.getImage().get(2)).apply(requestOptions).into(mIamge3);
                        break;
                }
                // Joining the counts with an empty string turns the numbers into text before
                // setText.
                holder.setText(R.id.dongtai_pinglun,""+item.getComment_num());
                holder.setText(R.id.dongtai_read,""+item.getRead_num());
                TextView message = holder.getView(R.id.zixun_dongtai_message);
                LinearLayout dianzan = holder.getView(R.id.zixun_dongtai_dianzan);
                // Every row in this list hides the like control.
                dianzan.setVisibility(View.GONE);
                ImageView mImage = holder.getView(R.id.zixun_dongtai_im);
                Glide.with(Tiezi_Activity.this).load(img).apply(requestOptions).into(mImage);
                holder.setText(R.id.zixun_dongtai_name,name);
                TXLog.i("length","legth--"+item.getContent().length());
                // Content of 50 or more characters gets three lines and shorter content gets two,
                // and both are cut with an ellipsis; for example, 49 characters gets two lines.
                if (item.getContent().length()>=50){
                    message.setLines(3);
                    message.setEllipsize(TextUtils.TruncateAt.END);
                }else {
                    message.setLines(2);
                    message.setEllipsize(TextUtils.TruncateAt.END);
                }
                holder.setText(R.id.zixun_dongtai_message, "" + item.getContent());
                // The raw create_time is turned into text and passed through DateUtils.timedate
                // and then timeLogic before it is shown.
                holder.setText(R.id.zixun_dongtai_time, DateUtils.timeLogic(DateUtils.timedate("" + item.getCreate_time())));
                // Opens Message_Activity for this post, passing its id as a string and the flag
                // "2".
                holder.setOnClickListener(R.id.zixun_dongtai_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Tiezi_Activity.this, Message_Activity.class);
                        intent.putExtra("id",""+item.getId());
                        intent.putExtra("flag","2");
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_tiezi;
    }

    @Override
    public void initData() {
        //返回点击事件监听
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * 获取我的帖子列表
     */
    private void list() {
        // The page number goes as text next to the token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token",token);
        params.put("page",""+currentPage);
        // POSTs under the request tag "tag"; onMySuccess and onMyError below handle the two
        // outcomes.
        VolleyRequestUtil.RequestPost(Tiezi_Activity.this, "https://api.example/api/user/get_my_dynamic",
                "tag", params, new VolleyListenerInterface(Tiezi_Activity.this, VolleyListenerInterface.mListener,
                        VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        //判断回传code是否成功
                        try {
                            // getString throws JSONException when "status" is missing, and the
                            // catch below stops both animations.
                            JSONObject jsonObject= new JSONObject(result);
                            String status = jsonObject.getString("status");
                            switch (status){
                                case "1":
                                    // Routing depends on the cursor at the time the response
                                    // arrives, not at the time the request was sent.
                                    if (currentPage == 1){
                                        parseJsonRefresh(result);
                                    }else {
                                        parseJsonMore(result);
                                    }
                                    break;
                                // A status of "0", or any other value except "1", only stops the
                                // animations; it leaves mDatas and currentPage unchanged.
                                case "0":
                                    mRefreshLayout.finishLoadmore();
                                    mRefreshLayout.finishRefresh();
                                    break;
                                default:
                                    mRefreshLayout.finishLoadmore();
                                    mRefreshLayout.finishRefresh();
                                    break;
                            }
                        } catch (JSONException e) {
                            // Unparseable responses end the same way as non-success statuses, so
                            // the refresh header never stays spinning.
                            e.printStackTrace();
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();
                        }

                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        //请求失败
                        TXLog.d("fragment1", "result--" + error);
                        // A failed load-more asks for the same page next time.
                        if (currentPage != 1) {
                            // Page 1 is never lowered, so a failed refresh still retries page 1; a
                            // failed page 3 sets the cursor back to 2.
                            currentPage--;
                        }
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                        // The same toast is shown whether the failed request was a refresh or a
                        // load-more.
                        ToastUtil.showSingletonShort("服务器异常，请稍后重试");
                    }
                });
    }
}
