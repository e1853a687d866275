/*
 * Fetches a ranking for one user and one period over HTTP and shows it as a pull-to-refresh list.
 * getInstance packs a title, user id and period index into the arguments, and initView turns the
 * index into a one-letter period code and wires the list and refresh header. Each refresh calls
 * setpview, whether pulled by hand, started by initData, or started by lazyLoad once the fragment
 * is created and visible. setpview reads the response code, and on 200 parseJsonRefresh refills
 * the shared list and binds a fresh adapter. The success, error and parse-failure paths all end
 * the refresh header.
 */
package com.tencent.qcloud.matchvideo.tianyuan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.userinfo.bean.Paihangbang_Bean;
import com.tencent.rtmp.TXLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shows a ranked list fetched over HTTPS in a RecyclerView, with pull-to-refresh driving each
 * reload.
 */
public class PaiHangFragment extends BaseFragment{

    /**
     * Stays null until the first 200 response reaches recycler, which is why the parse-failure
     * path checks it before notifying.
     */
    private BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder> mAdapter;

    Gson gson =new Gson();
    private String name;
    private String userID;
    /**
     * Falls back to 200 when the argument is missing, and 200 leaves typename unset.
     */
    private int type;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;//布局管理器
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    private Paihangbang_Bean bean;

    /**
     * Backing list handed to each adapter; it is cleared and refilled in place so the adapter sees
     * the new rows without a new list.
     */
    private List<Paihangbang_Bean.DataBean.WeekListsBean> mDatas = new ArrayList<>();

    /**
     * Period code sent in the query; it stays null for type 200 or any value other than 0 to 2,
     * and string concatenation then writes the text null into the URL.
     */
    private String typename;
    /**
     * Set only by initData; until then lazyLoad will not start a refresh.
     */
    protected boolean isCreated = false;

    @Override
    protected void initView() {

        Bundle args = getArguments();
        if (args != null) {
            name = args.getString("string");  //获取名称
            userID = args.getString("userID");
            type = args.getInt("type",200);//获取类型
            // For example, getInstance(title, id, 1) gives type 1, so typename becomes "w".
            switch (type){

                case 200:

                    break;
                case 0:
                    typename = "d";
                    break;
                case 1:
                    typename = "w";
                    break;

                case 2:
                    typename = "m";
                    break;
            }
        }
        initList();

    }

    @Override
    protected void initData() {
        isCreated = true;
        setpview();
    }



