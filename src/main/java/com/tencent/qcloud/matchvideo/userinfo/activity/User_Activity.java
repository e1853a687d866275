/*
 * Shows another user's homepage: a profile header with a follow button, three tabbed fragments,
 * and a paged two-column grid of that user's videos. initView wires the views and calls list(),
 * which fetches the profile with the viewer's own id. Only its success fills the header, sets
 * status and starts autoRefresh, whose listener sets currentPage to 1 and calls live(). live()
 * posts the page request and hands a 200 reply to parseJsonRefresh or parseJsonMore, which keep
 * shipin_datas (grid rows) and videoList (player entries) aligned by position. Tapping a cell
 * opens VodPlayerActivity with the whole videoList, and the follow button flips status through
 * setGuanzhu.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gxz.PagerSlidingTabStrip;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.base.MyFrPagerAdapter;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.mainui.list.TCVideoInfo;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.userinfo.bean.New_message_Bean;
import com.tencent.qcloud.matchvideo.userinfo.bean.User_Shipin_Bean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户主页
 * */
public class User_Activity extends BaseActivity {
    private TCActivityTitle back;
    private CircleImageView head;
    private TextView nicheng;
    private TextView qianming;
    private TextView fans;
    private TextView guanzhu_num;
    private ImageView guanzhu;

    private Fragment[] mFragments;
    private Shipin_Fragment shipin_fragment;
    private Zhibo_Fragment zhibo_fragment;
    private RadioGroup rg;
    private RadioButton geren;
    private RadioButton shipin;

    /**
     * Id of the user whose page this is; sent as starid for the profile, as userid for the video
     * pages and as star_id for following.
     */
    private String starid;
    /**
     * Follow state from the viewer's side: null until the profile loads, then "1" when following
     * and "0" when not; setGuanzhu reads it to tell what a successful reply means and flips it.
     */
    private String status;
    private New_message_Bean bean;
    private User_Shipin_Bean shipin_bean;
    private Gson gson = new Gson();
    /**
     * Page of the video list last requested: 0 before the first refresh, set to 1 on each refresh,
     * raised on load-more and stepped back when that page fails or comes back empty.
     */
    private int currentPage = 0;

    /**
     * Rows shown by mAdapter, kept index-aligned with videoList so that an adapter position picks
     * the matching player entry.
     */
    private List<User_Shipin_Bean.DataBean> shipin_datas = new ArrayList<>();
    private BaseQuickAdapter<User_Shipin_Bean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    public RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;

    private int mIndex;
    private int mPullIndex;
    private OkHttpClient mHttpClient;
    private View mEmptyView;
    private Dialog dialog;

    /**
     * Launch extra; when it is "1", leaving the page reports RESULT_OK to the caller.
     */
    private String flag;
    /**
     * Request code used when opening the player.
     */
    public static final int START_LIVE_PLAY = 100;
    List<TCVideoInfo> videoList = new ArrayList<>();
    /**
     * Time of the last tap on a video cell, 0 before any tap; used to drop taps that come within a
     * second of the previous one.
     */
    private long mLastClickTime=0;

