/*
 * Shows a monthly ranking with the same flow as the daily fragment. Pull-to-refresh or lazyLoad
 * calls list(), which posts with type=m. A 200 reply is parsed into Tuhao_Bean, and its lists
 * array refills the rows, each rendered with the out_gift value. initData and onVisible can arrive
 * in either order, and isCreated together with BaseFragment's isVisible makes the later of the two
 * start the refresh. Each handled reply or network error ends the header's refresh.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.juanzhu.Suixi_Activity;
import com.tencent.qcloud.matchvideo.userinfo.bean.Paihangbang_Bean;
import com.tencent.qcloud.matchvideo.userinfo.bean.Tuhao_Bean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RibangFragmentYue extends BaseFragment {


    private RecyclerView mRecyclerView;
    /**
     * Null until the first 200 reply reaches recycler(), which is why the catch in list() tests it
     * before notifying.
     */
    private BaseQuickAdapter<Tuhao_Bean.DataBean.ListsBean, BaseViewHolder> mAdapter;
    /**
     * Holds the current month's rows in rank order; index i is displayed as rank i+1.
     */
    private List<Tuhao_Bean.DataBean.ListsBean> mDatas = new ArrayList<>();
    private int currentPage = 0;
    /**
     * Becomes true in initData. Only then is mRefreshLayout found, so lazyLoad checks this flag
     * before touching it.
     */
    protected boolean isCreated = false;
    private String userid;
    private RefreshLayout mRefreshLayout;//控件
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private Dialog dialog;
    private String userID;
    Gson gson = new Gson();
    private Tuhao_Bean bean;
    private TextView week,fabu;
    private CircleImageView pai1,pai2,pai3;
    private TextView name1,number1,name2,number2,name3,number3;
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageView back;


    @Override
    protected int setLayout() {
        return R.layout.fragment_paihangbang_fragment;
    }


    /**
     * Stores the given Bundle as arguments; without a "userID" entry the field stays null and the
     * URL contains "null".
     */
    public static Fragment getInstance(Bundle bundle){
        RibangFragmentYue ribangFragmentMonth=new RibangFragmentYue();
        ribangFragmentMonth.setArguments(bundle);
        return ribangFragmentMonth;
    }

    @Override
    protected void initView() {
        mRecyclerView = find(R.id.zixun_recycler_view);
        week=find(R.id.week);
        week.setText("月榜");
        // list() sends this id in the request's query string.
        userID = getArguments().getString("userID");

    }

    @Override
    protected void initData() {
        isCreated=true;
        SharedPreferences infomation = mContext.getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        // Read from the TCUserInfo preferences with an empty-string default; the request itself
        // uses userID from the arguments.
        userid = infomation.getString("userid", "");
        // Only attached to the RecyclerView inside recycler(), on the first successful reply.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = find(R.id.zixun_recycler_view);

        fabu=find(R.id.dongtai_fabu);

        //region 下拉刷新
        mRefreshLayout =  find(R.id.refreshLayout);
        // Requires the refresh header to be a ClassicsHeader; another header type fails this cast
        // with ClassCastException.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // last update time shown in the refresh header
        int delta = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - delta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // Set after the SimpleDateFormat above, so this is the format the header is left with.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        // Both a manual pull and autoRefresh from lazyLoad end here, each making one request
        // through list().
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list();
            }
        });

        // Starts the first load when the page is already visible; otherwise onVisible starts it
        // when the page is shown.
        lazyLoad();
    }

    /**
     * 加载数据
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void lazyLoad(){
        // If visible first, onVisible finds isCreated false and skips. The call at the end of
        // initData then refreshes, and the reverse order works the same way.
        if(isCreated && isVisible) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Called on every 200 reply. It attaches the layout manager and sets a newly built adapter
     * over mDatas in place of the old one.
     */
    private void recycler(){

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new BaseQuickAdapter<Tuhao_Bean.DataBean.ListsBean, BaseViewHolder>(R.layout.item_paihang,mDatas) {
            @Override
            protected void convert(BaseViewHolder holder, Tuhao_Bean.DataBean.ListsBean item) {

                RelativeLayout paihang_item = holder.getView(R.id.paihang_item);
                ImageView paihang_bg= holder.getView(R.id.paihang_bg);
                CircleImageView paihang_head= holder.getView(R.id.paihang_head);
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.erro);

                // A reused holder may come from a row past the top three where the badge was
                // hidden, so it is made visible again first.
                paihang_bg.setVisibility(View.VISIBLE);

                // Positions 0 to 2 get their own colours and the badge; every later position uses
                // pai_qita without it. For example, position 3 shows rank "4".
                switch (holder.getAdapterPosition()){
                    case 0:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_first));
                        holder.setText(R.id.paihang_name,""+item.getNickname());
                        holder.setText(R.id.paihang_number,"贡献"+item.getOut_gift());
                        holder.setText(R.id.paihang_mingci,""+(holder.getAdapterPosition()+1));
                        // Loads the avatar with Glide, falling back to R.mipmap.erro when the
                        // image cannot be loaded.
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);

                        break;
                    case 1:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_second));
                        holder.setText(R.id.paihang_name,""+item.getNickname());
                        holder.setText(R.id.paihang_number,"贡献"+item.getOut_gift());
                        holder.setText(R.id.paihang_mingci,""+(holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                    case 2:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_three));
                        holder.setText(R.id.paihang_name,""+item.getNickname());
                        holder.setText(R.id.paihang_number,"贡献"+item.getOut_gift());
                        holder.setText(R.id.paihang_mingci,""+(holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                    default:
                        paihang_item.setBackgroundColor(getResources().getColor(R.color.pai_qita));
                        paihang_bg.setVisibility(View.INVISIBLE);
                        holder.setText(R.id.paihang_name,""+item.getNickname());
                        holder.setText(R.id.paihang_number,"贡献"+item.getOut_gift());
                        holder.setText(R.id.paihang_mingci,""+(holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                }

            }


        };

        mRecyclerView.setAdapter(mAdapter);

    }



    @Override
    public void onClick(View v) {

        // One intent for the whole switch: the dongtai_fabu view opens Suixi_Activity, and any
        // other id does nothing.
        Intent intent = new Intent();

        switch (v.getId()){

            case R.id.dongtai_fabu:
                intent.setClass(getActivity(), Suixi_Activity.class);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    private void list() {
        HashMap<String, String> map = new HashMap<>();
        // Empty POST body. The id and type=m are concatenated straight into the query string
        // without encoding.
        VolleyRequestUtil.RequestPost(getActivity(), "https://rank-server.example//rank?userid="+userID+""+"&type=m", "tag", map, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener
        ) {

            @Override
            public void onMySuccess(String result) {
                Log.e("!!!", "onMySuccess: 月榜"+result);
                try {
                    // Only the code is read here; a 200 body is parsed a second time in
                    // parseJsonRefresh. An empty reply yields a null bean from Gson, and getCode
                    // then throws into the catch.
                    Paihangbang_Bean paihangbang_bean = gson.fromJson(result, Paihangbang_Bean.class);
                    int code = paihangbang_bean.getCode();
                    switch (code) {
                        case 200:


                            parseJsonRefresh(result);
                            break;


                        // A 401 and any unexpected code both stop the load-more and refresh
                        // indicators and leave the current rows unchanged.
                        case 401:
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();

                            break;
                        default:
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();

                            break;

                    }
                } catch (NullPointerException | JsonSyntaxException e) {
                    e.printStackTrace();
                    // No JSON, or a 200 without the list, which may have been cleared:
                    // the adapter is told and the refresh ends.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onMyError(VolleyError error) {


                //网络错误
                mRefreshLayout.finishRefresh();
                // Shown once the refresh has ended; previously loaded rows stay on screen.
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }

        });
    }
    private void parseJsonRefresh(String result) {
        // Second parse of the same reply, now into the monthly shape; if data is null, getData()
        // throws and list()'s catch takes over.
        bean = gson.fromJson(result, Tuhao_Bean.class);

        // Emptied before refilling, so rows from an earlier reply never mix with the new ranking.
        mDatas.clear();
        mDatas.addAll(bean.getData().getLists());

        // Has to come before notifyDataSetChanged, since the adapter does not exist until
        // recycler() first runs.
        recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();

    }

}
