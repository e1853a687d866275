/*
 * Lets the user title a recorded video, optionally attach it to one of their matches, and upload
 * it with a signature fetched from the server. onCreate reads the video and cover paths from the
 * launching intent and loads the user's matches page by page into a pull-to-refresh list. Tapping
 * a row stores the chosen match id in shared preferences under "postmatchid", and pushvideo reads
 * it back later. pushvideo checks the title and, when a match is chosen, asks the server how many
 * videos the user already has there; uploadVideo then runs publishVideo, fetchSignature, sign and
 * startPublish, which hands the signature and paths to TXUGCPublish. Progress and the result come
 * back through the listener callbacks: success posts an event and restarts the main screen, and
 * failure clears the signature guard so publishing can be tried again.
 */
package com.tencent.qcloud.matchvideo.videopublish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.MatchingListAdapter;
import com.tencent.qcloud.matchvideo.common.LoadingDialog;
import com.tencent.qcloud.matchvideo.common.activity.TCBaseActivity;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.http.Api;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.model.GenericDataModel;
import com.tencent.qcloud.matchvideo.model.GetCosSignModel;
import com.tencent.qcloud.matchvideo.model.MyMatchListModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.videoupload.TXUGCPublish;
import com.tencent.qcloud.matchvideo.videoupload.TXUGCPublishTypeDef;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener for the back button and the result layout, as the upload listener
 * that TXUGCPublish reports to, and as the adapter's row-selection listener.
 */
