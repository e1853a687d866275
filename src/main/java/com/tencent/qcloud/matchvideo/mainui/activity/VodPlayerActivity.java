/*
 * Every video change, whether from onCreate or from a fling through moveTo, goes through setVideo.
 * It clears the per-video state, restarts the single TXVodPlayer and sends the server requests for
 * that video. mFileId marks the current video: each request captures it, and its callback drops
 * any answer for a video the viewer has since left, so a late reply never overwrites the newer
 * video's likes, match or comments. Likes, comments, gifts and deletion all act on mFileId. The
 * comment list pages through mCommentPage, which is reset to 1 whenever the list must be rebuilt.
 * Playback pauses in onPause, resumes only if it was playing, and stops in onDestroy.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.fragment.GiftListDialogFragment;
import com.tencent.qcloud.matchvideo.mainui.list.TCVideoInfo;
import com.tencent.qcloud.matchvideo.model.MatchVideoSingUpModel;
import com.tencent.qcloud.matchvideo.model.RecommendVideoInfoModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The video player every list opens. It plays the video of the extras, shows its pusher, and lets
 * the viewer like it, read and write comments, send a gift, report it, or delete it when it is
 * their own. A vertical fling moves through txlive_info_list. Leaving returns RESULT_CANCELED with
 * pusher_id, member_count and heart_count; a deletion returns 201.
 */
