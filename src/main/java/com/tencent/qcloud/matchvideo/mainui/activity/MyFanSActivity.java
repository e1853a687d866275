/*
 * Shows a paged list of users for personid, where the type extra picks the list, with
 * pull-to-refresh and load-more both going through GetDate, which fills mFansList and the
 * adapter's own copy. The two lists must keep the same order, because row taps index mFansList
 * while rows are drawn from the adapter's list. Tapping a row opens a profile dialog that
 * GETPersonDialogMsg fills once the server answers; its follow and profile buttons act on dataId.
 * Each row's follow button calls setFollow and then either toggles its label (type "2") or drops
 * the row from both lists. Closing the dialog reloads from page 1.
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
import com.tencent.qcloud.matchvideo.model.MyFansmodel;
import com.tencent.qcloud.matchvideo.model.PusherMsgModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.view.NetPathDialog;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注或者粉丝
 */

public class MyFanSActivity extends AppCompatActivity implements NetPathDialog.OnCenterItemClickListener {

    /**
     * Title text from the "title" extra, shown as is in the header.
     */
    private String text;

    private TextView title;
    /**
     * Passed unchanged to GetFansList; the value "2" also makes row follow buttons toggle in place
     * instead of removing the row.
     */
    private String type;
    private String personid;

    private View mEmptyView;
    /**
     * Next page to request; page 1 replaces the list, and later pages append to it.
     */
    private int page = 1;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    /**
     * Rows in display order, used to resolve tapped positions; it is kept in step with the
     * adapter's separate list.
     */
    private List<MyFansmodel.DataBean> mFansList = new ArrayList<>();

