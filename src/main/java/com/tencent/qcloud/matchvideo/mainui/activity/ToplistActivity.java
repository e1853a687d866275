/*
 * Shows a ranked list of users for one of three periods and lets the viewer open a small profile
 * dialog for any row except their own. A tab tap stores the period in URlTYPE and calls GETDate,
 * whose response is parsed with Gson into data and copied into TopListAdapter. A row tap opens a
 * NetPathDialog, resets dataId and fetches that user's profile. The callback fills the dialog and
 * sets dataId, which gates the follow request and the jump to the profile screen. Each row also
 * has a share button that opens a WeChat share panel when WeChat is installed.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.PusherMsgModel;
import com.tencent.qcloud.matchvideo.model.TopListModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.view.NetPathDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ToplistActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NetPathDialog.OnCenterItemClickListener {
    private LinearLayout list_week;
    private TextView list_weekname;
    private View list_weekline;
    private LinearLayout list_month;
    private TextView list_monthname;
    private View list_monthline;
    private LinearLayout list_all;
    private TextView list_allname;
    private View list_allline;
    private ListView toplist;
    private TopListAdapter adapter;
    private int URlTYPE = 1;//榜单类型：1周 2月 3全部
    /**
     * onItemClick indexes this list by ListView position, which lines up because the adapter shows
     * a copy of the same rows in the same order.
     */
    private List<TopListModel.DataBean> data = new ArrayList<TopListModel.DataBean>();
    //个人信息对话框
    private NetPathDialog PersonMsgDialog;//个人对话框
    /**
     * These view fields are replaced each time a row is tapped, so the profile callback fills
     * whichever dialog was opened most recently.
     */
    private ImageView persondialog_headerimg;
    private ImageView persondialog_sex;
    private TextView persondialog_islike;
    private TextView persondialog_leava;
    private TextView persondialog_name;
    private TextView persondialog_id;
    private TextView persondialog_city;
    private TextView persondialog_msg;
    private ImageView persondialog_close;

    /**
     * -1 means the tapped profile has not loaded into the dialog yet. Follow and the profile page
     * are skipped while it is -1.
     */
    private int dataId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toplist);
        initview();
    }

    /**
     * Wires the three tab containers to onClick, starts the adapter with no rows and loads the
     * first ranking with the default type of 1.
     */
    private void initview() {
        list_week = (LinearLayout) findViewById(R.id.list_week);
        list_week.setOnClickListener(this);
        list_weekname = (TextView) findViewById(R.id.list_weekname);
        list_weekline = findViewById(R.id.list_weekline);
        list_month = (LinearLayout) findViewById(R.id.list_month);
        list_month.setOnClickListener(this);
        list_monthname = (TextView) findViewById(R.id.list_monthname);
        list_monthline = findViewById(R.id.list_monthline);
        list_all = (LinearLayout) findViewById(R.id.list_all);
        list_all.setOnClickListener(this);
        list_allname = (TextView) findViewById(R.id.list_allname);
        list_allline = findViewById(R.id.list_allline);
        toplist = (ListView) findViewById(R.id.toplist);
        // Passing null makes the adapter create its own empty list, so it never shares storage
        // with data; UpDate copies rows into it.
        adapter = new TopListAdapter(this, null);
        toplist.setAdapter(adapter);
        toplist.setOnItemClickListener(this);
        GETDate();
    }

    private void GETDate() {
        // Only a response whose status check passes changes the list; a failed status reports the
        // server message and leaves the previous rows on screen, and a transport error only writes
        // a log line.
        HttpClien.GETTOPList(URlTYPE, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    TopListModel topListModel = new Gson().fromJson(result, TopListModel.class);
                    // data keeps the rows shown until the answer arrives, then takes the server's
                    // rows (none when it sends null data), and the adapter copies them.
                    data.clear();
                    if (topListModel.getData() != null) {
                        data.addAll(topListModel.getData());
                    }
                    adapter.UpDate(data);
                } else {
                    //没成功
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DHLOG.E(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Each tab shows only its own underline, stores its type in URlTYPE and reloads the list with
     * that type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_week:
                list_weekline.setVisibility(View.VISIBLE);
                list_monthline.setVisibility(View.GONE);
                list_allline.setVisibility(View.GONE);
                URlTYPE = 1;
                //周
                GETDate();
                break;
            case R.id.list_month:
                list_weekline.setVisibility(View.GONE);
                list_monthline.setVisibility(View.VISIBLE);
                list_allline.setVisibility(View.GONE);
                URlTYPE = 2;
                //月
                GETDate();
                break;
            case R.id.list_all:
                list_weekline.setVisibility(View.GONE);
                list_monthline.setVisibility(View.GONE);
                list_allline.setVisibility(View.VISIBLE);
                URlTYPE = 3;
                //全部
                GETDate();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes straight from the ListView, which has no header rows added here, so it
        // indexes data directly.
        int pusherids = data.get(position).getUserid();
        //得到UserID，查询个人信息
        String userId = SPUtil.getSharedStringData("userid", "");//我的USERID
        if (userId.equals(String.valueOf(pusherids))) {
            //点的是自己
            return;
        } else {
            // A new dialog is built on every tap; the int array names the three child ids that
            // OnCenterItemClick handles.
            PersonMsgDialog = new NetPathDialog(this, R.layout.netdialog_layout, new int[]{R.id.persondialog_close, R.id.persondialog_islike, R.id.persondialog_personmsg});
            View layout = PersonMsgDialog.getCustomView();
            persondialog_headerimg = (ImageView) layout.findViewById(R.id.persondialog_headerimg);
            persondialog_sex = (ImageView) layout.findViewById(R.id.persondialog_sex);
            persondialog_islike = (TextView) layout.findViewById(R.id.persondialog_islike);
            persondialog_leava = (TextView) layout.findViewById(R.id.persondialog_leava);
            persondialog_name = (TextView) layout.findViewById(R.id.persondialog_name);
            persondialog_id = (TextView) layout.findViewById(R.id.persondialog_id);
            persondialog_city = (TextView) layout.findViewById(R.id.persondialog_city);
            persondialog_msg = (TextView) layout.findViewById(R.id.persondialog_msg);
            PersonMsgDialog.setOnCenterItemClickListener(this);
            PersonMsgDialog.show();
            // Reset before the fetch, so the follow and profile buttons stay inert until this
            // person's data arrives instead of acting on the previously shown person's id.
            dataId = -1;
            GETPersonDialogMsg(pusherids);
        }


    }

    /**
     * 获得这个主播的个人信息
     */
    private void GETPersonDialogMsg(int pusherids) {
        // Sends the viewer's stored id along with the tapped id; the response's is_fans field then
        // sets the follow label.
        HttpClien.GETPusheridMsg(pusherids, SPUtil.getSharedStringData("userid"), new org.xutils.common.Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    PusherMsgModel pusherMsg = new Gson().fromJson(result, PusherMsgModel.class);
                    PusherMsgModel.DataBean userinfo = pusherMsg.getData();
                    //设置
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.default_head);
                    // Glide shows the default head image until the avatar has loaded.
                    Glide.with(ToplistActivity.this).load(userinfo.getAvatar()).apply(options).into(persondialog_headerimg);
                    persondialog_leava.setText("LV " + userinfo.getLevel());
                    persondialog_name.setText(userinfo.getNickname());
                    // Taken from the response rather than from the tapped row, so the id shown is
                    // the one later used for follow and the profile page.
                    dataId = userinfo.getId();
                    persondialog_id.setText("ID:" + dataId);
                    // A blank location shows a fixed placeholder place name, and an empty bio
                    // shows a no-bio line; a nonempty bio is shown as it is.
                    persondialog_city.setText(userinfo.getLocation().equals("") ? "火星" : userinfo.getLocation());
                    persondialog_msg.setText(TextUtils.isEmpty(userinfo.getBio()) ? "简介:暂无简介" : userinfo.getBio() + "");
                    // is_fans of 0 labels the button for following; any other value shows the
                    // already-followed label.
                    persondialog_islike.setText(userinfo.getIs_fans() == 0 ? "关注" : "已关注");
                    //性别，0是女1是男
                    if (userinfo.getGender() == 0) {
                        persondialog_sex.setImageResource(R.mipmap.icon_femalenv);
                    } else {
                        persondialog_sex.setImageResource(R.mipmap.icon_men);
                    }
                } else {
                    //没成功
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        // Clicks come from the dialog built in onItemClick; close only dismisses it and leaves
        // dataId as it is until the next row tap resets it.
        switch (view.getId()) {
            case R.id.persondialog_close:
                PersonMsgDialog.dismiss();
                break;
            case R.id.persondialog_islike:
                //关注
                if (dataId != -1) {
                    // Sends the viewer's stored id, or an empty string if none is stored, together
                    // with the loaded profile id.
                    SendIsLike(SPUtil.getSharedStringData("userid", ""), dataId);
                }
                break;
            case R.id.persondialog_personmsg:
                //去这人个人主页
                // Held back, like follow, until the profile has loaded.
                if (dataId != -1) {
                    Intent personintent = new Intent(ToplistActivity.this, OtherPersonMsgActivity.class);
                    // OtherPersonMsgActivity receives the profile id as the int extra "id".
                    personintent.putExtra("id", dataId);
                    startActivity(personintent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 关注
     *
     * @param userId
     */
    private void SendIsLike(String userId, int pusherId) {
        // The same request is sent whether the label reads follow or unfollow; only the current
        // label text decides what the button shows afterwards.
        HttpClien.setFollow(userId, pusherId + "", new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Flips by label text: "关注" becomes "取消关注", and any other text, including the
                    // "已关注" set when the profile loaded as followed, becomes "关注". A failed status
                    // leaves the label unchanged.
                    if (persondialog_islike.getText().toString().trim().equals("关注")) {
                        persondialog_islike.setText("取消关注");
                    } else {
                        persondialog_islike.setText("关注");
                    }
                } else {
                    //关注失败
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * adapter
     */
    class TopListAdapter extends BaseAdapter implements View.OnClickListener {
        LayoutInflater inflater;
        Context context;
        /**
         * Owned by the adapter: either the list passed to the constructor or a new empty one,
         * refilled in place by UpDate.
         */
        List<TopListModel.DataBean> date;

        public TopListAdapter(Context context, List<TopListModel.DataBean> date) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (date != null) {
                this.date = date;
            } else {
                this.date = new ArrayList<TopListModel.DataBean>();
            }
        }

        /**
         * Ignores null; otherwise replaces every row with a copy of t and redraws. The list t is
         * not kept, so later changes to it do not show until UpDate is called again.
         */
        public void UpDate(List<TopListModel.DataBean> t) {
            if (t != null) {
                date.clear();
                date.addAll(t);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return date != null ? date.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return date.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; nothing in this screen relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toplistitem_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //1.图标
            if (date.get(position).getIcon().equals("")) {
                //icon为空，数字
                holder.level_text.setVisibility(View.VISIBLE);
                holder.level_img.setVisibility(View.GONE);
                // Rows without an icon show their 1-based rank, so position 0 shows "1" and
                // position 9 shows "10".
                holder.level_text.setText("" + (position + 1));
            } else {
                //icon不为空
                holder.level_text.setVisibility(View.GONE);
                holder.level_img.setVisibility(View.VISIBLE);
                // Rank icons load through the xUtils image binder, while the avatars below go
                // through Glide.
                x.image().bind(holder.level_img, date.get(position).getIcon());
            }
            //2.标题
            holder.toplist_title.setText(date.get(position).getUser_info().getNickname());
            //3.头像
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_head);
            Glide.with(context).load(date.get(position).getUser_info().getAvatar()).apply(options).into(holder.toplist_headerimg);
            //4.id
            holder.toplist_id.setText("ID:" + date.get(position).getUserid());
            //5.积分
            holder.toplist_integral.setText(date.get(position).getTotal());

            //分享
            holder.toplist_share.setOnClickListener(this);
            // The share button carries its row position as a tag, but onClick shares the same page
            // whatever the row.
            holder.toplist_share.setTag(position);


            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The adapter registers itself only on share buttons, so this id check is the only
            // case it handles.
            if (v.getId() == R.id.toplist_share) {
                //分享
                //判断是否又安装APP
                if (isWeChatAppInstalled(context)) {

                    //分享地址
                    UMWeb web = new UMWeb("http://admin.host.example//wap/share/hit");
                    // Both the title and the description use the app name from the string
                    // resources.
                    web.setTitle(getString(R.string.app_name));//标题
                    web.setDescription(getString(R.string.app_name));//描述

                    new ShareAction(ToplistActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener)
                            .open();
                } else {
                    //没安装
                    DHLOG.TOAST("请查看您是否安装微信");
                }

            }
        }

        /**
         * 微信分享回调
         */
        private UMShareListener shareListener = new UMShareListener() {
            /**
             * @descrption 分享开始的回调
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * @descrption 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Each outcome except start shows a long toast using the adapter's context; the
                // failure toast also adds the throwable's message.
                Toast.makeText(context, "成功了", Toast.LENGTH_LONG).show();
            }

            /**
             * @descrption 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            }

            /**
             * @descrption 分享取消的回调
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();
            }
        };

        /**
         * 判断是否安装了微信
         */
        public boolean isWeChatAppInstalled(Context context) {
            // Scans every installed package name for WeChat's; a null list counts as not
            // installed, and the flag 0 asks for no extra package details.
            PackageManager manager = context.getPackageManager();
            List<PackageInfo> infoList = manager.getInstalledPackages(0);
            if (infoList != null) {
                for (int i = 0; i < infoList.size(); i++) {
                    String pn = infoList.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Holds one row's child views so that getView can fill recycled rows without looking them
         * up again.
         */
        class ViewHolder {
            TextView level_text;
            ImageView level_img;
            TextView toplist_title;
            ImageView toplist_headerimg;
            TextView toplist_id;
            TextView toplist_integral;
            ImageView toplist_share;

            public ViewHolder(View vv) {
                level_img = (ImageView) vv.findViewById(R.id.level_img);
                toplist_share = (ImageView) vv.findViewById(R.id.toplist_share);
                level_text = (TextView) vv.findViewById(R.id.level_text);
                toplist_title = (TextView) vv.findViewById(R.id.toplist_title);
                toplist_id = (TextView) vv.findViewById(R.id.toplist_id);
                toplist_integral = (TextView) vv.findViewById(R.id.toplist_integral);
                toplist_headerimg = (ImageView) vv.findViewById(R.id.toplist_headerimg);
            }
        }
    }

    /**
     * 关闭
     */
    public void finishthis(View view) {
        // Has the public void (View) signature that a handler named in a layout's android:onClick
        // attribute needs.
        finish();
    }
}
