/*
 * Profile page for another user, with header details, a video list, a match list and a monthly
 * ranking fragment. The user id arrives as an int extra and is turned into a string, which every
 * request and the match adapter use. Each onResume calls initDate, which fires three independent
 * requests. Each callback fills only its own views or adapter, and a response that fails the
 * success check shows its message. Tapping a video opens VodPlayerActivity with mVideoList. The
 * two "more" links and the score block are handled in onClick.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.MatchListAdapter;
import com.tencent.qcloud.matchvideo.adapter.RecommendListViewAdapter;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.MyMatchListModel;
import com.tencent.qcloud.matchvideo.model.PersonHeaderMsg;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel;
import com.tencent.qcloud.matchvideo.tianyuan.PaiHangFragment;
import com.tencent.qcloud.matchvideo.userinfo.activity.Paihangbang_fragment2;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.view.MyGridView;
import com.tencent.qcloud.matchvideo.utils.view.MyListView;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class OtherPersonMsgActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView personheader_finish;
    private TextView personheader_title;
    private TextView personheader_edit;
    private ImageView personheader_headerimg;
    private TextView personheader_name;
    private ImageView personheader_sex;
    private TextView personheader_leave;
    private TextView personheader_sortmsg;
    private TextView personheader_fansnum;
    private TextView personheader_follwnum;
    private TextView personheader_integralnum;
    private TextView personheader_balancenum;
    private LinearLayout personheader_fans;
    private LinearLayout personheader_follw;
    private LinearLayout personheader_integral;
    private LinearLayout personheader_balance;
    private TextView most_match;
    private TextView most_video;
    /**
     * Match rows, filled by GetMatchMsg through matchListAdapter.
     */
    private MyListView my_match;
    /**
     * Video rows, filled by GetVideoMsg through videoListAdapter. Its positions match mVideoList.
     */
    private MyGridView my_video;
    private MatchListAdapter matchListAdapter;
    private RecommendListViewAdapter videoListAdapter;
    /**
     * String form of the int extra. For example, an extra of 42 becomes "42", and a missing extra
     * becomes "-1".
     */
    private String id;
    /**
     * Time of the last video tap in milliseconds. 0 means no tap yet.
     */
    private long mLastClickTime = 0;
    /**
     * Request code passed to startActivityForResult when the player is opened.
     */
    public final static int START_LIVE_PLAY = 100;
    /**
     * The rows last loaded by GetVideoMsg. The item click listener reads it, and startLivePlay
     * passes it to the player.
     */
    List<RecommendVideoInfoModel.DataBean.ListBean> mVideoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_person_msg);
        // Converted to a string here so that the HTTP calls, the adapters and the extras sent to
        // other screens all share one value.
        id = getIntent().getIntExtra("id",-1) + "";
        initview();
        // Who gave this user gifts this month (PaiHangFragment type 2 = m), below the videos and matches.
        if (savedInstanceState == null) {
            // Added only on a fresh start. After recreation the fragment manager restores the
            // existing fragment, so adding it again would put a second copy in other_rank.
            getSupportFragmentManager().beginTransaction().add(R.id.other_rank, PaiHangFragment.getInstance("月榜", id, 2)).commit();
        }
    }

    private void initview() {
        most_video = findViewById(R.id.most_video);
        most_video.setOnClickListener(this);
        most_match = findViewById(R.id.most_match);
        most_match.setOnClickListener(this);
        my_video = findViewById(R.id.my_video);
        // Created empty. GetVideoMsg supplies the rows.
        videoListAdapter = new RecommendListViewAdapter(null,this);
        my_video.setAdapter(videoListAdapter);
        my_match = findViewById(R.id.my_match);
        // Created empty, with the user id. GetMatchMsg supplies the rows through UpDate.
        matchListAdapter = new MatchListAdapter(null,this,id);
        my_match.setAdapter(matchListAdapter);
        personheader_title = findViewById(R.id.personheader_title);
        personheader_edit = findViewById(R.id.personheader_edit);
        personheader_edit.setOnClickListener(this);
        personheader_title.setText("主页");
        personheader_edit = findViewById(R.id.personheader_edit);
        personheader_name = findViewById(R.id.personheader_name);
        personheader_sex = findViewById(R.id.personheader_sex);
        personheader_headerimg = findViewById(R.id.personheader_headerimg);
        personheader_leave = findViewById(R.id.personheader_leave);

        personheader_sortmsg = findViewById(R.id.personheader_sortmsg);
        personheader_sortmsg.setSelected(true);

        personheader_fansnum = findViewById(R.id.personheader_fansnum);
        personheader_follwnum = findViewById(R.id.personheader_follwnum);
        personheader_integralnum = findViewById(R.id.personheader_integralnum);
        personheader_balancenum = findViewById(R.id.personheader_balancenum);
        personheader_fansnum.setSelected(true);
        personheader_follwnum.setSelected(true);
        personheader_integralnum.setSelected(true);
        personheader_balancenum.setSelected(true);

        personheader_fans = findViewById(R.id.personheader_fans);
        personheader_follw = findViewById(R.id.personheader_follw);
        personheader_integral = findViewById(R.id.personheader_integral);
        personheader_balance = findViewById(R.id.personheader_balance);
        // These four blocks route to onClick, which has cases for most_match, most_video and the score.
        personheader_fans.setOnClickListener(this);
        personheader_follw.setOnClickListener(this);
        personheader_integral.setOnClickListener(this);
        personheader_balance.setOnClickListener(this);
        my_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The same one-second guard as the grid in MyVideoActivity. Ignored taps also
                // restart the window, so a tap 800 ms after an ignored tap is ignored as well.
                if (0 != mLastClickTime && System.currentTimeMillis() - mLastClickTime <=  1000){
                    //1s内点击直播列表无效
                }else {
                    // The position indexes mVideoList, which GetVideoMsg fills with the same rows
                    // it hands to the adapter.
                    RecommendVideoInfoModel.DataBean.ListBean liveInfo = mVideoList.get(position);
                    if (liveInfo == null){
                        // A null row returns before the timestamp is updated.
                        return;
                    }
                    startLivePlay(liveInfo, position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, so the header and both lists are requested again, for example on
        // return from the player.
        initDate();
    }

    private void initDate(){
        // The three requests do not depend on each other, and their answers may arrive in any
        // order.
        GetHeaderMsg();
        GetVideoMsg();
        GetMatchMsg();
    }

    private void GetMatchMsg() {
        HttpClien.GetUserMatchList(id, "1", "3", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    List<MyMatchListModel.DataBean> matchlist = MyJson.formatDataToList(result,MyMatchListModel.class).getData();
                    // The parsed data list replaces the adapter's rows.
                    matchListAdapter.UpDate(matchlist);
                }else {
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

    private void GetVideoMsg() {
        // The list keeps the rows the grid shows until the answer arrives. On success it is
        // emptied and refilled with the parsed list, then handed to the adapter.
        HttpClien.GetUserVideoList(id, "6", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    // mVideoList stays an ArrayList, which the cast in startLivePlay relies on.
                    mVideoList.clear();
                    mVideoList.addAll(new Gson().fromJson(result,RecommendVideoInfoModel.class).getData().getList());
                    videoListAdapter.UpDate(mVideoList);
                }else {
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

    private void GetHeaderMsg(){
        HttpClien.GetUserCenter(id, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    // Only the first entry of the data list is used for the header.
                    PersonHeaderMsg.DataBean userbean = MyJson.formatDataToList(result, PersonHeaderMsg.class).getData().get(0);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.default_head);
                    Glide.with(OtherPersonMsgActivity.this)
                            .load(userbean.getAvatar())
                            .apply(options)
                            .into(personheader_headerimg);
                    // A null nickname shows the app name instead.
                    personheader_name.setText(userbean.getNickname()!=null?userbean.getNickname():OtherPersonMsgActivity.this.getString(R.string.app_name));
                    // Gender "0" shows the female icon. Any other value shows the male icon.
                    if (userbean.getGender().equals("0")){
                        personheader_sex.setImageResource(R.mipmap.icon_femalenv);
                    }else {
                        personheader_sex.setImageResource(R.mipmap.icon_men);
                    }

                    // The level is shown with a prefix. For example, level 5 becomes "LV 5".
                    personheader_leave.setText("LV " + userbean.getLevel());
                    // An empty or missing bio shows the fixed text "简介:暂无简介".
                    personheader_sortmsg.setText(TextUtils.isEmpty(userbean.getBio())?"简介:暂无简介":""+userbean.getBio());
                    // Each count is concatenated with "" so that setText gets a string. A bare int
                    // would be taken as a resource id. For example, 12 fans shows "12".
                    personheader_fansnum.setText(userbean.getFans() + "");
                    personheader_follwnum.setText(userbean.getFollow() + "");
                    personheader_integralnum.setText(userbean.getScore() + "");
                    personheader_balancenum.setText(userbean.getMoney() + "");

                }else {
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
    public void onClick(View view) {
        // Clicks on views with no case here do nothing.
        switch (view.getId()){
            case R.id.most_match:
                Intent intent = new Intent(this,MyMatchActivity.class);
                intent.putExtra("id",id);
                // persontype 1 tells the target screen that it shows someone else.
                // MyVideoActivity, for example, then titles itself "TA的视频".
                intent.putExtra("persontype",1);
                startActivity(intent);
                break;
            case R.id.most_video:
                Intent intent2 = new Intent(this,MyVideoActivity.class);
                intent2.putExtra("id",id);
                intent2.putExtra("persontype",1);
                startActivity(intent2);
                break;
            case R.id.personheader_integral:
                // The score is the value of the gifts received: their day, week and month rankings
                // open over the page (back returns).
                Bundle args = new Bundle();
                args.putString("userID", id);
                Fragment ranks = new Paihangbang_fragment2();
                ranks.setArguments(args);
                // android.R.id.content is the activity's root container, so the fragment covers
                // the whole page. The back stack entry makes Back remove it.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranks).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Builds the same extras as MyVideoActivity.startLivePlay: the nickname falls back to the user
     * id, and a null file id becomes an empty string.
     */
    private void startLivePlay(RecommendVideoInfoModel.DataBean.ListBean info, int pos) {
        Intent intent = new Intent(this, VodPlayerActivity.class);
        intent.putExtra("play_url", info.getPlay_url());
        intent.putExtra("pusher_id", info.getUserid());
        intent.putExtra("pusher_name", info.getNickname() == null?info.getUserid():info.getNickname());
        intent.putExtra("pusher_avatar", info.getAvatar());
        intent.putExtra("cover_pic", info.getFrontcover());
        String file_id = "";
        if (info.getFile_id() != null){
            file_id = info.getFile_id();
        }
        intent.putExtra("file_id", file_id);
        // The cast holds because mVideoList is created as an ArrayList and is only cleared and
        // refilled.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList) mVideoList);
        intent.putExtra("timestamp",info.getCreate_time());
        intent.putExtra("txlive_info_position", pos);
        startActivityForResult(intent, START_LIVE_PLAY);
    }
}