    /**
     * Finds the list and refresh views, sets up the header text, and hooks pull-to-refresh to the
     * request.
     */
    private void initList() {
        mRecyclerView = find(R.id.zixun_recycler_view);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRefreshLayout = find(R.id.refreshLayout);
        // 获取内置刷新头视图
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        // 刷新时间
        int time = (int) System.currentTimeMillis();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - time));
        // 修改下拉刷新时间显示格式
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // 设置其他时间格式
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();


        // 设置监听器
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener
                () {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {

                // Every pull, and every autoRefresh from lazyLoad, ends up here and starts a new
                // request.
                setpview();

            }
        });

        // Starts a refresh only if initData has already set isCreated and the page is visible;
        // otherwise onVisible or initData covers the first load.
        lazyLoad();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onVisible() {
        super.onVisible();

        // Re-runs the guarded load, so the list refreshes each time the page becomes visible after
        // creation.
        lazyLoad();
    }

    private void lazyLoad() {//这里进行二次标志判断

        // Both flags must hold; a hidden or not-yet-created fragment starts no request.
        if (!isCreated || !isVisible) {
            return;
        }
        // Shows the refresh header and triggers the listener set in initList, which starts the
        // request.
        mRefreshLayout.autoRefresh();
        }

    private void setpview() {

        // The query carries the user id and the period code chosen in initView.
        String url = "https://rank-api.example//rank?userid="+userID+"&type="+typename;
        Log.e("!!!", "setpview: "+url );
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("!!!", "onSuccess: "+result );
                Paihangbang_Bean paihangbang_bean = new Paihangbang_Bean();
                try {
                    // Gson returns null for empty input, so getCode then throws and the catch
                    // below handles it.
                    paihangbang_bean = gson.fromJson(result, Paihangbang_Bean.class);
                    int code = paihangbang_bean.getCode();
                    TXLog.i("code","code--"+code);
                    // Only 200 touches the list; 401 and any other code just end the header, so
                    // the rows from the last good load stay on screen.
                    switch (code) {
                        case 200:
                            Log.e("!!!", "onSuccess: 解析正常");
                            parseJsonRefresh(result);
                            break;
                        case 401:
                            // 加载完成
                            mRefreshLayout.finishLoadmore();
                            // 刷新完成
                            mRefreshLayout.finishRefresh();

                            break;
                        default:
                            // 加载完成
                            mRefreshLayout.finishLoadmore();
                            // 刷新完成
                            mRefreshLayout.finishRefresh();
                            break;
                    }
                }catch (NullPointerException | JsonSyntaxException n){
                    n.printStackTrace();
                    // No JSON, or a 200 without the list, which may have been cleared:
                    // the adapter is told and the refresh ends.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // A network or server failure shows a short toast and stops the spinner, but the
                // list keeps its rows.
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
                mRefreshLayout.finishRefresh();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });




    }

    @Override
    public void onClick(View v) {}

    @Override
    protected int setLayout() {
        return R.layout.fragment_paihang_list;
    }

    /**
     * The bundle keys here must match the ones initView reads, or the fields keep their defaults.
     */
    public static Fragment getInstance(String title, String userid,int typeposition) {
        PaiHangFragment fragment = new PaiHangFragment();
        Bundle bundle = new Bundle();
        bundle.putString("string",title);       //名称
        bundle.putString("userID",userid);     //用户ID
        bundle.putInt("type",typeposition); //类型
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Parses the body a second time for the full data; it runs inside setpview's try, so a missing
     * data object throws NullPointerException into that catch.
     */
    private void parseJsonRefresh(String s) {
        bean = gson.fromJson(s, Paihangbang_Bean.class);
        // 清空旧数据
        mDatas.clear();
        // 添加数据源
        mDatas.addAll(bean.getData().getWeek_lists());
        // 刷新适配器
        //更新UI
        recycler();
        mAdapter.notifyDataSetChanged();
        // 刷新完成
        mRefreshLayout.finishRefresh();
    }

    /**
     * Sets the layout manager and binds an adapter that styles rows by their position in the list.
     */
    private void recycler() {
        // 设置LayoutManager
        mRecyclerView.setLayoutManager(mLayoutManager);
        // 设置适配器
        mRecyclerView.setAdapter(mAdapter = new BaseQuickAdapter<Paihangbang_Bean.DataBean.WeekListsBean, BaseViewHolder>(R.layout.item_paihang, mDatas){

            @Override
            protected void convert(BaseViewHolder holder, Paihangbang_Bean.DataBean.WeekListsBean item) {

                RelativeLayout Layout = (RelativeLayout) holder.getView(R.id.paihang_item);
                ImageView paihang_bg = (ImageView) holder.getView(R.id.paihang_bg);
                CircleImageView paihang_head = (CircleImageView) holder.getView(R.id.paihang_head);
                // Shows the error image when an avatar fails to load.
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.erro);
                // Rows are recycled: a row last bound below the top three has the badge hidden.
                paihang_bg.setVisibility(View.VISIBLE);

                // Positions 0, 1 and 2 get the first, second and third colors with the badge
                // shown; any later position gets the plain color with the badge hidden.
                switch (holder.getAdapterPosition()){

                    case 0:
                        Layout.setBackgroundColor(getResources().getColor(R.color.pai_first));
                        holder.setText(R.id.paihang_name,"" + item.getNickname());
                        holder.setText(R.id.paihang_number,"收益" +item.getWeek_gift());
                        // Rank text is position plus one, so the row at position 4 shows 5.
                        holder.setText(R.id.paihang_mingci,"" + (holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                    case 1:
                        Layout.setBackgroundColor(getResources().getColor(R.color.pai_second));
                        holder.setText(R.id.paihang_name,"" + item.getNickname());
                        holder.setText(R.id.paihang_number,"收益" + item.getWeek_gift());
                        holder.setText(R.id.paihang_mingci,"" + (holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                    case 2:

                        Layout.setBackgroundColor(getResources().getColor(R.color.pai_three));
                        holder.setText(R.id.paihang_name,"" + item.getNickname());
                        holder.setText(R.id.paihang_number,"收益" + item.getWeek_gift());
                        holder.setText(R.id.paihang_mingci,"" + (holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                    default:

                        // Rows from the fourth on share one color, unlike the three distinct top
                        // colors above.
                        Layout.setBackgroundColor(getResources().getColor(R.color.pai_qita));
                        paihang_bg.setVisibility(View.INVISIBLE);
                        holder.setText(R.id.paihang_name,"" + item.getNickname());
                        holder.setText(R.id.paihang_number,"收益" + item.getWeek_gift());
                        holder.setText(R.id.paihang_mingci,"" + (holder.getAdapterPosition()+1));
                        Glide.with(getActivity()).load(item.getAvatar()).apply(options).into(paihang_head);
                        break;
                }


            }
        });
    }
}