    private int flag1 = 0;


    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_user;
    }

    @Override
    public void initView(View view) {
        Intent intent=getIntent();
        starid=intent.getStringExtra("starid");
        flag=intent.getStringExtra("flag");
        back=$(R.id.user_back);
        head=$(R.id.user_image);
        nicheng=$(R.id.user_name);
        qianming=$(R.id.user_qianming);
        fans=$(R.id.user_fans);
        guanzhu_num=$(R.id.user_stats);
        guanzhu=$(R.id.user_guanzhu);

        // Two-column grid; it is applied to the RecyclerView only when shipin_recycler runs.
        mLayoutManager = new GridLayoutManager(this,2);
        mRecyclerView = $(R.id.list_recycler_view);

        mRefreshLayout = $(R.id.refreshLayout);
        // The cast requires the layout's refresh header to be a ClassicsHeader.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        int time = (int) System.currentTimeMillis();
        Date lastUpdateTime = new Date(System.currentTimeMillis() - time);
        mClassicsHeader.setLastUpdateTime(lastUpdateTime);
        SimpleDateFormat format = new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA);
        mClassicsHeader.setTimeFormat(format);
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Every pull-down restarts from page 1, so live() routes the reply to
                // parseJsonRefresh, which replaces both lists.
                currentPage=1;
                live();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter advances before the request; the failure and empty paths step it
                // back down so the same page is asked for again next time.
                currentPage++;
                live();
            }
        });

        // The declared fragments, as pages: my videos, my lives, the videos I liked. New ones for each
        // homepage: the shared getFragmentA/B/C instances would reload their old views when shown again.
        mFragments = new Fragment[]{new Shipin_Fragment(), new Zhibo_Fragment(), new Guanzhu_Fragment()};
        ViewPager pager = $(R.id.pager);
        pager.setAdapter(new MyFrPagerAdapter(getSupportFragmentManager(), new ArrayList<>(Arrays.asList("视频", "直播", "喜欢")), new ArrayList<>(Arrays.asList(mFragments))));
        ((PagerSlidingTabStrip) $(R.id.tabs)).setViewPager(pager);
        // Profile first: its success starts the video refresh, so the grid stays empty if the
        // profile request fails.
        list();
    }

    //解析加载更多
    private void parseJsonMore(String result) {
        // Parsed again from the same text live() already parsed; this path is reached only after a
        // 200 code.
        shipin_bean = gson.fromJson(result,User_Shipin_Bean.class);
        shipin_datas.addAll(shipin_bean.getData());
        // An empty page marks the end. For example, at page 4 with nothing returned, currentPage
        // goes back to 3, so the next load-more asks for page 4 again.
        if (shipin_bean.getData().size()>0){
            // Relies on mAdapter having been created by an earlier shipin_recycler call on the
            // refresh or error path.
            mAdapter.notifyDataSetChanged();
        }else {
            currentPage--;
            ToastUtil.showSingletonShort("最后一条");
        }

        // Always true here, since live() checks the code before calling. Entries are appended in
        // the same order as shipin_datas, so positions stay aligned.
        if (shipin_bean.getCode()==200){
            try {
                for (int i = 0; i <shipin_bean.getData().size() ; i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("file_id",shipin_bean.getData().get(i).getFile_id());
                    obj.put("userid",shipin_bean.getData().get(i).getUserid());
                    // Nickname and avatar come from the profile. If the list loads before it, they
                    // are null and startLivePlay falls back to the user id as the name.
                    obj.put("nickname",bean != null ? bean.getData().getNickname() : null);
                    obj.put("avatar",bean != null ? ""+bean.getData().getAvatar() : null);
                    obj.put("title",shipin_bean.getData().get(i).getTitle());
                    obj.put("frontcover",shipin_bean.getData().get(i).getFrontcover());
                    obj.put("location",shipin_bean.getData().get(i).getLocation());
                    obj.put("play_url",shipin_bean.getData().get(i).getPlay_url());
                    obj.put("create_time",shipin_bean.getData().get(i).getCreate_time());
                    TCVideoInfo info = new TCVideoInfo(obj);
                    videoList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Ends the load-more indicator for both the empty and the non-empty outcome.
        mRefreshLayout.finishLoadmore();
    }

    //解析下拉刷新
    private void parseJsonRefresh(String result) {
        // Replaces rather than appends: both lists are cleared before the new page fills them.
        currentPage = 1;
        shipin_bean = gson.fromJson(result,User_Shipin_Bean.class);
        shipin_datas.clear();
        videoList.clear();
        shipin_datas.addAll(shipin_bean.getData());

        if (shipin_bean.getCode()==200){
            try {
                for (int i = 0; i <shipin_bean.getData().size() ; i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("file_id",shipin_bean.getData().get(i).getFile_id());
                    obj.put("userid",shipin_bean.getData().get(i).getUserid());
                    obj.put("nickname",bean != null ? bean.getData().getNickname() : null);
                    obj.put("avatar",bean != null ? ""+bean.getData().getAvatar() : null);
                    obj.put("title",shipin_bean.getData().get(i).getTitle());
                    obj.put("frontcover",shipin_bean.getData().get(i).getFrontcover());
                    obj.put("location",shipin_bean.getData().get(i).getLocation());
                    obj.put("play_url",shipin_bean.getData().get(i).getPlay_url());
                    obj.put("create_time",shipin_bean.getData().get(i).getCreate_time());
                    TCVideoInfo info = new TCVideoInfo(obj);
                    videoList.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is built over shipin_datas on every refresh, which also makes mAdapter
        // exist for later load-more calls.
        shipin_recycler();
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.finishRefresh();
    }

    /**
     * Binds the grid layout and a new adapter backed by shipin_datas; each cell loads its cover
     * with Glide, shows the title and opens the player on click.
     */
    private void shipin_recycler() {
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter=new BaseQuickAdapter<User_Shipin_Bean.DataBean,BaseViewHolder>(R.layout.item_shipin,shipin_datas) {
            @Override
            protected void convert(final BaseViewHolder helper, User_Shipin_Bean.DataBean item) {
                ImageView shipin_fengmian = helper.getView(R.id.shipin_fengmian);
                Glide.with(User_Activity.this).load(item.getFrontcover()).into(shipin_fengmian);
                helper.setText(R.id.shipin_title,item.getTitle());

                helper.setOnClickListener(R.id.shipin_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                        //两次点击间隔超过1秒才打开播放页
                        if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                            // Takes the same position in videoList, which works because both lists
                            // are filled in the same order; a position of -1 (item no longer
                            // bound) throws and is caught below.
                            TCVideoInfo info = videoList.get(helper.getAdapterPosition());
                            if (info == null) {
                                return;
                            }

                            startLivePlay(info,helper.getAdapterPosition());
                        }
                            // Updated on every tap, even ignored ones. Taps at 0 s, 0.8 s and 1.5
                            // s open the player only once, since each gap from the previous tap is
                            // under a second.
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
     * Sends the tapped entry's fields plus the whole videoList and the position, so the player
     * gets the list and where to start in it. A null file id is sent as an empty string, and a
     * null nickname is replaced by the user id.
     */
    private void startLivePlay( TCVideoInfo info,int position) {
        Intent intent = new Intent(User_Activity.this, VodPlayerActivity.class);
        intent.putExtra("play_url", info.playurl);
        intent.putExtra("pusher_id", info.userid);
        intent.putExtra("pusher_name", info.nickname == null? info.userid: info.nickname);
        intent.putExtra("pusher_avatar", info.headpic);
        intent.putExtra("cover_pic", info.frontcover);
        intent.putExtra("file_id", (info.fileid != null) ? info.fileid : "");
        // The cast holds because videoList is an ArrayList, which is Serializable; its entries
        // must be serializable as well.
        intent.putExtra("txlive_info_list", (Serializable) videoList);
        intent.putExtra("timestamp", info.createTime);
        intent.putExtra("txlive_info_position", position);
        startActivityForResult(intent, START_LIVE_PLAY);
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initData() {
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the profile has told whether I follow them, a tap could not tell follow from unfollow.
                if (status != null) {
                    setGuanzhu();
                }
            }
        });
        //返回事件
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag "1", an empty result intent marks RESULT_OK; otherwise the caller gets
                // the default cancelled result.
                if (flag.equals("1")){
                    Intent intent = new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
    }

    //拦截返回键，关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over; it ends the page the same way as the title bar's back
        // button.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (flag.equals("1")){
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }else {
            finish();
        }

        // Returning true marks the key as handled, so the default back handling does not also run.
        return true;
    }


    /**
     * Fetches the profile of starid as seen by the logged-in user, whose id comes from the
     * TCUserInfo preferences (an empty string if absent).
     */
    private void list(){
        SharedPreferences sp = getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        String userid = sp.getString("userid","");

        final String url = "https://service.example/user_info2";
        String tag = "tag";
        Map<String,String> maps = new HashMap<>();
        maps.put("userid",userid);
        maps.put("starid",starid);

        VolleyRequestUtil.RequestPost(this, url, tag, maps,new VolleyListenerInterface(this,VolleyListenerInterface.mListener
                ,VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    bean = gson.fromJson(result,New_message_Bean.class);

                    nicheng.setText(""+bean.getData().getNickname());
                    // An empty or null description shows placeholder text instead.
                    if (TextUtils.isEmpty(bean.getData().getDescription())){
                        qianming.setText("这个人很懒，没有签名");
                    }else {
                        qianming.setText(bean.getData().getDescription());
                    }
                    fans.setText("粉丝："+bean.getData().getFans_num());
                    guanzhu_num.setText("关注："+bean.getData().getStar_num());
                    // fans_status 1 means the viewer already follows. It sets both the button
                    // image and status, and a non-null status is what enables the follow button.
                    if (bean.getData().getFans_status()==1){
                        guanzhu.setBackgroundResource(R.mipmap.yi_guanzhu);
                        status="1";
                    }else {
                        guanzhu.setBackgroundResource(R.mipmap.jia_guanzhu);
                        status="0";
                    }


                    Glide.with(User_Activity.this).load(bean.getData().getAvatar()).into(head);

                    // Fires the refresh listener, which loads page 1 of videos once the header is
                    // filled.
                    mRefreshLayout.autoRefresh();

                } catch (JsonSyntaxException e) {
                    // Bad JSON fails in fromJson before status is set, so status stays null and
                    // the follow button does nothing.
                    e.printStackTrace();
                }
            }

            // A network failure is ignored: status stays null and no video page is requested.
            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    /**
     * Requests page currentPage of starid's videos, 10 per page, behind a loading dialog that each
     * reply path dismisses.
     */
    private void live(){
        dialog= WeiboDialogUtils.createLoadingDialog(User_Activity.this,"加载中....");

        final String url = "https://service.example/get_my_view";
        String tag = "tag";
        Map<String,String> maps = new HashMap<>();
        maps.put("userid",starid);
        maps.put("num","10");
        maps.put("page",currentPage+"");

        VolleyRequestUtil.RequestPost(this, url, tag, maps,new VolleyListenerInterface(this,VolleyListenerInterface.mListener
                ,VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss();
                try {
                    shipin_bean = gson.fromJson(result,User_Shipin_Bean.class);
                    if (shipin_bean.getCode() == 200) {
                        if (currentPage == 1) {
                            parseJsonRefresh(result);
                        } else {
                            parseJsonMore(result);
                        }
                    }else {
                        // Non-200 reply: page 1 empties the grid, while a later page only rolls
                        // the counter back, e.g. from 3 to 2.
                        if (currentPage == 1) {
                            shipin_datas.clear();
                            videoList.clear();
                        } else {
                            currentPage--;
                        }
                        shipin_recycler();
                        mAdapter.notifyDataSetChanged();
                        // Both indicators are finished because this path serves either a refresh
                        // or a load-more.
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Bad JSON finishes the indicators but keeps currentPage as it is, unlike the
                    // other failure paths.
                    mRefreshLayout.finishLoadmore();
                    mRefreshLayout.finishRefresh();
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss();
                // Page 1 stays as is, so a new refresh asks for page 1 again; a later page steps
                // back, so the next load-more repeats it.
                if (currentPage != 1) {
                    currentPage--;
                }
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Posts the viewer's id and starid to one endpoint for both following and unfollowing; the
     * current status decides which outcome a successful reply means.
     */
    private void setGuanzhu() {
        //SharedPreferences-----读取用户id
        SharedPreferences sp = getSharedPreferences("TCUserInfo", Context.MODE_PRIVATE);
        String userid =sp.getString("userid","");

        dialog= WeiboDialogUtils.createLoadingDialog(User_Activity.this,"加载中....");

        String startAction = "https://service.example/create_star";
        final String tag = "tag";
        Map<String,String> maps = new HashMap<>();
        maps.put("userid",userid);
        maps.put("star_id",starid);
        VolleyRequestUtil.RequestPost(this, startAction, tag, maps, new VolleyListenerInterface(this,VolleyListenerInterface.mListener
                ,VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    //获取服务端返回状态
                    String code=jsonObject.getString("code");

                    // getString converts a numeric code to text, so 200 sent as a number also
                    // matches.
                    if (code.equals("200")){
                        // status "0" means this call followed, so show the followed image and set
                        // "1"; otherwise it unfollowed.
                        if (status.equals("0")){
                            guanzhu.setBackgroundResource(R.mipmap.yi_guanzhu);
                            ToastUtil.showSingletonShort("关注成功");
                            status="1";
                        }else {
                            guanzhu.setBackgroundResource(R.mipmap.jia_guanzhu);
                            status="0";
                            ToastUtil.showSingletonShort("取关成功");
                            // Only an unfollow sends this broadcast.
                            Intent intent=new Intent("com.abc.guanzhu");
                            sendBroadcast(intent);
                        }
                    }else {
                        ToastUtil.showSingletonShort("失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Failure only closes the dialog; status and the button image stay as they were.
                dialog.dismiss();
            }
        });
    }
}
