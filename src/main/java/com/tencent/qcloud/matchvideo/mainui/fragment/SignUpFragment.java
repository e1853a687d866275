/*
 * Shows one match's page: a header with banner, entrant count, total score, date range and days
 * left, a sign-up entry that appears only while the user may still join, a search box for an
 * entrant id, and a grid of entry videos. initview reads the match id from the fragment arguments,
 * wires the views and starts the first load. Each load sends two independent requests through
 * HttpClien: one fills the header, the other replaces mVideoList and the grid adapter's rows.
 * Loads run again on every onResume. A video tap opens the player with the whole list and the
 * tapped position, and the sign-up and search entries open other screens with the match id.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.SingUpListViewAdapter;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.SearchThisMatchActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.SingUpMatchActivity;
import com.tencent.qcloud.matchvideo.mainui.activity.VodPlayerActivity;
import com.tencent.qcloud.matchvideo.model.MatchMsgHeader;
import com.tencent.qcloud.matchvideo.model.MatchVideoSingUpModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class SignUpFragment extends Fragment implements View.OnClickListener
{
    private TextView matchmsg_publicdate,matchmsg_publicday,matchmsg_publicpersonnum,matchmsg_publicintergral;
    private TextView singupmatch,leftDay1,leftDay2;
    private View singupmatchline;

    private MyGridView singup_video_list;

    private SingUpListViewAdapter adapter;

    private EditText searchthismatch;
    private ImageView singup_searchiv,matchmsg_publicimg;
    private LinearLayout singup_search;
    /**
     * Time in milliseconds of the latest grid tap, whether it was accepted or not. The value 0
     * means no tap yet, so the first tap always gets past the 1000 ms guard.
     */
    private long mLastClickTime = 0;
    /**
     * Set once in initview from the "matchid" argument. getArguments() must be non-null, and
     * Bundle.getInt yields 0 when the key is absent.
     */
    private int matchid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container adds it.
        View view = inflater.inflate(R.layout.activity_sign_up, container, false);
        initview(view);
        return view;
    }
    /**
     * Backs both the grid and item taps. A tap reads its row by position from this list, so the
     * list must match what the adapter shows. GetVideoDate repoints it to the response list on
     * each successful load.
     */
    List<MatchVideoSingUpModel.DataBean.VideosBean> mVideoList=new ArrayList<>();

    private void initview(View view) {
        matchid =getArguments().getInt("matchid");
        searchthismatch=view.findViewById(R.id.searchthismatch);
        matchmsg_publicimg=view.findViewById(R.id.matchmsg_publicimg);
        matchmsg_publicpersonnum=view.findViewById(R.id.matchmsg_publicpersonnum);
        singupmatch=view.findViewById(R.id.singupmatch);
        singupmatchline=view.findViewById(R.id.singupmatchline);
        matchmsg_publicintergral=view.findViewById(R.id.matchmsg_publicintergral);
        matchmsg_publicdate=view.findViewById(R.id.matchmsg_publicdate);
        matchmsg_publicday=view.findViewById(R.id.matchmsg_publicday);

        leftDay1=view.findViewById(R.id.leftDay1);
        leftDay2=view.findViewById(R.id.leftDay2);
        singup_searchiv=view.findViewById(R.id.singup_searchiv);
        singup_searchiv.setOnClickListener(this);
        singup_video_list=view.findViewById(R.id.singup_video_list);
        // The adapter starts with no data. Rows arrive only through UpDate after the video request
        // succeeds.
        adapter=new SingUpListViewAdapter(null,getContext());
        singup_video_list.setAdapter(adapter);


        singup_video_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is accepted when there was no earlier tap or the last one was over 1000 ms
                // ago. mLastClickTime moves on every tap, accepted or not. Example: after an
                // accepted tap at 5000, a tap at 5600 is ignored and moves the mark to 5600, and a
                // tap at 6400 is then ignored too.
                if (0 == mLastClickTime || System.currentTimeMillis() - mLastClickTime > 1000) {
                    MatchVideoSingUpModel.DataBean.VideosBean mode = mVideoList.get(position);
                    // A null row opens nothing, but the tap time is still recorded below.
                    if (mode == null) {
                        return;
                    }
                    startLivePlay(mode,position);
                }
                mLastClickTime = System.currentTimeMillis();
            }
        });

        singupmatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-up screen for this match. On return, onResume reloads, and the
                // header decides again whether the sign-up entry shows.
                Intent intent=new Intent(getContext(), SingUpMatchActivity.class);
                intent.putExtra("matchid",matchid);
                startActivity(intent);
            }
        });

        // First load. onResume also calls GetDate, so each return to this fragment refreshes both
        // the header and the videos.
        GetDate();
    }

    /**
     * Starts the header request and the video request without waiting for either. Their callbacks
     * update different views and may finish in any order.
     */
    private void GetDate() {
        GetHeaderDate();
        GetVideoDate();
    }

    @Override
    public void onResume() {
        super.onResume();
        GetDate();
    }

    private void GetVideoDate() {
        // Sends the match id as a string together with the stored "personid" preference, which
        // defaults to "0" when nothing is stored.
        HttpClien.GetMatchInfo(String.valueOf(matchid), SPUtil.getSharedStringData("personid","0"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result))
                {
                    // The old list is emptied and then the field is pointed at the parsed model's
                    // video list. The adapter gets that same list, so taps and rows stay in step.
                    mVideoList.clear();
                    MatchVideoSingUpModel matchVideoSingUpModel=MyJson.GsonJson(result,MatchVideoSingUpModel.class);
                    // Only the first data element is read, and its videos become the grid content.
                    MatchVideoSingUpModel.DataBean dataBean=matchVideoSingUpModel.getData().get(0);
                    mVideoList = dataBean.getVideos();
                    adapter.UpDate(mVideoList);

                }
                else
                {
                    // On a failed response, mVideoList and the grid keep their earlier rows, and
                    // the raw result goes to NoSuccessJsonMsg.
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            // Errors, cancels and completion do nothing, so a failed load leaves the previous grid
            // and header in place.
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

    private void GetHeaderDate() {
        HttpClien.GetMatchPublicMsg(matchid, SPUtil.getSharedStringData("personid","0"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result))
                {
                    // Every header field comes from the first data element of the parsed response.
                    MatchMsgHeader matchMsgHeader=MyJson.formatDataToList(result,MatchMsgHeader.class);
                    MatchMsgHeader.DataBean dataBean=  matchMsgHeader.getData().get(0);
                     // A null banner is replaced by an empty string before it is handed to the
                     // xUtils image binder.
                     x.image().bind(matchmsg_publicimg,dataBean.getMatch_banner()!=null ?dataBean.getMatch_banner() :"");
                    matchmsg_publicpersonnum.setText(""+dataBean.getNums());
                    matchmsg_publicintergral.setText(""+dataBean.getTotalScore());
                    // Remaining time arrives as a string. A value that parses to 0 shows the ended
                    // text and hides both day labels, and any other value is shown as it is.
                    // Example: "5" shows 5, while "0" shows the ended text.
                    if (Integer.valueOf(dataBean.getRemainingTime())==0)
                    {
                        matchmsg_publicday.setText("已结束");
                        leftDay1.setVisibility(View.INVISIBLE);
                        leftDay2.setVisibility(View.INVISIBLE);
                    }
                    else
                    {

                        matchmsg_publicday.setText(""+dataBean.getRemainingTime());
                    }

                    // The date line joins the start and end times with a "to" character between
                    // them.
                    matchmsg_publicdate.setText(dataBean.getStrat_time()+"至"+dataBean.getEnd_time());
                    // The sign-up entry and its divider show only when all three hold: is_enroll
                    // is not 1, remaining time is not 0, and is_match is not 1. Example: is_enroll
                    // 0, remaining "3" and is_match 0 shows them. Making is_enroll or is_match 1,
                    // or remaining "0", hides them.
                    if (dataBean.getIs_enroll()==1)
                    {
                        singupmatch.setVisibility(View.GONE);
                        singupmatchline.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (Integer.parseInt(dataBean.getRemainingTime())==0)
                        {
                            singupmatch.setVisibility(View.GONE);
                            singupmatchline.setVisibility(View.GONE);
                        }
                        else
                        {
                            if (dataBean.getIs_match()==1)
                            {
                                singupmatch.setVisibility(View.GONE);
                                singupmatchline.setVisibility(View.GONE);
                            }
                            else
                            {
                                singupmatch.setVisibility(View.VISIBLE);
                                singupmatchline.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                else
                {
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
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.singup_searchiv:
                // Needs a non-blank trimmed id. The match id goes as a string under "thismatchid"
                // and the trimmed text under "thismatchuserid". A blank box only shows a toast.
                if (!searchthismatch.getText().toString().trim().equals(""))
                {
                    Intent intent=new Intent(getContext(), SearchThisMatchActivity.class);
                    intent.putExtra("thismatchid",String.valueOf(matchid));
                    intent.putExtra("thismatchuserid",searchthismatch.getText().toString().trim());
                    startActivity(intent);
                }
                else
                {
                    DHLOG.TOAST("搜索id不能为空...");
                }
                break;
        }
    }

    /**
     * Request code passed to startActivityForResult when this fragment opens the player.
     */
    public static final int START_LIVE_PLAY = 100;
    private void startLivePlay(MatchVideoSingUpModel.DataBean.VideosBean mode, int position) {
        // Sends the tapped video's fields plus the whole list and its position. A null nickname
        // falls back to the user id, and a null file id becomes an empty string.
        Intent intent = new Intent(getActivity(), VodPlayerActivity.class);
        intent.putExtra("play_url", mode.getPlay_url());
        intent.putExtra("pusher_id", mode.getUserid());
        intent.putExtra("pusher_name", mode.getNickname()==null ? mode.getUserid():mode.getNickname());
        intent.putExtra("pusher_avatar", mode.getAvatar());
        intent.putExtra("cover_pic", mode.getFrontcover());
        intent.putExtra("file_id", mode.getFile_id()!=null ? mode.getFile_id():"");
        // The raw cast needs mVideoList to be an ArrayList at runtime, and its elements must be
        // Parcelable to travel in the extra.
        intent.putParcelableArrayListExtra("txlive_info_list", (ArrayList) mVideoList);
        intent.putExtra("timestamp", mode.getCreatetime());
        intent.putExtra("txlive_info_position", position);
        startActivityForResult(intent, START_LIVE_PLAY);
    }
}
