/*
 * Runs the launch screen: it drops a duplicate launcher start, goes fullscreen, and fetches a
 * splash image from the server into the image view. In parallel it queues a message that jumps to
 * the next screen after 2000 ms and runs a version check. The handler and the update callback
 * share one piece of state, the pending delayed message. An update dialog removes that message, so
 * a newer server version keeps the user on this screen. compareVersion decides newer or older,
 * using the installed versionName from getLocalVersion.
 */
package com.tencent.qcloud.matchvideo.mainui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.Api;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.TCLoginActivity;
import com.tencent.qcloud.matchvideo.model.SplshMsg;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.rtmp.TXLog;

import org.xutils.common.Callback;

import java.lang.ref.WeakReference;

/**
 * Splash screen. It shows a server-provided image, checks for an update, and after 2 seconds opens
 * the main or login screen depending on the stored login flag, unless a newer version's update
 * dialog holds it.
 */
public class TCSplashActivity extends Activity {

    private static final String TAG = TCSplashActivity.class.getSimpleName();

    /**
     * Tag put in arg1 of the delayed jump message; MyHandler does not read it, so any message it
     * receives triggers the jump.
     */
    private static final int START_LOGIN = 2873;
    /**
     * Created with the activity so the delayed message can be posted in onCreate and removed later
     * by the update check.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private AlertDialog updateDialog;
    private ImageView iv_splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //防止多个Activity重复打开
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            // Without this return, the layout, network request and timer below would still run on
            // an activity that is already finishing.
            return;// finish()是结束整个Activity，而不是try,catch 里的代码，写了finish();后面还是会走完所有代码
        }
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        // Fills the splash image asynchronously and independently of the 2-second timer; failure,
        // cancel and error are ignored, so the layout's own image stays.
        HttpClien.GetSplashMsg(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a response judged successful is parsed; its data field is handed to Glide
                // as the image source.
                if (IsSuccessJson.SuccessJson(result)) {
                    SplshMsg me = MyJson.GsonJson(result, SplshMsg.class);
                    String data = me.getData();
                    Glide.with(TCSplashActivity.this).load(data).into(iv_splash);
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
        // Message.obtain reuses a pooled message; after 2000 ms MyHandler calls
        // jumpToLoginActivity unless removeCallbacksAndMessages cancels it first.
        Message msg = Message.obtain();
        msg.arg1 = START_LOGIN;
        mHandler.sendMessageDelayed(msg, 2000);

        // Started after the timer is queued, so the update check can still cancel the pending jump
        // when its answer arrives within 2 seconds.
        updateAPP();
    }
    //获取版本号

    public static String getLocalVersion(Context ctx) {
        // Stays the empty string when the package lookup fails, and the empty string is then
        // returned.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            TXLog.d("TAG", "本软件的版本号。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    private void updateAPP() {

        // Requests Api.UPDATEAPP through the version checker library; the listener below receives
        // the raw response body.
        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(Api.UPDATEAPP)
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override

                    public UIData onRequestVersionSuccess(String result) {
                        Log.e("版本更新", "onRequestVersionSuccess: " + result);

                        // Expects a JSON object with a data object holding appversion (the server
                        // version string) and appversionurl (the page opened to download it).
                        JsonObject  jsonObject = (JsonObject)new JsonParser().parse(result);
                        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                        String Versions = dataObject.get("appversion").getAsString();
                        String updateversionurl = dataObject.get("appversionurl").getAsString();


                        int compareResult = compareVersion(Versions, getLocalVersion(TCSplashActivity.this));
                        // The dialog appears only when the server version is newer (result 1) and
                        // contains a dot, and the splash is not yet destroyed. Every path returns
                        // null, so the dialog built here is the only prompt. While it shows, the
                        // 2-second jump is cancelled, so the update holds the splash.
                        if (compareResult == 1) {
                            if (Versions.contains(".") && !isDestroyed()) {
                                // With a null token this removes every pending message, which here
                                // is only the delayed jump, so the splash stays on screen under
                                // the dialog.
                                mHandler.removeCallbacksAndMessages(null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(TCSplashActivity.this);
                                builder.setCancelable(false);//不能取消弹窗
                                builder.setIcon(R.mipmap.launcher);
                                builder.setTitle("提示");
                                builder.setMessage("版本已更新，请下载安装新版本");
                                builder.setPositiveButton("确定", null);
                                updateDialog = builder.create();
                                updateDialog.setCancelable(false); //不能取消弹窗
                                updateDialog.show();
                                // The listener is attached after show() because getButton returns
                                // null before the dialog is shown. It replaces the default
                                // handler, so a tap opens the URL in a viewer without closing the
                                // dialog, and the non-cancelable dialog stays up.
                                updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri uri = Uri.parse(updateversionurl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                            }else {
                                return null;
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        TXLog.i("update", "更新失败");
                    }
                })
                .executeMission(TCSplashActivity.this);

    }

    /**
     * 比较两个以“.”分隔的字符串是否相同
     *
     * @param version1 - 最新版本号
     * @param version2 - 本地版本号
     * @return 1：最新版本号大于本地版本号--需要升级；0：版本号相同--不用升级；-1：最新版本号小于本地版本号
     */
    public static int compareVersion(String version1, String version2) {
        // Identical strings return 0 at once, without being split or parsed.
        if (version1.equals(version2)) {
            return 0;
        }
        // The dot is escaped because split takes a regular expression.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        Log.d("HomePageActivity", "version1Array==" + version1Array.length);
        Log.d("HomePageActivity", "version2Array==" + version2Array.length);
        // Compares only the positions both versions have; any extra trailing parts are checked
        // after the loop.
        int minVerTag = Math.min(version1Array.length, version2Array.length);
        int verDiff = 0;
        int verTag = 0;
        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0]);
        // Stops at the first unequal part. For "1.3" against "1.2.5", index 1 gives 3 - 2 = 1, so
        // the method returns 1.
        for (verTag = 0; verTag < minVerTag; verTag++) {
            verDiff = Integer.parseInt(version1Array[verTag]) - Integer.parseInt(version2Array[verTag]);

            if (verDiff != 0) {
                break;
            }
        }
        // All shared parts were equal and verTag equals the shorter length. A non-zero extra part
        // makes that side newer: "1.2" against "1.2.1" gives -1, while "1.2.0" against "1.2" gives
        // 0.
        if (verDiff == 0) {
            for (int i = verTag; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = verTag; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return (verDiff > 0) ? 1 : -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据登录状态跳转到主界面或登录界面
     */
    private void jumpToLoginActivity() {
        // Reads the stored islogin flag, false if unset. CLEAR_TOP together with finish() keeps
        // the splash out of the back stack on either path.
        if (SPUtil.getSharedBooleanData("islogin", false)) {
            Intent intent = new Intent(this, CHMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, TCLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Static, with only a weak reference to the activity, so the delayed message does not keep the
     * activity alive. If the activity has already been collected, the message does nothing.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TCSplashActivity> mActivity;

        public MyHandler(TCSplashActivity activity) {
            mActivity = new WeakReference<TCSplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TCSplashActivity activity = mActivity.get();
            if (activity != null) {
                activity.jumpToLoginActivity();
            }
        }
    }

    /**
     * Left empty so the back key does nothing; the user cannot leave the splash or dismiss the
     * update dialog with it.
     */
    @Override
    public void onBackPressed() {
        // 拦截返回键
    }
}
