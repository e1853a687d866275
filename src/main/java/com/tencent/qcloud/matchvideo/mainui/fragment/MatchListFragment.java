/*
 * Shows one match's ranking: a header with the match's public summary sits above a list of ranked
 * users, and tapping a user opens a dialog with that user's profile. initview wires the list,
 * header and pull-to-refresh, then initDate sends two independent requests: one fills the header
 * views, the other replaces data and hands it to HomeAdapter. A row tap maps to data by skipping
 * the header, builds a NetPathDialog, resets dataId and requests the profile. The profile response
 * sets dataId, which the dialog's follow and profile-page buttons need before they act. The follow
 * button flips its own label after a successful request instead of reloading the profile.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.OtherPersonMsgActivity;
import com.tencent.qcloud.matchvideo.model.MatchMsgHeader;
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

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Handles both list row taps and dialog button taps, so both kinds of tap land in methods of this
 * fragment.
 */
public class MatchListFragment extends Fragment implements AdapterView.OnItemClickListener, NetPathDialog.OnCenterItemClickListener {
    private ListView rlv;
    private TwinklingRefreshLayout refreshlayout;
    private HomeAdapter homeAdapter;
    /**
     * Rows from the last successful list response. ListView position p maps to data[p - 1],
     * because the header takes position 0. The list is cleared and refilled on each success and
     * left as it is on error.
     */
    private List<TopListModel.DataBean> data = new ArrayList<>();
    //header

    private ImageView matchmsg_publicimg;
    private TextView matchmsg_publicpersonnum;
    private TextView matchmsg_publicintergral;
    private TextView matchmsg_publicdate;
    private TextView matchmsg_publicday;
    /**
     * Replaced on each row tap. The persondialog_* fields below always point at views inside the
     * most recently built dialog.
     */
    private NetPathDialog PersonMsgDialog;
    //个人信息
    private ImageView persondialog_headerimg;
    private ImageView persondialog_sex;
    private TextView persondialog_islike;
    private TextView persondialog_leava;
    private TextView persondialog_name;
    private TextView persondialog_id;
    private TextView persondialog_city;
    private TextView persondialog_msg;
    /**
     * Id of the user in the open dialog, or -1 until that user's profile has loaded. The dialog
     * buttons check it before acting.
     */
    private int dataId = -1;

