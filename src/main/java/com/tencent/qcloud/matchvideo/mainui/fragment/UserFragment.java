/*
 * Shows the signed-in user's profile tab. It has a header with avatar, name, gender icon, level,
 * id, bio and counts for fans, follows, score and balance, a grid of the user's videos, and a list
 * of the user's matches. Each request and each link reads the user id from the "userid"
 * preference. initDate starts three independent requests, and each callback fills one part of the
 * screen; it runs when the tab is shown, on resume while the tab is visible, and when the player
 * returns 201. Header blocks and section links open other screens, and a video tap opens the
 * player with the full list and the tapped position.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.MatchListAdapter;
import com.tencent.qcloud.matchvideo.adapter.RecommendListViewAdapter;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.PaiHangActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.EditActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MoneyActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MyFanSActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MyMatchActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.MyVideoActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.model.MyMatchListModel;
import com.tencent.qcloud.matchvideo.model.PersonHeaderMsg;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.UIHelper;
import com.tencent.qcloud.matchvideo.utils.view.MyGridView;
import com.tencent.qcloud.matchvideo.utils.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 个人资料的fragment
 */
public class UserFragment extends Fragment implements View.OnClickListener {
    private MyListView my_match;
    private TextView most_match, most_video;
    private MyGridView my_video;
    private RecommendListViewAdapter videoListAdapter;
    private MatchListAdapter matchListAdapter;