public class TCVideoPublisherActivity extends TCBaseActivity implements View.OnClickListener, TXUGCPublishTypeDef.ITXVideoPublishListener, MatchingListAdapter.onListener {
    private String TAG = TCVideoPublisherActivity.class.getName();
    private ImageView                 mBtnBack;
    private EditText pushtitle;
    /**
     * Read from the "path" and "coverpath" intent extras; the cover may be null, and then no
     * background image is loaded.
     */
    private String mVideoPath = null;
    private String mCoverPath = null;
    private int    mRotation;
    private RelativeLayout mLayoutResult;
    /**
     * Created on the first startPublish and reused by any later retry.
     */
    private TXUGCPublish mVideoPublish = null;
    private ProgressBar mProgressBar;
    private TextView    mTvProgress;
    private LoadingDialog mLoadingDialog;
    boolean mIsPlayRecordType = false;
    private boolean mIsFetchCosSig = false;
    /**
     * Set by sign() before startPublish reads it into the publish parameters.
     */
    private String  mCosSignature  = null;
    private ImageView mImageViewBg;
    /**
     * From the "nocache" extra; when true, onDestroy deletes the video and cover files through
     * deleteCache.
     */
    private boolean mDisableCache;
    private String mLocalVideoPath;
    private String biaoti;
    private Handler mHandler = new Handler();
    /**
     * When true, publishVideo opens the main screen instead of starting an upload.
     */
    private boolean mAllDone = false;
    /**
     * Created and registered on the application context by startPublish, and unregistered in
     * onDestroy.
     */
    private NetchangeReceiver mNetchangeReceiver = null;
    private TwinklingRefreshLayout mSwipeRefreshLayout;//刷新加载
    private View mEmptyView;
    private ListView mRvVideoList;
    private MatchingListAdapter adapter;
    /**
     * Next page to request, starting at 1; initDate moves it forward only after a page that
     * returned rows.
     */
    private int page=1;
    private String userid;
    private String keyTime;
    /**
     * Holds the same rows in the same order as the adapter, because OnListener turns a row
     * position into an index into this list.
     */
    private List<MyMatchListModel.DataBean> mVideoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publisher2);
        // the list opens with no match picked: an earlier publish's pick must not carry over
        SPUtil.setSharedStringData("postmatchid", "0");
        SharedPreferences sharedPreferences = getSharedPreferences("TCUserInfo", Activity.MODE_PRIVATE);
        userid =  sharedPreferences.getString("userid","");
        // mVideoPath and mLocalVideoPath come from the same extra; the second is used only for the
        // media-scan broadcast in deleteCache.
        mVideoPath = getIntent().getStringExtra("path");
        mCoverPath = getIntent().getStringExtra("coverpath");
        mRotation = getIntent().getIntExtra("rotation", 0);
        mDisableCache = getIntent().getBooleanExtra("nocache", false);

        mLocalVideoPath = getIntent().getStringExtra("path");
        biaoti = getIntent().getStringExtra("title");
        int type = getIntent().getIntExtra("type", 0);
        // A type of 2 marks the video as coming from playback recording.
        mIsPlayRecordType = type == 2;
            mBtnBack = (ImageView) findViewById(R.id.btn_back);
            mBtnBack.setOnClickListener(this);

            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            mTvProgress = (TextView) findViewById(R.id.tv_progress);

            mImageViewBg = (ImageView) findViewById(R.id.bg_iv);

            mLayoutResult = (RelativeLayout) findViewById(R.id.layout_publish_success);
            mLayoutResult.setOnClickListener(this);
            //标题
            pushtitle = (EditText) findViewById(R.id.pushtitle);
            mSwipeRefreshLayout =findViewById(R.id.swipe_refresh_layout_list);
            mSwipeRefreshLayout.setEnableLoadmore(true);//上拉加载
            mSwipeRefreshLayout.setEnableRefresh(true);// 下拉刷新
            mSwipeRefreshLayout.setAutoLoadMore(true);//自动加载
            mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    super.onLoadMore(refreshLayout);
                    GetDate();
                }
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    // Resetting to 1 makes initDate replace the list instead of appending to it.
                    page = 1;
                    initDate();
                    // Load-more is turned back on after each refresh.
                    refreshLayout.setEnableLoadmore(true);
                }
            });
            mEmptyView = findViewById(R.id.tv_listview_empty);
            mRvVideoList = findViewById(R.id.match_list);
            // The first initDate call below runs with page 1, so it fills this adapter through
            // UpDate.
            adapter = new MatchingListAdapter(null,this,this);
            mRvVideoList.setAdapter(adapter );
            // The empty view is shown while the adapter has no rows.
            mRvVideoList.setEmptyView(mEmptyView);
            initDate();

        if (null != mCoverPath) {
            Glide.with(this).load(Uri.fromFile(new File(mCoverPath))).into(mImageViewBg);
        }
    }

    /**
     * Requests one page of 10 of the user's matches. Page 1 replaces both mVideoList and the
     * adapter rows, and later pages append to both. Example: page 1 returns 10 rows, so the list
     * holds 10 and page becomes 2; load-more returns 4, so the list holds 14 and page becomes 3;
     * the next call returns 0, so the "last page" toast is shown and page stays 3.
     */
    private void initDate() {
        HttpClien.GetUserMatchList(SPUtil.getSharedStringData("userid", ""), String.valueOf(page), "10","1", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                  List<MyMatchListModel.DataBean> datas =MyJson. formatDataToList(result, MyMatchListModel.class).getData();
                    // Both spinners are stopped here and again in onFinished, so they also stop on
                    // a failed response or an error.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                  if (datas.size()==0){
                      if (page!=1){
                          DHLOG.TOAST("已经最后一页");
                      }

                  }
                  else {
                      if ( page==1) {
                          mVideoList.clear();
                          mVideoList.addAll(datas);
                          adapter.UpDate(mVideoList);
                      }else {
                          mVideoList.addAll(datas);
                          adapter.AddDate(datas);
                      }
                      page++;
                  }
                }else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; onFinished still ends the refresh and load-more
                // animations.
                DHLOG.E(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });


    }
    //获取数据
    private void GetDate() {
        // Load-more and refresh share initDate, and the current page decides whether rows are
        // appended or replaced.
        initDate();
    }

    /**
     * Only one call at a time requests a signature. mIsFetchCosSig is set here and cleared only when
     * the signature request or the upload fails, so repeated publish taps do not start a second
     * upload, and a failed one can be tried again.
     */
    private void fetchSignature() {
        if (mIsFetchCosSig) {
            return;
        }
        mIsFetchCosSig = true;
        sign();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            back();

        } else if (id == R.id.layout_publish_success) {
            Intent intent = new Intent(TCVideoPublisherActivity.this, CHMainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this activity and every earlier one, so
            // pressing back cannot return to the publisher.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Asks before leaving. setCancelable(false) makes the user choose a button: the positive one
     * finishes the activity, and onDestroy may then delete the cached files; the negative one only
     * closes the dialog.
     */
    private void back() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cancel_publish_title))
                .setCancelable(false)
                .setMessage(R.string.cancel_publish_msg)
                .setPositiveButton(R.string.cancel_publish_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();

                    }
                })
                .setNegativeButton(getString(R.string.wrong_click), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    /**
     * Creates the dialog once and reuses it after that. A null or empty message falls back to the
     * default loading text. The upload callbacks dismiss this dialog, and uploadVideo shows it
     * before publishVideo runs.
     */
    public void showProgressDialog(String message){
        if(mLoadingDialog ==null){
            mLoadingDialog = new LoadingDialog(this);
        }

        if(StringUtils.isEmpty(message)){
            mLoadingDialog.setMessage("加载中...");
        }else{
            mLoadingDialog.setMessage(message);
        }

        mLoadingDialog.show();
    }

    private void publishVideo() {
        if (mAllDone) {
            Intent intent = new Intent(TCVideoPublisherActivity.this, CHMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {

            // Without a network no signature is requested, so no upload starts and the guard stays
            // clear.
            if (!TCUtils.isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.tc_video_publisher_activity_no_network_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            fetchSignature();
        }

    }

    void startPublish() {
        // Posting to a Handler created with the activity runs the upload setup on the main looper,
        // whatever thread the signature callback used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mVideoPublish == null) {
                    mVideoPublish = new TXUGCPublish(getApplicationContext(), SPUtil.getSharedStringData("userid", ""));
                }
                // The listener is set before publishVideo so that no progress or result callback
                // is lost.
                mVideoPublish.setListener(TCVideoPublisherActivity.this);
                TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                param.signature = mCosSignature;
                param.videoPath = mVideoPath;
                param.coverPath = mCoverPath;
                mVideoPublish.publishVideo(param);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                if (mNetchangeReceiver == null) {
                    mNetchangeReceiver = new NetchangeReceiver();
                }
                // Registered on the application context, so it is unregistered through the same
                // context in onDestroy.
                getApplicationContext().registerReceiver(mNetchangeReceiver, intentFilter);

            }
        });
    }

    /**
     * Reacts only to losing the network, replacing the progress text with the upload-failed
     * message; it does not stop the upload.
     */
    public class NetchangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!TCUtils.isNetworkAvailable(TCVideoPublisherActivity.this)) {
                    mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed));
                }
            }
        }
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // Multiplying before dividing keeps integer precision: 5,000,000 of 20,000,000 bytes gives
        // 500,000,000 / 20,000,000 = 25.
        int progress = (int) (uploadBytes * 100 / totalBytes);
        Log.d(TAG, "onPublishProgress:" + progress);
        mProgressBar.setProgress(progress);
        mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_is_uploading) + progress + "%");
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        Log.d(TAG, "onPublishComplete:" + result.retCode);
        // A retCode of 0 means success; any other value is treated as a failure, with the reason
        // in descMsg.
        if (result.retCode == 0) {
            mBtnBack.setVisibility(View.GONE);
            mLayoutResult.setVisibility(View.VISIBLE);
            mLoadingDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posts the Integer 1 to any EventBus subscriber, then clears the task and
                    // opens the main screen.
                    EventBus.getDefault().post(1);
                    Intent intent = new Intent(TCVideoPublisherActivity.this, CHMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // Clearing the guard lets the next publish tap fetch a fresh signature and upload
            // again.
            mIsFetchCosSig = false;
            mLoadingDialog.dismiss();
            // Unknown-host and connect exceptions are shown as the localized network message; any
            // other reason is shown as the raw descMsg.
            if (result.descMsg.contains("java.net.UnknownHostException") || result.descMsg.contains("java.net.ConnectException")) {
                mTvProgress.setText(getResources().getString(R.string.tc_video_publisher_activity_network_connection_is_disconnected_video_upload_failed));

            } else {
                mTvProgress.setText(result.descMsg);
            }
            Log.e(TAG, result.descMsg);
        }

    }

    /**
     * Does nothing unless "nocache" was set. It deletes the video and the cover, then sends a
     * media-scan broadcast for the local path so the media store picks up the change.
     */
    private void deleteCache() {
        if (mDisableCache) {
            File file = new File(mVideoPath);
            if (file.exists()) {
                file.delete();
            }
            if (!TextUtils.isEmpty(mCoverPath)) {
                file = new File(mCoverPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            if (null != mLocalVideoPath) {
                Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(mLocalVideoPath));
                media.setData(contentUri);
                this.sendBroadcast(media);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if startPublish ran.
        if (mNetchangeReceiver != null) {
            getApplicationContext().unregisterReceiver(mNetchangeReceiver);
        }
        deleteCache();
    }


    /**
     * Has four outcomes. A blank title shows a toast. Matches exist but none is picked: the user
     * is asked whether to publish without one. A match is picked: the server's count of videos for
     * that match decides whether to upload. No matches and none picked: the upload starts at once.
     */
    public void pushvideo(View view) {
        if (pushtitle.getText().toString().trim().equals("")){
            DHLOG.TOAST("视频标题不能为空");
            return;
        }

        // "0" means no match picked; onCreate and OnListener both write "0" for that case.
        String postmatchid = SPUtil.getSharedStringData("postmatchid", "0");
        if (mVideoList.size() > 0&&(postmatchid.equals("0"))){
           showNormalDialog();
        }else if (!postmatchid.equals("0")){
            // a match is selected: check how many videos were already posted to it
            OkHttpUtils.post()
                    .url(Api.MATCH_VIDEO_NUM)
                    .addParams("matchid", postmatchid)
                    .addParams("userid", SPUtil.getSharedStringData("userid",""))
                    .addHeader("token", SPUtil.getSharedStringData("token"))
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e,int id) {

                        }
                        @Override
                        public void onResponse(String response,int id) {
                            // An error answer carries no count: its message is shown instead.
                            if (!IsSuccessJson.SuccessJson(response)) {
                                IsSuccessJson.NoSuccessJsonMsg(response);
                                return;
                            }
                            GenericDataModel<Integer> commonModel = new Gson().fromJson(response, new TypeToken<GenericDataModel<Integer>>() {}.getType());
                            int num=commonModel.getData();
                            // The limit is 3 per match: a count of 3 or more shows the notice and
                            // starts no upload, while a count of 2 uploads.
                            if (num>=3){
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(TCVideoPublisherActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage("每个大赛只能发布3个视频，如想继续发布，请删除原参加大赛视频");
                                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.show();
                            }else {
                                uploadVideo();
                            }

                        }


                    });


        }else {
            uploadVideo();
        }


    }

    private void uploadVideo() {
        // Stores the trimmed title in shared preferences under "posttitle" before the upload
        // starts.
        SPUtil.setSharedStringData("posttitle",pushtitle.getText().toString().trim());
        mProgressBar.setVisibility(View.VISIBLE);
        showProgressDialog("上传中...");
        publishVideo();
    }

    /**
     * "直接发布" uploads without a match; "返回勾选" only closes the dialog so a row can be picked first.
     */
    private void showNormalDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您已报名赛事，是否将此视频发布至赛事参赛？");
        builder.setPositiveButton("直接发布", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                uploadVideo();
            }
        });
        builder.setNegativeButton("返回勾选", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The adapter passes a row position as a string. "-1" clears the pick to "0"; any other value
     * is parsed as an index into mVideoList, and that row's match id is stored. Example: "2"
     * stores the match id of the third row.
     */
    @Override
    public void OnListener(String position) {
        if (!position.equals("-1")){
            String matchid = String.valueOf(mVideoList.get(Integer.parseInt(position)).getMatchid());
            DHLOG.E(matchid);
            SPUtil.setSharedStringData("postmatchid",position.equals("-1")?"0":matchid);
        }else {
            SPUtil.setSharedStringData("postmatchid","0");
        }

        // Redraws the rows after the stored pick changes.
        adapter.notifyDataSetChanged();

    }
    //获取签名并上传视频
    private void sign() {
        // Uses the first entry of the response's data list for the signature and its time value,
        // and then starts the upload. A failed response or an error clears the guard and closes
        // the loading dialog, so the user can tap publish again.
        HttpClien.GetCosSign( new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (IsSuccessJson.SuccessJson(response)) {
                    GetCosSignModel getCosSignModel = MyJson.GsonJson(response, GetCosSignModel.class);
                    GetCosSignModel.DataBean signData = getCosSignModel.getData().get(0);
                    mCosSignature = signData.getSign();
                    keyTime = signData.getTxTime();

                    startPublish();
                }else {
                    // The guard is cleared on this failure path, so a later tap can request a new
                    // signature.
                    mIsFetchCosSig = false;
                    mLoadingDialog.dismiss();
                    IsSuccessJson.NoSuccessJsonMsg(response);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DHLOG.E(ex.toString());
                mIsFetchCosSig = false;
                mLoadingDialog.dismiss();
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
