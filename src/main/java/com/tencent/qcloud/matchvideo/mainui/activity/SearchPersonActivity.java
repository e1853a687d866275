/*
 * Searches users by the text passed in the "search" extra and lists the results in pages, with
 * pull-to-refresh and automatic load-more. Each reply updates personlist, which is copied into the
 * inner adapter. Tapping a row other than the signed-in user opens a dialog, requests that user's
 * profile, and stores its id in dataId. The dialog's buttons close it, send a follow request and
 * flip the label, or open the profile screen. The follow and profile buttons work only once dataId
 * is set.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.PusherMsgModel;
import com.tencent.qcloud.matchvideo.model.SearchPerson;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.view.NetPathDialog;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

//搜索人的界面
public class SearchPersonActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, NetPathDialog.OnCenterItemClickListener {
    private TwinklingRefreshLayout mSwipeRefreshLayout;//刷新工具条
    private View mEmptyView;
    private ListView mPersonList;
    private PersonAdapter adapter;

    private String search;//搜索内容
    private List<SearchPerson.DataBean.ListBean> personlist = new ArrayList<>();
    /**
     * Next page to request; reset to 1 by pull-to-refresh and advanced only when a page brings
     * rows.
     */
    private int page = 1;//页码

    /**
     * Reassigned to the views of the newest dialog on each row tap; the profile and follow
     * callbacks write into whichever dialog they point to.
     */
    private ImageView persondialog_headerimg, persondialog_sex;//人信息dialog控件
    private TextView persondialog_city, persondialog_msg, persondialog_islike, persondialog_leava, persondialog_name, persondialog_id;
    private NetPathDialog PersonMsgDialog;//人信息dialog
    /**
     * -1 means the tapped profile has not loaded yet, so follow requests and the profile page are
     * held back until its response arrives.
     */
    private int dataId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_person);
        Intent intent = getIntent();
        search = intent.getStringExtra("search");
        initview();
    }

    private void initview() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);//是否启用上拉加载功能
        mSwipeRefreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more asks for the next page, which is appended.
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page before the request makes the reply take the page-1 branch, which
                // clears the old rows.
                page = 1;
                GetDate();
            }
        });
        mEmptyView = findViewById(R.id.tv_listview_empty);
        mPersonList = findViewById(R.id.type_list);
        adapter = new PersonAdapter(null, this);
        mPersonList.setAdapter(adapter);
        mPersonList.setOnItemClickListener(this);
        mPersonList.setEmptyView(mEmptyView);
        GetDate();
    }

    /**
     * Both the first load, refresh and load-more go through here; the reply is told apart only by
     * page. Trace: page 1 returns 10 rows, so personlist holds 10 and page becomes 2; a load-more
     * returning 10 more gives 20 rows and page 3; a later empty reply keeps page at 3, so the next
     * load-more asks for page 3 again.
     */
    private void GetDate() {
        HttpClien.GetSearch(search, "2", page + "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both indicators are stopped because one callback serves either gesture and the
                // code does not track which one started it.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
                if (IsSuccessJson.SuccessJson(result)) {
                    SearchPerson searchPerson = MyJson.GsonJson(result, SearchPerson.class);
                    List<SearchPerson.DataBean.ListBean> list = searchPerson.getData().getList();
                    // Page 1 replaces the rows and later pages are appended. personlist keeps the
                    // rows shown until the answer arrives, and the adapter copies it, so click
                    // positions in personlist match the rows shown. An empty page leaves page as
                    // it is.
                    if (page == 1) {
                        personlist.clear();
                    }
                    if (list != null && list.size() > 0) {
                        personlist.addAll(list);
                        page++;
                    }
                    adapter.UpDate(personlist);
                } else {
                    // On a failed reply, personlist, the rows shown and page all stay as they
                    // were.
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only logs and stops the indicators; page and rows are left
                // alone.
                DHLOG.E(ex.toString());
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void finishthis(View view) {
        finish();
    }


    /**
     * Holds its own list, separate from personlist when built with null, and shows each user's
     * avatar, nickname, score and id.
     */
    class PersonAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<SearchPerson.DataBean.ListBean> date;

        public PersonAdapter(List<SearchPerson.DataBean.ListBean> date, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (date != null) {
                this.date = date;
            } else {
                this.date = new ArrayList<>();
            }
        }

        /**
         * A null list is ignored and keeps the current rows; otherwise the rows are replaced by a
         * copy and the list view is redrawn.
         */
        public void UpDate(List<SearchPerson.DataBean.ListBean> ds) {
            if (ds != null) {
                date.clear();
                date.addAll(ds);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if (date != null) {
                return date.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return date.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position; onItemClick reads the user id from personlist instead.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PViewHolder holder;
            if (view == null) {
                // Inflates a new row only when there is no recycled view; recycled rows reuse the
                // holder stored in the tag to skip findViewById.
                view = inflater.inflate(R.layout.searchpersonitem_layout, viewGroup, false);
                holder = new PViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (PViewHolder) view.getTag();
            }
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_head);
            String headerurl = date.get(i).getAvatar();
            Glide.with(context).load(headerurl).apply(requestOptions).into(holder.fanslist_headerimg);
            String name = date.get(i).getNickname();
            holder.fanslist_title.setText(name);
            // Building a String keeps setText on its CharSequence overload; setText(int) would
            // look up a string resource id.
            String integet = "" + date.get(i).getScore();
            holder.fanslist_integral.setText(integet);
            String gids = "ID:" + date.get(i).getId();
            holder.fanslist_id.setText(gids);
            return view;
        }

        class PViewHolder {
            ImageView fanslist_headerimg;
            TextView fanslist_title, fanslist_integral, fanslist_id;

            public PViewHolder(View view) {
                fanslist_headerimg = (ImageView) view.findViewById(R.id.fanslist_headerimg);
                fanslist_title = (TextView) view.findViewById(R.id.fanslist_title);
                fanslist_integral = (TextView) view.findViewById(R.id.fanslist_integral);
                fanslist_id = (TextView) view.findViewById(R.id.fanslist_id);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int pusherid = personlist.get(position).getId();
        // Tapping the signed-in user's own row, matched by comparing the stored "userid" with the
        // row id as text, opens nothing.
        if ((SPUtil.getSharedStringData("userid", "")).equals(pusherid + "")) {
            return;
        }
        // A new dialog is built on every tap, registering the three clickable ids that
        // OnCenterItemClick handles.
        PersonMsgDialog = new NetPathDialog(this, R.layout.netdialog_layout,
                new int[]{R.id.persondialog_close, R.id.persondialog_islike, R.id.persondialog_personmsg});
        View PersondialogView = PersonMsgDialog.getCustomView();
        persondialog_headerimg = (ImageView) PersondialogView.findViewById(R.id.persondialog_headerimg);
        persondialog_sex = (ImageView) PersondialogView.findViewById(R.id.persondialog_sex);
        persondialog_islike = (TextView) PersondialogView.findViewById(R.id.persondialog_islike);
        persondialog_leava = (TextView) PersondialogView.findViewById(R.id.persondialog_leava);
        persondialog_name = (TextView) PersondialogView.findViewById(R.id.persondialog_name);
        persondialog_id = (TextView) PersondialogView.findViewById(R.id.persondialog_id);
        persondialog_city = (TextView) PersondialogView.findViewById(R.id.persondialog_city);
        persondialog_msg = (TextView) PersondialogView.findViewById(R.id.persondialog_msg);
        PersonMsgDialog.setOnCenterItemClickListener(this);
        PersonMsgDialog.show();
        // Reset before the request so the follow and profile buttons stay disabled until this
        // user's profile arrives, instead of acting on an id from an earlier dialog.
        dataId = -1;
        GETPersonDialogMsg(pusherid);
    }

    private void GETPersonDialogMsg(int pusherid) {
        HttpClien.GETPusheridMsg(pusherid, SPUtil.getSharedStringData("userid"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    PusherMsgModel pusherMsgModel = new Gson().fromJson(result, PusherMsgModel.class);
                    PusherMsgModel.DataBean data = pusherMsgModel.getData();
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_head);
                    Glide.with(SearchPersonActivity.this).load(data.getAvatar()).apply(requestOptions).into(persondialog_headerimg);
                    persondialog_leava.setText("LV " + data.getLevel());
                    persondialog_name.setText(data.getNickname());
                    // Setting dataId here enables the follow and profile buttons for the open
                    // dialog.
                    dataId = data.getId();
                    persondialog_id.setText("ID:" + dataId);
                    // An empty location is shown as "火星"; an empty bio gets the "暂无简介" text.
                    persondialog_city.setText(data.getLocation().equals("") ? "火星" : data.getLocation());
                    persondialog_msg.setText((TextUtils.isEmpty(data.getBio()) ? "简介:暂无简介" : "" + data.getBio()));
                    // is_fans 0 shows "关注"; any other value shows "已关注".
                    persondialog_islike.setText(data.getIs_fans() == 0 ? "关注" : "已关注");
                    // Gender 0 shows the female icon; every other value shows the male icon.
                    if (data.getGender() == 0) {//性别
                        persondialog_sex.setImageResource(R.mipmap.icon_femalenv);
                    } else {
                        persondialog_sex.setImageResource(R.mipmap.icon_men);
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.persondialog_close:
                PersonMsgDialog.dismiss();
                break;
            case R.id.persondialog_islike:
                // The stored user id is sent with an empty default when no "userid" is saved.
                if (dataId != -1) {
                    SendIsLike(SPUtil.getSharedStringData("userid", ""), dataId);
                }
                break;
            case R.id.persondialog_personmsg:
                if (dataId != -1) {
                    Intent intent = new Intent(this, OtherPersonMsgActivity.class);
                    intent.putExtra("id", dataId);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * The same setFollow call is used whether the label reads follow or followed; only the label
     * decides what is shown next.
     */
    private void SendIsLike(String userid, int id) {
        HttpClien.setFollow(userid, id + "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // The label is flipped locally rather than read back from the server. "关注"
                    // becomes "取消关注", and any other text, including the "已关注" set on load, becomes
                    // "关注". Trace: loaded as "已关注", tap, success gives "关注", tap again gives
                    // "取消关注".
                    String text = persondialog_islike.getText().toString().trim();
                    if (text.equals("关注")) {
                        persondialog_islike.setText("取消关注");
                    } else {
                        persondialog_islike.setText("关注");
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