public class VodPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One player serves the whole screen; setVideo stops it and starts it again for each video
     * instead of creating a new one.
     */
    private TXVodPlayer mPlayer;
    private TXCloudVideoView mVideoView;
    private ImageView mCover;
    private ImageView mPlayIcon;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mTime;
    private TextView mTitle;
    private TextView mMatch;
    private TextView mLike;
    private TextView mDelete;
    private View mCommentPanel;
    private TwinklingRefreshLayout mCommentRefresh;
    private EditText mCommentInput;
    private CommentAdapter mCommentAdapter;

    /** The caller's list: RecommendVideoInfoModel, MatchVideoSingUpModel or TCVideoInfo items. */
    private List<?> mVideoList;
    /**
     * Index of the shown video in mVideoList. moveTo changes it only after its bounds check
     * passes.
     */
    private int mPosition;
    /** 0 hides the match link: the list that opened the player is the match's own. */
    private boolean mShowMatch;

    /**
     * Set by setVideo and handed back to the caller by onBackPressed.
     */
    private String mPusherId;
    /**
     * Server id of the shown video, or empty when the caller sent none. When it is empty, loadInfo
     * does nothing and the delete button stays hidden. Request callbacks compare their captured id
     * against it to drop stale answers.
     */
    private String mFileId;
    /**
     * Stays 0 until loadInfo reports a match; showMatch shows the link only when this is above 0.
     */
    private int mMatchId;
    private String mMatchName;
    /**
     * Starts from the heart_count extra and is replaced by the server's laud_num. It is returned
     * to the caller on leaving.
     */
    private long mHeartCount;
    /**
     * Set only from the member_count extra and returned unchanged.
     */
    private long mMemberCount;
    private boolean mLauded;
    /**
     * Set in onPause only when a video was playing, so onResume restarts playback only if the
     * viewer had not paused it.
     */
    private boolean mResumeOnReturn;
    /** Next comment page to load; 1 replaces the list. */
    private int mCommentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        mVideoView = findViewById(R.id.video_view);
        mCover = findViewById(R.id.cover);
        mPlayIcon = findViewById(R.id.iv_play);
        mAvatar = findViewById(R.id.pusher_avatar);
        mName = findViewById(R.id.pusher_name);
        mTime = findViewById(R.id.video_time);
        mTitle = findViewById(R.id.video_title);
        mMatch = findViewById(R.id.video_match);
        mLike = findViewById(R.id.player_like);
        mDelete = findViewById(R.id.player_delete);
        mCommentPanel = findViewById(R.id.comment_panel);
        mCommentRefresh = findViewById(R.id.comment_refresh);
        mCommentInput = findViewById(R.id.comment_input);
        ListView commentList = findViewById(R.id.comment_list);
        mCommentAdapter = new CommentAdapter(this);
        commentList.setAdapter(mCommentAdapter);
        // The empty view appears while the comment list holds no rows, for example before the
        // first page arrives.
        commentList.setEmptyView(findViewById(R.id.comment_empty));

        int[] clickIds = {R.id.player_back, R.id.player_like, R.id.player_comment, R.id.player_gift,
                R.id.player_report, R.id.player_delete, R.id.video_match, R.id.comment_close, R.id.comment_send};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Pull-down reloads page 1. Load-more asks for mCommentPage, which loadComments advances
        // only after a non-empty page.
        mCommentRefresh.setEnableRefresh(true);
        mCommentRefresh.setEnableLoadmore(true);
        mCommentRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                mCommentPage = 1;
                loadComments();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadComments();
            }
        });

        mPlayer = new TXVodPlayer(this);
        mPlayer.setPlayerView(mVideoView);
        // A tap pauses or resumes; a vertical fling goes to the next (up) or previous (down) video.
        mVideoView.setOnClickListener(this);
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings with no start event are ignored, as are flings more horizontal than
                // vertical. For example, velocityX 800 with velocityY -300 is rejected.
                if (e1 == null || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                // An end y smaller than the start y means the finger moved up, which selects the
                // next item.
                moveTo(e2.getY() < e1.getY() ? mPosition + 1 : mPosition - 1);
                return true;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector does not take fall through to the view's own handling, which
                // fires the tap listener that toggles playback.
                return detector.onTouchEvent(event);
            }
        });

        Intent intent = getIntent();
        // The list is read untyped so that any of the item types moveTo handles can be passed.
        // Anything that is not a List leaves mVideoList null, and every fling then only toasts.
        Object list = intent.getExtras() == null ? null : intent.getExtras().get("txlive_info_list");
        mVideoList = list instanceof List ? (List<?>) list : null;
        mPosition = intent.getIntExtra("txlive_info_position", 0);
        // Callers that do not send isshow get the default 1, so the match link is allowed.
        mShowMatch = intent.getIntExtra("isshow", 1) != 0;
        // Only the live list sends the counts, as strings; it reads them back as longs.
        mHeartCount = parseLong(extra("heart_count"));
        mMemberCount = parseLong(extra("member_count"));
        // setVideo does not set the title, so it is set from the extra here, as moveTo does from
        // each item.
        mTitle.setText(extra("room_title"));
        setVideo(extra("play_url"), extra("pusher_id"), extra("pusher_name"), extra("pusher_avatar"),
                extra("cover_pic"), extra("file_id"), extra("timestamp"));
    }

    /** An extra as text whatever type the caller put (ids and times come as String, int or long). */
    private String extra(String key) {
        // Bundle.get accepts a String, int or long extra alike. A missing extra or missing bundle
        // yields an empty string, never null.
        Bundle extras = getIntent().getExtras();
        return text(extras == null ? null : extras.get(key));
    }

    /**
     * Turning null into an empty string lets setVideo and formatTime call equals, isEmpty and
     * matches without null checks.
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Missing or non-numeric counts, including the empty string from extra, become 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows and plays one video; its likes, match and comments are then loaded for it. */
    private void setVideo(String playUrl, String pusherId, String pusherName, String avatar, String cover,
                          String fileId, String timestamp) {
        mPusherId = pusherId;
        mFileId = fileId;
        // Match and like state belong to the previous video, so they are cleared here. Until
        // loadInfo answers, the like shows as not liked and the match link is hidden.
        mMatchId = 0;
        mMatchName = "";
        mLauded = false;
        // An empty nickname falls back to the pusher id.
        mName.setText(TextUtils.isEmpty(pusherName) ? pusherId : pusherName);
        mTime.setText(formatTime(timestamp));
        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_head);
        Glide.with(this).load(avatar).apply(options).into(mAvatar);
        Glide.with(this).load(cover).into(mCover);
        // Only the pusher may delete the video, and only one the server knows by its id.
        boolean own = pusherId.equals(SPUtil.getSharedStringData("userid", "")) && !TextUtils.isEmpty(fileId);
        mDelete.setVisibility(own ? View.VISIBLE : View.GONE);
        showLaud();
        showMatch();

        // The previous video is stopped before the next one starts on the same player.
        mPlayer.stopPlay(true);
        mPlayer.startPlay(playUrl);
        // The play icon is shown whenever the player does not report playing right after
        // startPlay.
        mPlayIcon.setVisibility(mPlayer.isPlaying() ? View.GONE : View.VISIBLE);

        // Info is fetched for every video. Comments reload here only while the panel is open;
        // otherwise they load when it is opened.
        loadInfo();
        if (mCommentPanel.getVisibility() == View.VISIBLE) {
            mCommentPage = 1;
            loadComments();
        }
    }

    /** Numeric times are Unix seconds (or milliseconds); other texts are shown as they come. */
    private static String formatTime(String timestamp) {
        // Only 9 to 13 digits count as a time. An empty string or already formatted text is
        // returned unchanged.
        if (!timestamp.matches("\\d{9,13}")) {
            return timestamp;
        }
        long time = Long.parseLong(timestamp);
        // Up to 10 digits are read as seconds and scaled to milliseconds, so 10-digit 1500000000
        // becomes 1500000000000 ms. Values of 11 to 13 digits are used as milliseconds.
        if (timestamp.length() <= 10) {
            time *= 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** Moves to another video of the caller's list. */
    private void moveTo(int position) {
        // Out-of-range positions only toast and leave the current video playing. Examples are a
        // down fling at position 0 and an up fling on the last item.
        if (mVideoList == null || position < 0 || position >= mVideoList.size()) {
            DHLOG.TOAST("没有更多视频了");
            return;
        }
        Object item = mVideoList.get(position);
        mPosition = position;
        // Each list type names its fields differently, so each branch maps them onto setVideo's
        // arguments. Each branch also sets the title, because setVideo does not.
        if (item instanceof RecommendVideoInfoModel.DataBean.ListBean) {
            RecommendVideoInfoModel.DataBean.ListBean b = (RecommendVideoInfoModel.DataBean.ListBean) item;
            mTitle.setText(text(b.getTitle()));
            setVideo(text(b.getPlay_url()), text(b.getUserid()), text(b.getNickname()), text(b.getAvatar()),
                    text(b.getFrontcover()), text(b.getFile_id()), text(b.getCreate_time()));
        } else if (item instanceof MatchVideoSingUpModel.DataBean.VideosBean) {
            MatchVideoSingUpModel.DataBean.VideosBean b = (MatchVideoSingUpModel.DataBean.VideosBean) item;
            mTitle.setText(text(b.getTitle()));
            setVideo(text(b.getPlay_url()), text(b.getUserid()), text(b.getNickname()), text(b.getAvatar()),
                    text(b.getFrontcover()), text(b.getFile_id()), text(b.getCreatetime()));
        } else if (item instanceof TCVideoInfo) {
            TCVideoInfo b = (TCVideoInfo) item;
            mTitle.setText(text(b.title));
            setVideo(text(b.playurl), text(b.userid), text(b.nickname), text(b.avatar),
                    text(b.frontcover), text(b.fileid), text(b.createTime));
        }
    }

    private void showLaud() {
        // The label is the like state followed by the count, such as "赞 12" before liking and "已赞
        // 13" after.
        mLike.setText((mLauded ? "已赞 " : "赞 ") + mHeartCount);
    }

    private void showMatch() {
        // The link is hidden when the caller turned it off or no match is known. The text is
        // written in both cases.
        boolean show = mShowMatch && mMatchId > 0;
        mMatch.setVisibility(show ? View.VISIBLE : View.GONE);
        mMatch.setText("参赛：" + mMatchName);
    }

    /** The video's likes, the viewer's like and its match come from the server. */
    private void loadInfo() {
        // A video without a file id has nothing to look up, so the counts keep their extra values.
        if (TextUtils.isEmpty(mFileId)) {
            return;
        }
        // The id is captured at send time so the callback can tell whether the viewer is still on
        // this video.
        final String fileId = mFileId;
        HttpClien.GetVideoInfo(SPUtil.getSharedStringData("userid", ""), fileId, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                // An answer for a video the viewer has already moved away from is dropped.
                if (!fileId.equals(mFileId)) {
                    return;
                }
                if (IsSuccessJson.SuccessJson(result)) {
                    try {
                        // Only the first entry of data is read. A missing array or entry throws
                        // JSONException before any field changes.
                        JSONObject data = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                        // A missing laud_num keeps the current count. is_laud counts as liked only
                        // when it is exactly 1.
                        mHeartCount = data.optLong("laud_num", mHeartCount);
                        mLauded = data.optInt("is_laud") == 1;
                        // A missing matchid gives 0, and a missing match_info gives an empty name,
                        // which keeps the link hidden.
                        mMatchId = data.optInt("matchid");
                        JSONObject match = data.optJSONObject("match_info");
                        mMatchName = match == null ? "" : match.optString("name");
                        // The title is replaced only when the answer carries one.
                        if (data.has("title")) {
                            mTitle.setText(data.optString("title"));
                        }
                        showLaud();
                        showMatch();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_view) {
            togglePlay();
        } else if (id == R.id.player_back) {
            onBackPressed();
        } else if (id == R.id.player_like) {
            laud();
        } else if (id == R.id.player_comment) {
            // Opening the panel always starts over at page 1.
            mCommentPanel.setVisibility(View.VISIBLE);
            mCommentPage = 1;
            loadComments();
        } else if (id == R.id.comment_close) {
            mCommentPanel.setVisibility(View.GONE);
        } else if (id == R.id.comment_send) {
            sendComment();
        } else if (id == R.id.player_gift) {
            // The dialog reads the video and match ids when it is created.
            GiftListDialogFragment dialog = new GiftListDialogFragment();
            dialog.id(mFileId);
            dialog.thismatchid(String.valueOf(mMatchId));
            dialog.show(getSupportFragmentManager(), "gift");
        } else if (id == R.id.player_report) {
            startActivity(new Intent(this, ReportMessageActivity.class));
        } else if (id == R.id.player_delete) {
            // Deletion needs a confirmation; the cancel button only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("确定删除该视频吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVideo();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else if (id == R.id.video_match) {
            // personid is stored as "0" before the match page opens with the match id, its name
            // and type 1.
            SPUtil.setSharedStringData("personid", "0");
            Intent intent = new Intent(this, MatchMsgActivity.class);
            intent.putExtra("id", mMatchId);
            intent.putExtra("name", mMatchName);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    private void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.resume();
        }
        // The icon follows the player state after the toggle.
        mPlayIcon.setVisibility(mPlayer.isPlaying() ? View.GONE : View.VISIBLE);
    }

    /** add_laud likes or unlikes; the count and state are then read back from the server. */
    private void laud() {
        HttpClien.PostAddLaud(mFileId, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                IsSuccessJson.NoSuccessJsonMsg(result);
                if (IsSuccessJson.SuccessJson(result)) {
                    loadInfo();
                }
            }
        });
    }

    private void loadComments() {
        // The video and page are captured at send time. The callback drops answers for another
        // video and uses the captured page, so a reload and a load-more in flight do not mix.
        final String fileId = mFileId;
        final int page = mCommentPage;
        HttpClien.GetCommentList(String.valueOf(page), fileId, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                if (!fileId.equals(mFileId)) {
                    return;
                }
                if (!IsSuccessJson.SuccessJson(result)) {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                    return;
                }
                List<JSONObject> comments = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(result).optJSONArray("data");
                    // A missing data array gives no comments. A parse error keeps the items read
                    // before it.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        comments.add(data.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Page 1 replaces the list, later pages append; an empty later page is the end.
                if (page == 1) {
                    mCommentAdapter.comments.clear();
                } else if (comments.isEmpty()) {
                    DHLOG.TOAST("已经最后一页");
                }
                mCommentAdapter.comments.addAll(comments);
                mCommentAdapter.notifyDataSetChanged();
                // mCommentPage advances only on a non-empty page. After the last page, load-more
                // keeps asking for the same one: with pages 1 and 2 full and page 3 empty, it
                // stays at 3.
                if (!comments.isEmpty()) {
                    mCommentPage = page + 1;
                }
            }

            @Override
            public void onFinished() {
                // This runs after every answer, including dropped and failed ones, so whichever
                // spinner the gesture started is stopped.
                mCommentRefresh.finishRefreshing();
                mCommentRefresh.finishLoadmore();
            }
        });
    }

    private void sendComment() {
        // Input is trimmed, so a comment of only spaces is rejected like an empty one.
        String comment = mCommentInput.getText().toString().trim();
        if (comment.isEmpty()) {
            DHLOG.TOAST("评论内容不能为空");
            return;
        }
        HttpClien.PostComment(mFileId, comment, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                IsSuccessJson.NoSuccessJsonMsg(result);
                if (IsSuccessJson.SuccessJson(result)) {
                    // Only after success is the input cleared and the list reloaded from page 1.
                    mCommentInput.setText("");
                    mCommentPage = 1;
                    loadComments();
                }
            }
        });
    }

    private void deleteVideo() {
        int videoid;
        // The delete request takes an int id. A file id that is not a plain integer ends here and
        // no request is sent.
        try {
            videoid = Integer.parseInt(mFileId);
        } catch (NumberFormatException e) {
            return;
        }
        HttpClien.deleteMyVideo(SPUtil.getSharedStringData("userid", ""), videoid, new SimpleCallback() {
            @Override
            public void onSuccess(String result) {
                IsSuccessJson.NoSuccessJsonMsg(result);
                if (IsSuccessJson.SuccessJson(result)) {
                    // UserFragment reloads on 201.
                    setResult(201);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the comment panel; the next one leaves.
        if (mCommentPanel.getVisibility() == View.VISIBLE) {
            mCommentPanel.setVisibility(View.GONE);
            return;
        }
        // The live list patches the row of this pusher with these counts.
        Intent data = new Intent();
        data.putExtra("pusher_id", mPusherId);
        data.putExtra("member_count", mMemberCount);
        data.putExtra("heart_count", mHeartCount);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback state is remembered before pausing, so a video the viewer had paused stays
        // paused on return.
        mResumeOnReturn = mPlayer.isPlaying();
        mPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mResumeOnReturn) {
            mPlayer.resume();
            // The flag is cleared so a later resume does not restart playback on its own.
            mResumeOnReturn = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops when the screen is destroyed, so the player does not outlive the
        // activity.
        mPlayer.stopPlay(true);
    }

    /** Request callback whose failures are logged; successes are handled by each request. */
    private abstract static class SimpleCallback implements Callback.CommonCallback<String> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Errors are only logged. Each request's onSuccess handles its answer.
            DHLOG.E(ex.toString());
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        /**
         * Empty by default; loadComments overrides it to stop the refresh spinners.
         */
        @Override
        public void onFinished() {
        }
    }

    /** Comment rows: the answer's data[] items {comment, createtime, user_info{nickname, avatar}}. */
    private static class CommentAdapter extends BaseAdapter {
        /**
         * Package-visible so loadComments can clear and append directly; any change must be
         * followed by notifyDataSetChanged.
         */
        final List<JSONObject> comments = new ArrayList<>();
        private final Context context;

        CommentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Every field is rewritten below, so a reused row keeps
            // nothing from its previous comment.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false);
            JSONObject comment = comments.get(position);
            JSONObject user = comment.optJSONObject("user_info");
            ((TextView) view.findViewById(R.id.comment_name)).setText(user == null ? "" : user.optString("nickname"));
            ((TextView) view.findViewById(R.id.comment_text)).setText(comment.optString("comment"));
            ((TextView) view.findViewById(R.id.comment_time)).setText(comment.optString("createtime"));
            // A missing user_info leaves the name empty and hands Glide a null model instead of an
            // avatar address.
            Glide.with(context).load(user == null ? null : user.optString("avatar"))
                    .apply(new RequestOptions().placeholder(R.drawable.default_head))
                    .into((ImageView) view.findViewById(R.id.comment_avatar));
            return view;
        }
    }
}