    /**
     * Read from the fragment arguments in initview and sent with both the header request and the
     * list request.
     */
    private int matchid; //比赛ID

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_match_list, container, false);
        initview(inflate);
        return inflate;
    }

    private void initview(View inflate) {
        // getArguments() must be non-null. A missing matchid key yields 0, the default of
        // Bundle.getInt.
        matchid = getArguments().getInt("matchid");
        rlv = inflate.findViewById(R.id.rlv);
        refreshlayout = inflate.findViewById(R.id.refreshlayout);
        // Inflated without a parent so it can be added as a list header. It takes position 0,
        // which onItemClick skips.
        View headerView = View.inflate(getContext(), R.layout.matchmsgheader_layout, null);
        //header
        matchmsg_publicimg = headerView.findViewById(R.id.matchmsg_publicimg);
        matchmsg_publicpersonnum = headerView.findViewById(R.id.matchmsg_publicpersonnum);
        matchmsg_publicintergral = headerView.findViewById(R.id.matchmsg_publicintergral);
        matchmsg_publicdate = headerView.findViewById(R.id.matchmsg_publicdate);
        matchmsg_publicday = headerView.findViewById(R.id.matchmsg_publicday);

        //设置headerview
        rlv.addHeaderView(headerView);
        //rlv的点击事件
        rlv.setOnItemClickListener(this);
        //rlv适配器
        homeAdapter = new HomeAdapter(getContext(), null);
        // The adapter starts with an empty list of its own (the null becomes a new list) and
        // receives rows only through UpDate.
        rlv.setAdapter(homeAdapter);
        //下拉刷新上拉加载
        refreshlayout.setEnableLoadmore(true);
        refreshlayout.setEnableRefresh(true);
        refreshlayout.setAutoLoadMore(true);
        // Pull-to-refresh reloads both the header and the list. The ranking is fetched in one
        // request, so load-more only stops both indicators and shows an end-of-list toast.
        refreshlayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                refreshlayout.finishRefreshing();
                refreshlayout.finishLoadmore();
                DHLOG.TOAST("已经到底了");
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        // First load. The two requests run side by side and may answer in either order; each
        // callback touches only its own views.
        initDate();
    }

    /**
     * Only the list callback stops the refresh indicators, so the spinner ends when the ranking
     * answers, whatever the header request does.
     */
    private void initDate() {
        GetHeaderDate();
        GetDate();
    }

    private void GetDate() {
        // The adapter keeps a copy of the rows, so the list stays visible until the response
        // arrives; data keeps the same rows until then, so a tap meanwhile still finds its row.
        HttpClien.GetMatchList(matchid, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The indicators stop before the status check, so a response that reports failure
                // also ends the refresh.
                refreshlayout.finishRefreshing();
                refreshlayout.finishLoadmore();
                if (IsSuccessJson.SuccessJson(result)) {
                    Gson gson = new Gson();
                    TopListModel topListModel = gson.fromJson(result, TopListModel.class);
                    // A successful response with null data leaves data empty, so the adapter then
                    // shows zero rows.
                    data.clear();
                    if (topListModel.getData() != null) {
                        data.addAll(topListModel.getData());
                    }
                    // UpDate copies rows into the adapter's own list, so the adapter and data hold
                    // separate lists with equal contents after this call.
                    homeAdapter.UpDate(data);
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                refreshlayout.finishRefreshing();
                refreshlayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void GetHeaderDate() {
        // Sends the locally stored personid, or "0" when none is stored.
        HttpClien.GetMatchPublicMsg(matchid,SPUtil.getSharedStringData("personid", "0"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Only the first entry of the returned data list is shown in the header.
                    MatchMsgHeader msgHeader = MyJson.formatDataToList(result, MatchMsgHeader.class);
                    MatchMsgHeader.DataBean dataBean = msgHeader.getData().get(0);
                    x.image().bind(matchmsg_publicimg, dataBean.getMatch_banner()!=null?dataBean.getMatch_banner():"");
                    // Appending "" makes setText take the CharSequence overload whatever type the
                    // getter returns, so a number is never read as a string resource id.
                    matchmsg_publicpersonnum.setText(dataBean.getNums() + "");
                    matchmsg_publicintergral.setText(dataBean.getTotalScore() + "");
                    matchmsg_publicday.setText(dataBean.getRemainingTime() + "");
                    // The start and end times are joined by a separator character to show the
                    // match period.
                    matchmsg_publicdate.setText(dataBean.getStrat_time() + "至" + dataBean.getEnd_time());
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A header error only shows a toast with the exception text; the list and its
                // indicators are not affected.
                DHLOG.TOAST(ex.toString());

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
     * An inner class rather than a static one, so the share code can call the fragment's getString
     * and getActivity. It keeps its own row list, separate from the fragment's data.
     */
    class HomeAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;
        LayoutInflater inflater;
        List<TopListModel.DataBean> date;

        public HomeAdapter(Context context, List<TopListModel.DataBean> date) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            if (date != null) {
                this.date = date;
            } else {
                this.date = new ArrayList<>();
            }
        }

        /**
         * Replaces every row with a copy of the given list and redraws. A null argument is ignored
         * and keeps the current rows. The argument must be a different list from the adapter's own
         * date, because clear() runs before addAll.
         */
        public void UpDate(List<TopListModel.DataBean> date) {
            if (date != null) {
                this.date.clear();
                this.date.addAll(date);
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
            // The row position serves as the item id, so ids follow positions and change when rows
            // are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // Row views are recycled: a new row is inflated and its holder stored as the tag only
            // when no old view is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toplistitem_layout, parent, false);
                viewholder = new ViewHolder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Rows with an icon show that image as the rank badge. Rows with an empty icon show
            // the 1-based rank as text instead; for example, position 3 shows "4".
            if (date.get(position).getIcon().equals("")) {
                viewholder.level_text.setVisibility(View.VISIBLE);
                viewholder.level_img.setVisibility(View.GONE);
                viewholder.level_text.setText((position + 1) + "");
            } else {
                viewholder.level_text.setVisibility(View.GONE);
                viewholder.level_img.setVisibility(View.VISIBLE);
                x.image().bind(viewholder.level_img,date.get(position).getIcon());

            }
            viewholder.toplist_title.setText(date.get(position).getUser_info().getNickname());
            // The default head image shows until the avatar loads, and on recycled rows it
            // replaces the previous row's avatar.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_head);
            Glide.with(context).load(date.get(position).getUser_info().getAvatar()).apply(requestOptions).into(viewholder.toplist_headerimg);
            viewholder.toplist_id.setText("ID:" + date.get(position).getUserid());
            viewholder.toplist_integral.setText(date.get(position).getTotal());
            // The adapter itself listens to every row's share icon, and the listener is set again
            // on each bind.
            viewholder.toplist_share.setOnClickListener(this);
            viewholder.toplist_share.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The share panel opens only when isWeChatAppInstalled finds the required package;
            // otherwise a toast asks the user to check the installation.
            if (v.getId() == R.id.toplist_share) {
                if (isWeChatAppInstalled(context)) {
                    UMWeb web = new UMWeb("http://share.example//wap/share/hit");
                    // The shared page uses the app name for both its title and its description.
                    web.setTitle(getString(R.string.app_name));         //标题
                    web.setDescription(getString(R.string.app_name));
                    // The panel offers only the two platforms given to setDisplayList, and
                    // shareListener receives the outcome.
                    new ShareAction(getActivity()).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).open();
                } else {
                    DHLOG.TOAST("请查看您是否安装微信");
                }
            }
        }
        /**
         * Shows a long toast for each outcome: success, failure with the error message, or cancel.
         * The start of a share is not reported.
         */
        private UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                //分享开始的回调
            }
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(context, "成功了", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();
            }
        };

        /**
         * Holds the row's child views, so a recycled row skips findViewById. getView stores it as
         * the row view's tag.
         */
        class ViewHolder {
            ImageView level_img;
            ImageView toplist_share;
            TextView level_text;
            TextView toplist_title;
            TextView toplist_id;
            TextView toplist_integral;
            ImageView toplist_headerimg;

            public ViewHolder(View view) {
                level_img = view.findViewById(R.id.level_img);
                toplist_share = view.findViewById(R.id.toplist_share);
                level_text = view.findViewById(R.id.level_text);
                toplist_title = view.findViewById(R.id.toplist_title);
                toplist_id = view.findViewById(R.id.toplist_id);
                toplist_integral = view.findViewById(R.id.toplist_integral);
                toplist_headerimg = view.findViewById(R.id.toplist_headerimg);
            }
        }

        /**
         * Scans each installed package for an exact name match, on every share tap. A null package
         * list counts as not installed.
         */
        public boolean isWeChatAppInstalled(Context context) {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String packName = packageInfos.get(i).packageName;
                    if (packName.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so taps on it are ignored. Tapping the first ranked user gives
        // position 1, which reads data[0].
        if (position != 0) {
            final int userid = data.get(position - 1).getUserid();
            // Tapping your own row does nothing. The row's numeric user id is compared as text
            // with the stored userid.
            if (SPUtil.getSharedStringData("userid", "").equals(String.valueOf(userid))) {
                return;
            }
            // Each tap builds a new dialog. The three ids listed are the dialog views whose taps
            // are handed to OnCenterItemClick.
            PersonMsgDialog = new NetPathDialog(getContext(), R.layout.netdialog_layout, new int[]{
                    R.id.persondialog_close,
                    R.id.persondialog_islike,
                    R.id.persondialog_personmsg
            });
            //弹框里面的个人信息
            View customView = PersonMsgDialog.getCustomView();
            // These fields now point at the new dialog's views, so the profile response and
            // SendIsLike write into the dialog just opened.
            persondialog_headerimg = customView.findViewById(R.id.persondialog_headerimg);
            persondialog_sex = customView.findViewById(R.id.persondialog_sex);
            persondialog_islike = customView.findViewById(R.id.persondialog_islike);
            persondialog_leava = customView.findViewById(R.id.persondialog_leava);
            persondialog_name = customView.findViewById(R.id.persondialog_name);
            persondialog_id = customView.findViewById(R.id.persondialog_id);
            persondialog_city = customView.findViewById(R.id.persondialog_city);
            persondialog_msg = customView.findViewById(R.id.persondialog_msg);
            // The new dialog's buttons wait for this user's profile, not the one viewed before.
            dataId = -1;
            //设置点击事件，如果不加这句，点击事件监听不会生效
            PersonMsgDialog.setOnCenterItemClickListener(this);
            PersonMsgDialog.show();
            //根据用户ID获取信息
            GETPersonDialogMsg(userid);
        }
    }

    private void GETPersonDialogMsg(int userid) {
        // Sends both the viewed user's id and the stored userid. The response's is_fans value sets
        // the follow button's label.
        HttpClien.GETPusheridMsg(userid, SPUtil.getSharedStringData("userid", ""), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    Gson gson = new Gson();
                    PusherMsgModel bean = gson.fromJson(result, PusherMsgModel.class);
                    PusherMsgModel.DataBean dataBean = bean.getData();
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_head);
                    // The default head image shows until the profile avatar loads.
                    Glide.with(getContext()).load(dataBean.getAvatar()).apply(requestOptions).into(persondialog_headerimg);
                    persondialog_leava.setText("LV " + dataBean.getLevel());
                    persondialog_name.setText(dataBean.getNickname());
                    // The follow and profile-page buttons act on this id. It is set only here
                    // (and reset to -1 when a dialog opens).
                    dataId = dataBean.getId();
                    persondialog_id.setText("ID:" + dataId);
                    // An empty location or bio is replaced by fixed placeholder text.
                    persondialog_city.setText(dataBean.getLocation().equals("") ? "火星" : dataBean.getLocation());
                    persondialog_msg.setText(dataBean.getBio().equals("") ? "简介:暂无简介" : dataBean.getBio());
                    // An is_fans value of 0 shows the follow label, and any other value shows the
                    // unfollow label. SendIsLike later flips this label by comparing its text.
                    persondialog_islike.setText(dataBean.getIs_fans() == 0 ? "关注" : "取消关注");
                    // A gender of 0 shows the female icon, and any other value shows the male
                    // icon.
                    if (dataBean.getGender() == 0) {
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

    //弹框的点击事件
    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.persondialog_close:
                PersonMsgDialog.dismiss();
                break;
            case R.id.persondialog_islike:
                // Both the follow and the profile buttons do nothing until the profile response
                // has set dataId.
                if (dataId != -1) {
                    SendIsLike(SPUtil.getSharedStringData("userid", ""), dataId);
                }
                break;
            case R.id.persondialog_personmsg:
                if (dataId == -1) {
                    break;
                }
                Intent intent = new Intent(getContext(), OtherPersonMsgActivity.class);
                // The profile page receives the user id in the "id" extra.
                intent.putExtra("id", dataId);
                startActivity(intent);
                break;
        }

    }
    /**
     * The parameter dataId hides the field, so the request uses the id passed in by
     * OnCenterItemClick. The same request serves follow and unfollow. On success, the follow label
     * becomes the unfollow label and any other text becomes the follow label. Errors leave the
     * label as it was.
     */
    private void SendIsLike(String userid, final int dataId) {
        HttpClien.setFollow(userid, dataId + "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