    private LinearLayout personheader_balance, personheader_integral, personheader_fans, personheader_follw;
    private ImageView personheader_headerimg, personheader_sex, personheader_finish;
    private TextView personheader_balancenum, personheader_integralnum, personheader_follwnum, personheader_fansnum,
            personheader_sortmsg, personheader_name, personheader_leave, personheader_title, personheader_edit;
    private TextView userId_view;
    private RelativeLayout aboutus;
    /**
     * Empty labels: tv_listview_empty belongs to the video grid and tv_listview_empty2 to the
     * match list. Each is toggled only by its own request's success path.
     */
    private TextView tv_listview_empty, tv_listview_empty2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initview(view);
        return view;
    }

    /**
     * Time of the latest video tap, accepted or not. The value 0 lets the first tap through the
     * 1000 ms guard.
     */
    private long mLastClickTime = 0;
    /**
     * Rows of the video grid. GetVideoMsg refills this same instance with clear and addAll, so the
     * adapter, item taps and the player launch all read one ArrayList.
     */
    List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList=new ArrayList<>();

    private void initview(View view) {
        most_video = view.findViewById(R.id.most_video);
        most_video.setOnClickListener(this);
        most_match = view.findViewById(R.id.most_match);
        most_match.setOnClickListener(this);

        my_video = view.findViewById(R.id.my_video);
        // Both adapters start empty, and rows arrive only through UpDate in the request callbacks.
        videoListAdapter = new RecommendListViewAdapter(null, getContext());
        my_video.setAdapter(videoListAdapter);

        my_match = view.findViewById(R.id.my_match);
        // The match adapter receives the stored user id once, here, at creation.
        matchListAdapter = new MatchListAdapter(null, getContext(), SPUtil.getSharedStringData("userid"));
        my_match.setAdapter(matchListAdapter);

        personheader_title = view.findViewById(R.id.personheader_title);
        personheader_edit = view.findViewById(R.id.personheader_edit);
        // This tab makes the edit entry visible and sets the header title, and further down it
        // also makes the balance block visible.
        personheader_edit.setVisibility(View.VISIBLE);
        personheader_edit.setOnClickListener(this);
        personheader_title.setText("我的");
        tv_listview_empty = view.findViewById(R.id.tv_listview_empty);
        tv_listview_empty2 = view.findViewById(R.id.tv_listview_empty2);
        aboutus=view.findViewById(R.id.aboutus);
        // Opens a web page through UIHelper with a fixed address and a fixed title.
        aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showWebView(getContext(),"http://admin.video-site.example/wap/post/about" , "用户协议");
            }
        });
        personheader_edit = view.findViewById(R.id.personheader_edit);

        personheader_name = view.findViewById(R.id.personheader_name);
        personheader_sex = view.findViewById(R.id.personheader_sex);
        personheader_headerimg = view.findViewById(R.id.personheader_headerimg);
        personheader_leave = view.findViewById(R.id.personheader_leave);
        userId_view = view.findViewById(R.id.userId);

        personheader_sortmsg = view.findViewById(R.id.personheader_sortmsg);
        personheader_sortmsg.setSelected(true);
        personheader_fansnum = view.findViewById(R.id.personheader_fansnum);
        personheader_follwnum = view.findViewById(R.id.personheader_follwnum);
        personheader_integralnum = view.findViewById(R.id.personheader_integralnum);
        personheader_balancenum = view.findViewById(R.id.personheader_balancenum);
        personheader_fansnum.setSelected(true);
        personheader_follwnum.setSelected(true);
        personheader_integralnum.setSelected(true);
        personheader_balancenum.setSelected(true);

        personheader_fans = view.findViewById(R.id.personheader_fans);
        personheader_follw = view.findViewById(R.id.personheader_follw);
        personheader_integral = view.findViewById(R.id.personheader_integral);
        personheader_balance = view.findViewById(R.id.personheader_balance);
        personheader_balance.setVisibility(View.VISIBLE);

        // All four header blocks share this fragment's onClick, which switches on the view id.
        personheader_fans.setOnClickListener(this);
        personheader_follw.setOnClickListener(this);
        personheader_integral.setOnClickListener(this);
        personheader_balance.setOnClickListener(this);
        my_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is accepted when there was no earlier tap or the previous one was over
                // 1000 ms ago. Because the mark moves on every tap, a burst of taps each under a
                // second apart stays ignored after the first one. Example: taps at 2000, 2700 and
                // 3500 open only once.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    RecommendVideoInfoModel.DataBean.ListBean mode = mVideoList.get(position);
                    if (mode == null) {
                        return;
                    }
                    startLivePlay(mode,position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data loads on every return to the screen while this tab shows (an edited profile shows
        // at once), whenever the tab is shown, and when the player returns result 201 (see
        // onActivityResult).
        if (!isHidden()) {
            initDate();
        }
    }

    /** The main screen adds this tab hidden and shows or hides it with the tab buttons. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding does nothing here; only becoming visible reloads.
        if (!hidden) {
            initDate();
        }
    }

    /**
     * Fires the header, video and match requests back to back without waiting. Each callback
     * touches only its own views, so the order in which they finish does not matter.
     */
    private void initDate() {
        GetHeaderMsg();
        GetVideoMsg();
        GetMatchMsg();
    }

    private void GetMatchMsg() {
        // Sends the stored user id with the fixed arguments "1" and "3". The response's data list
        // drives the match list.
        HttpClien.GetUserMatchList(SPUtil.getSharedStringData("userid"), "1", "3", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Parsed through MyJson.formatDataToList, while the video request uses a plain
                    // Gson instance.
                    MyMatchListModel myMatchListModel = MyJson.formatDataToList(result, MyMatchListModel.class);
                    List<MyMatchListModel.DataBean> dataBeans = myMatchListModel.getData();
                    // A null or empty list shows the empty label and does not call the adapter, so
                    // rows from an earlier load stay under the label. A non-empty list hides the
                    // label and replaces the rows.
                    if (dataBeans == null || dataBeans.size() == 0) {
                        tv_listview_empty2.setVisibility(View.VISIBLE);
                    } else {
                        tv_listview_empty2.setVisibility(View.GONE);
                        matchListAdapter.UpDate(dataBeans);
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            // Errors and cancels change nothing, so the match list and its label keep their last
            // state.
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

    private void GetVideoMsg() {
        // The list keeps the rows the grid shows until the response replaces them on success, so
        // a tap before the answer, or after a failure, still finds its video.
        HttpClien.GetUserVideoList(SPUtil.getSharedStringData("userid"), "6", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Parsed with a new Gson instance straight into RecommendVideoInfoModel, with
                    // the stored user id and the fixed argument "6" sent.
                    Gson gson = new Gson();
                    RecommendVideoInfoModel useractivityModel = gson.fromJson(result, RecommendVideoInfoModel.class);
                   // getData().getList() must be non-null. An empty list shows the empty label; the
                   // grid is updated either way, so a reload after a deletion drops the video.
                   mVideoList.clear();
                   mVideoList.addAll(useractivityModel.getData().getList());
                    videoListAdapter.UpDate(mVideoList);
                    // Example: a reload that returns no videos shows the label, and one that
                    // returns two videos hides it.
                    if (mVideoList.size() == 0) {
                        tv_listview_empty.setVisibility(View.VISIBLE);
                    } else {
                        tv_listview_empty.setVisibility(View.GONE);
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only logs the error; the grid and mVideoList keep their rows.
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

    private void GetHeaderMsg() {
        HttpClien.GetUserCenter(SPUtil.getSharedStringData("userid"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // All header fields come from the first data element, so the response must
                    // carry at least one.
                    PersonHeaderMsg personHeaderMsg = MyJson.formatDataToList(result, PersonHeaderMsg.class);
                    PersonHeaderMsg.DataBean dataBean = personHeaderMsg.getData().get(0);

                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.default_head);
                    // Shows default_head while the avatar loads. Glide is bound to getContext(),
                    // so the fragment must still be attached when the response arrives.
                    Glide.with(getContext()).load(dataBean.getAvatar()).apply(requestOptions).into(personheader_headerimg);
                    // A null nickname falls back to the app name string resource.
                    personheader_name.setText(dataBean.getNickname() != null ? dataBean.getNickname() : getString(R.string.app_name));
                    // Gender "0" selects the female icon and any other value the male icon.
                    // getGender must be non-null for equals.
                    if (dataBean.getGender().equals("0")) {
                        personheader_sex.setImageResource(R.mipmap.icon_femalenv);
                    } else {
                        personheader_sex.setImageResource(R.mipmap.icon_men);
                    }
                    // The level is shown after an "LV " prefix, for example level 3 shows as "LV
                    // 3".
                    personheader_leave.setText("LV " + dataBean.getLevel());
                    // The id line uses the stored preference, not a field of the response.
                    userId_view.setText("晒赛号:" + SPUtil.getSharedStringData("userid"));

                    // An empty bio shows a no-bio placeholder text, and any other bio is shown as
                    // it is. getBio must be non-null.
                    personheader_sortmsg.setText(dataBean.getBio().equals("") ? "简介:暂无简介" : "" + dataBean.getBio());
                    // Each count becomes text by concatenating it with an empty string, so it
                    // prints in its default string form.
                    personheader_fansnum.setText(dataBean.getFans() + "");
                    personheader_follwnum.setText(dataBean.getFollow() + "");
                    personheader_integralnum.setText(dataBean.getScore() + "");
                    personheader_balancenum.setText(dataBean.getMoney() + "");

                } else {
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.most_match:
                // Both section links pass the stored user id under the extra key "id".
                Intent intent2 = new Intent(getContext(), MyMatchActivity.class);
                intent2.putExtra("id", SPUtil.getSharedStringData("userid"));
                startActivity(intent2);
                break;
            case R.id.most_video:
                Intent intent1=new Intent(getContext(), MyVideoActivity.class);
                intent1.putExtra("id", SPUtil.getSharedStringData("userid"));
                startActivity(intent1);
                break;
            case R.id.personheader_fans:
                // The fans and follows blocks open the same activity. They differ only in the
                // "title" and "type" extras, and both pass the stored user id as "personid".
                Intent intent3 = new Intent(getContext(), MyFanSActivity.class);
                intent3.putExtra("title", "我的粉丝");
                intent3.putExtra("type", "2");
                intent3.putExtra("personid", SPUtil.getSharedStringData("userid"));
                startActivity(intent3);
                break;
            case R.id.personheader_follw:
                Intent intent4 = new Intent(getContext(), MyFanSActivity.class);
                intent4.putExtra("title", "我的关注");
                intent4.putExtra("type", "1");
                intent4.putExtra("personid", SPUtil.getSharedStringData("userid"));
                startActivity(intent4);
                break;

            case R.id.personheader_integral:
                // The score is the value of the gifts received: the ranking page shows who gave them.
                startActivity(new Intent(getContext(), PaiHangActivity.class).putExtra("userID", SPUtil.getSharedStringData("userid")));
                break;
            case R.id.personheader_balance:
                // The balance screen opens with no extras.
                startActivity(new Intent(getContext(), MoneyActivity.class));

                break;

            case R.id.personheader_edit:
                Intent intent5 = new Intent(getContext(), EditActivity.class);
                startActivity(intent5);
                break;
        }
    }
    /**
     * startLivePlay sends this code and onActivityResult checks it, so the two must use the same
     * value.
     */
    public static final int START_LIVE_PLAY = 100;
    /**
     * Builds the same player extras as the sign-up screen, except that the timestamp comes from
     * getCreate_time. The list and position go along so the player can step through the user's
     * videos.
     */
    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean mode, int position) {
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.putExtra("play_url", mode.getPlay_url());
        intent.putExtra("pusher_id", mode.getUserid());
        intent.putExtra("pusher_name", mode.getNickname()==null ? mode.getUserid():mode.getNickname());
        intent.putExtra("pusher_avatar", mode.getAvatar());
        intent.putExtra("cover_pic", mode.getFrontcover());
        intent.putExtra("file_id", mode.getFile_id()!=null ? mode.getFile_id():"");
        // The cast holds because mVideoList is always the ArrayList created at its declaration,
        // refilled in place. Its elements must be Parcelable for the extra.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList) mVideoList);
        intent.putExtra("timestamp", mode.getCreate_time());
        intent.putExtra("txlive_info_position", position);
        startActivityForResult(intent, START_LIVE_PLAY);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the screen as it is. Only 201 from the
        // player reloads all three parts.
        if(requestCode == START_LIVE_PLAY && resultCode == 201) {
            initDate();
        }
    }
}