    private TypeAdapter adapter;
    private NetPathDialog PersonMsgDialog;
    private TextView persondialog_city;
    private TextView persondialog_msg;
    private TextView persondialog_islike;
    private TextView persondialog_leava;
    private TextView persondialog_name;
    private TextView persondialog_id;
    private ImageView persondialog_headerimg;
    private ImageView persondialog_sex;
    /**
     * Id of the user shown in the profile dialog, set when the details arrive and -1 from a tap
     * until then. The follow button and the profile link both use it and do nothing while it is -1.
     */
    private int dataId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fan_s);
        // Extras are read before initview, because the first request made there uses type and
        // personid.
        text = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        personid = getIntent().getStringExtra("personid");
        initview();
    }

    private void initview() {
        title = findViewById(R.id.title);
        title.setText(text);
        mSwipeRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        // Load-more asks for the current page without resetting it, while refresh goes back to
        // page 1 and turns load-more on again.
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });

        mEmptyView = findViewById(R.id.tv_listview_empty);
        mListView = findViewById(R.id.type_list);
        // The adapter starts with its own empty list; UpDate later copies mFansList into it rather
        // than sharing the same list object.
        adapter = new TypeAdapter(null, this);
        mListView.setAdapter(adapter);
        // The list shows tv_listview_empty whenever the adapter count is 0, for example after an
        // empty first page.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              // Rows without userinfo have no id to show, so tapping them does nothing.
              if (mFansList.get(i).getUserinfo()==null){
                  return;
              }
                int id=mFansList.get(i).getUserinfo().getId();
                // Tapping your own row is ignored; the stored userid string is compared with the
                // id as text, so "42" matches id 42.
                if (SPUtil.getSharedStringData("userid","").equals(String.valueOf(id))){
                    return;
                }

                // A new dialog is built on every tap, and the view fields are reassigned so the
                // answer fills the latest dialog. The three ids given are the clicks handled in
                // OnCenterItemClick.
                PersonMsgDialog = new NetPathDialog(MyFanSActivity.this, R.layout.netdialog_layout
                        , new int[]{R.id.persondialog_close, R.id.persondialog_islike, R.id.persondialog_personmsg});
                View customView = PersonMsgDialog.getCustomView();
                persondialog_headerimg = customView.findViewById(R.id.persondialog_headerimg);
                persondialog_sex = customView.findViewById(R.id.persondialog_sex);
                persondialog_islike = customView.findViewById(R.id.persondialog_islike);
                persondialog_leava = customView.findViewById(R.id.persondialog_leava);
                persondialog_name = customView.findViewById(R.id.persondialog_name);
                persondialog_id = customView.findViewById(R.id.persondialog_id);
                persondialog_city = customView.findViewById(R.id.persondialog_city);
                persondialog_msg = customView.findViewById(R.id.persondialog_msg);
                PersonMsgDialog.setOnCenterItemClickListener(MyFanSActivity.this);
                PersonMsgDialog.show();
                // Reset before the request so the follow and profile buttons stay inert until this
                // user's details arrive.
                dataId = -1;
                GETPersonDialogMsg(id);

            }
        });
        initDate();

    }
    /**
     * Loads one user's profile, passing the target id and the current user's id, and fills the
     * dialog views on success; a failed response only reports its message.
     */
    private void GETPersonDialogMsg(int id) {
        HttpClien.GETPusheridMsg(id, SPUtil.getSharedStringData("userid", ""),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if (IsSuccessJson.SuccessJson(result)) {
                            PusherMsgModel model = new Gson().fromJson(result, PusherMsgModel.class);
                            PusherMsgModel.DataBean data = model.getData();
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.default_head);
                            Glide.with(MyFanSActivity.this).load(data.getAvatar()).apply(options).into(persondialog_headerimg);
                            persondialog_leava.setText("LV " + data.getLevel());
                            persondialog_name.setText(data.getNickname());
                            // Setting dataId here is what enables the dialog's follow and profile
                            // buttons.
                            dataId = data.getId();
                            persondialog_id.setText("ID:" + dataId);
                            // An empty location string is replaced by a fixed placeholder place
                            // name.
                            persondialog_city.setText(data.getLocation().equals("") ? "火星" : data.getLocation());
                            // A null or empty bio shows a default "no bio" line instead.
                            persondialog_msg.setText(TextUtils.isEmpty(data.getBio()) ? "简介:暂无简介" : "" + data.getBio());
                            // is_fans 0 labels the button "关注"; any other value gives "已关注".
                            persondialog_islike.setText(data.getIs_fans() == 0 ? "关注" : "已关注");
                            // Gender 0 picks icon_femalenv, and any other value picks icon_men.
                            if (data.getGender() == 0) {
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
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

    }

    /**
     * Kept as the entry point for the first load, for refresh and for the dialog close; callers
     * set page first when they want page 1.
     */
    private void initDate() {
        GetDate();
    }

    /**
     * Requests the current page of the list chosen by type for personid. Any response or failure
     * stops both the refresh and load-more spinners.
     */
    private void GetDate() {
        HttpClien.GetFansList(personid, type, page, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    MyFansmodel myFansmodel = MyJson.GsonJson(result, MyFansmodel.class);
                    List<MyFansmodel.DataBean> data = myFansmodel.getData();
                    // Spinners are stopped before the data is handled, so they stop even when the
                    // page is empty.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();

                    // An empty page after the first only shows a last-page toast. page is left
                    // unchanged, so the next load-more asks for the same page again. An empty
                    // first page empties both lists.
                    if (data.size() == 0) {
                        if (page != 1)
                            DHLOG.TOAST("已经最后一页");
                        else {
                            mFansList.clear();
                            adapter.UpDate(mFansList);
                        }
                    } else {
                        // Page 1 replaces both lists. A later page appends the same rows to both,
                        // so positions still line up; for example, page 2 with 10 rows grows 10
                        // rows to 20, and page becomes 3.
                        if (page == 1) {
                            mFansList.clear();
                            mFansList.addAll(data);
                            adapter.UpDate(mFansList);
                        } else {
                            mFansList.addAll(data);
                            adapter.AddDate(data);
                        }
                        page++;
                    }
                } else {
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    public void finishthis(View view) {
        finish();
    }

    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        // Dispatches the three click ids registered when the dialog was built.
        switch (view.getId()) {
            case R.id.persondialog_close:
                // The list is reloaded from page 1 after closing, so follow changes made in the
                // dialog show up in the rows.
                PersonMsgDialog.dismiss();
                page = 1;
                initDate();
                break;
            case R.id.persondialog_islike:
                if (dataId == -1) {
                    return;
                }
                SendIsLike(SPUtil.getSharedStringData("userid", ""), dataId);
                break;
            case R.id.persondialog_personmsg:
                if (dataId == -1) {
                    return;
                }
                // Opens the other user's profile with dataId as the int extra "id".
                Intent intent = new Intent(MyFanSActivity.this, OtherPersonMsgActivity.class);
                intent.putExtra("id", dataId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Calls setFollow for the current user and pusherId, and on success flips the dialog label
     * based on its current text.
     */
    private void SendIsLike(String id, int pusherId) {
        HttpClien.setFollow(id, String.valueOf(pusherId), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Only the exact text "关注" becomes "取消关注"; any other text becomes "关注". For
                    // example, a dialog opened as "已关注" reads "关注" after one successful call.
                    if (persondialog_islike.getText().toString().trim().equals("关注")) {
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Draws one row per entry in its own list date and handles the follow button on each row.
     */
    class TypeAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;

        LayoutInflater inflater;
        List<MyFansmodel.DataBean> date = new ArrayList<>();

        public TypeAdapter(List<MyFansmodel.DataBean> date, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (date != null) {
                this.date = date;
            } else {
                this.date = new ArrayList<>();
            }
        }


        @Override
        public int getCount() {
            // Counts entries in date; the constructor never leaves it null.
            return date != null ? date.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return date.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // ViewHolder is kept in the tag.
            ViewHolder viewHoader = null;
            if (view == null) {
                view = inflater.inflate(R.layout.fanslistitem_layout, viewGroup, false);
                viewHoader = new ViewHolder(view);
                view.setTag(viewHoader);
            } else {
                viewHoader = (ViewHolder) view.getTag();
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_head);
            MyFansmodel.DataBean.UserinfoBean userinfo = date.get(i).getUserinfo();

            // Entries without userinfo show a placeholder image, a default name, score "0" and the
            // entry's own id rather than the user id.
            if (userinfo == null) {
                Glide.with(context).load(R.mipmap.placeholder_competition).apply(options).into(viewHoader.fanslist_headerimg);
                viewHoader.fanslist_title.setText("未命名");
                viewHoader.fanslist_integral.setText("0");
                viewHoader.fanslist_id.setText("ID:" + date.get(i).getId());
            } else {
                String imgurl = userinfo.getAvatar();
                if (imgurl == null) {
                    Glide.with(context).load(R.mipmap.placeholder_competition).apply(options).into(viewHoader.fanslist_headerimg);
                } else {
                    Glide.with(context).load(imgurl).apply(options).into(viewHoader.fanslist_headerimg);
                }
                viewHoader.fanslist_title.setText(userinfo.getNickname());
                viewHoader.fanslist_integral.setText(userinfo.getScore());
                viewHoader.fanslist_id.setText("ID:" + userinfo.getId());
            }
            // is_att 0 shows the follow style; any other value shows the unfollow style.
            if (date.get(i).getIs_att() == 0) {
                viewHoader.fanslist_share.setText("关注");
                viewHoader.fanslist_share.setBackgroundResource(R.mipmap.btn_focus);
            } else {
                viewHoader.fanslist_share.setText("取消关注");
                viewHoader.fanslist_share.setBackgroundResource(R.mipmap.btn_focused);
            }
            viewHoader.fanslist_share.setOnClickListener(this);
            // The tag is rewritten on every bind because recycled views move between positions;
            // onClick reads the position back from it.
            viewHoader.fanslist_share.setTag(i);

            return view;
        }

        /**
         * Looks up the user at the tapped position and calls setFollow; rows without userinfo are
         * skipped.
         */
        @Override
        public void onClick(View view) {
            TextView v = (TextView) view;
            if (date.get((Integer) view.getTag()).getUserinfo()==null){
                return;
            }
            int id=date.get((Integer) view.getTag()).getUserinfo().getId();

            HttpClien.setFollow(SPUtil.getSharedStringData("userid", ""), String.valueOf(id), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (IsSuccessJson.SuccessJson(result)) {
                        // For type "2" the button flips between "关注" and "取消关注" with the matching
                        // background; other types remove the row instead.
                        if (type.equals("2")) {
                            if (v.getText().toString().trim().equals("关注")) {
                                v.setText("取消关注");
                                v.setBackgroundResource(R.mipmap.btn_focused);
                            } else {
                                v.setText("关注");
                                v.setBackgroundResource(R.mipmap.btn_focus);
                            }
                        } else {
                            // The int cast selects List.remove(int index), not remove(Object); the
                            // position is read from the tag when the response arrives.
                            date.remove((int) view.getTag());
                            // 同步移除，使列表点击的位置与显示一致
                            mFansList.remove((int) view.getTag());
                            notifyDataSetChanged();
                        }
                    } else {
                        IsSuccessJson.NoSuccessJsonMsg(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }

        /**
         * Copies the given list into date, replacing its contents; a null list is ignored and
         * nothing is redrawn.
         */
        public void UpDate(List<MyFansmodel.DataBean> list) {
            if (list != null) {
                date.clear();
                date.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends one page to date and redraws; a null list is ignored.
         */
        public void AddDate(List<MyFansmodel.DataBean> list) {
            if (list != null) {
                date.addAll(list);
                notifyDataSetChanged();
            }

        }

        /**
         * Holds the row's child views so getView does not look them up again on each bind.
         */
        class ViewHolder {
            ImageView fanslist_headerimg;
            TextView fanslist_title;
            TextView fanslist_integral;
            TextView fanslist_id;
            TextView fanslist_share;

            public ViewHolder(View view) {
                fanslist_headerimg = view.findViewById(R.id.fanslist_headerimg);
                fanslist_title = view.findViewById(R.id.fanslist_title);
                fanslist_integral = view.findViewById(R.id.fanslist_integral);
                fanslist_id = view.findViewById(R.id.fanslist_id);
                fanslist_share = view.findViewById(R.id.fanslist_share);
            }
        }


    }
}
