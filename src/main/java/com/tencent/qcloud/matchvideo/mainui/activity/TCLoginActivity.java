/*
 * Login screen with two routes to the same signed-in state. For phone and password, the login
 * button shows the loading state, then attemptNormalLogin validates the input and checks the
 * network before login calls HttpClien.UserLogin. The WEIXIN button instead runs authorization
 * through UMShareAPI.getPlatformInfo, whose onComplete passes the profile to wechat_login and
 * HttpClien.PostWXMsg. On success, both routes store the reply and user fields through SPUtil and
 * TCUserMgr.saveLogin, set islogin, open CHMainActivity and finish this screen.
 * showOnLoading(true) disables input while a request runs, and every failure or finished path must
 * call showOnLoading(false) to restore it.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.LoadingDialog;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.login.TCUserMgr;
import com.tencent.qcloud.matchvideo.mainui.CHMainActivity;
import com.tencent.qcloud.matchvideo.model.LoginMoldel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;
import com.tencent.qcloud.matchvideo.utils.UIHelper;
import com.tencent.rtmp.TXLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 用户登录界面
 */
public class TCLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag, used in the authorization start callback.
     */
    private static final String TAG = TCLoginActivity.class.getSimpleName();

    private EditText login_phone, login_mima;
    private TextView forget_password, login_login, registerphone, xieyi;
    private ImageView wechat;
    /**
     * Created lazily by either showProgressDialog overload and reused for later calls.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        wechat = (ImageView) findViewById(R.id.wechat_login);
        registerphone = (TextView) findViewById(R.id.registerphone);
        xieyi = (TextView) findViewById(R.id.xieyi);
        // The agreement text is built from the app_name string resource, so it follows the app's
        // name.
        xieyi.setText("登录即代表你同意<" + getString(R.string.app_name) + "用户协议>");

        xieyi.setOnClickListener(this);
        registerphone.setOnClickListener(this);
        login_phone = (EditText) findViewById(R.id.login_phone);
        // Fields are prefilled from SPUtil. Because login stores an empty password, the password
        // field starts empty after a login through this screen.
        login_phone.setText(SPUtil.getSharedStringData("username", ""));
        login_mima = (EditText) findViewById(R.id.login_yazheng);
        login_mima.setText(SPUtil.getSharedStringData("password", ""));
        forget_password = (TextView) findViewById(R.id.forget_password);
        //登录，忘记密码，注册按钮只有登录按钮需要设置为点击登录后无法点击的样式，注册和忘记密码按钮可作为跳转文字按钮来处理
        forget_password.setOnClickListener(this);
        login_login = (TextView) findViewById(R.id.login_login);
        login_login.setOnClickListener(this);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before authorization. The error, cancel and not-installed paths
                // restore it, and so does wechat_login's onFinished.
                showOnLoadingInUIThread(true);
                authorization(SHARE_MEDIA.WEIXIN);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.forget_password://忘记密码
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
                break;
            case R.id.login_login://登录
                showOnLoading(true);//设置为登录中的界面显示状态
                //检查用户名和密码输入格式并尝试进行登录
                attemptNormalLogin(login_phone.getText().toString(), login_mima.getText().toString());
                break;
            case R.id.registerphone:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), TCRegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.xieyi:
                // Opens the user agreement page in the app's web view with the title 用户协议.
                UIHelper.showWebView(TCLoginActivity.this, "http://app.example/wap/post/user_xieyi.html", "用户协议");
                break;
            default:
            break;
        }
    }

    /**
     * 设置为登录中等待加载的显示状态
     *
     * @param isOnLoading true表示等待登录中.显示"登录中"等信息
     */
    private void showOnLoading(boolean isOnLoading) {
        if (isOnLoading) {
            showProgressDialog("登录中");
            // Hiding the login button prevents a second submission while a request is pending.
            login_login.setVisibility(View.GONE);
            login_phone.setEnabled(false);
            login_mima.setEnabled(false);
            registerphone.setClickable(false);
        } else {
            // discussProgressDialog dismisses only a dialog that is showing, so repeated
            // showOnLoading(false) calls do nothing extra.
            discussProgressDialog();
            login_login.setVisibility(View.VISIBLE);
            login_phone.setEnabled(true);
            login_mima.setEnabled(true);
            registerphone.setClickable(true);
        }
    }

    /**
     * Same as the String overload but always uses the default loading message.
     */
    public void showProgressDialog(){
        if (null == mLoadingDialog){
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("加载中...");
        mLoadingDialog.show();
    }


    public void showProgressDialog(String msg){
        if (null == mLoadingDialog){
            mLoadingDialog = new LoadingDialog(this);
        }
        // An empty msg falls back to the default loading message.
        if (StringUtils.isEmpty(msg)) {
            mLoadingDialog.setMessage("加载中...");
        } else {
            mLoadingDialog.setMessage(msg);
        }
        mLoadingDialog.show();
    }


    public void discussProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from network or authorization
     * callbacks.
     */
    private void showToast(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DHLOG.TOAST(msg);
            }
        });
    }
    /**
     * 在UI线程里面触发登录中的显示状态
     *
     * @param isOnLoading true表示等待登录中. false表示未登录状态
     */
    private void showOnLoadingInUIThread(final boolean isOnLoading) {
        // Routes the state change through the UI thread because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOnLoading(isOnLoading);
            }
        });
    }
    /**
     * 登录过程中的错误加个你用户名错误提示
     *
     * @param error
     */
    private void showLoginError(String error) {
        // Shows the error on the phone field and returns the form to its editable state.
        login_phone.setError(error);
        //错误，还原登录按钮.为下次登录做准备
        showOnLoading(false);
    }

    /**
     * 密码的错误提示
     *
     * @param error
     */
    private void showPasswordError(String error) {
        // Shows the error on the password field and restores the form.
        login_mima.setError(error);
        //错误，还原登录按钮
        showOnLoading(false);
    }

    /**
     * 登录成功后跳转之主页面
     */
    public void jumpToHometivity() {
            // finish removes the login screen, so pressing back on the main screen does not return
            // here.
            Intent nextIntent = new Intent(this, CHMainActivity.class);
            startActivity(nextIntent);
            finish();
    }

    /**
     * Shared by the login button path and checkLogin. On success, data element 0 must carry
     * userinfo, because its id, token, nickname and avatar are all read from it.
     */
    private void login(final String username, final String password) {
        HttpClien.UserLogin(username, password, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                if (IsSuccessJson.SuccessJson(json)) {
                    LoginMoldel model = MyJson.GsonJson(json, LoginMoldel.class);
                    LoginMoldel.DataBean.UserinfoBean userinfoBean = model.getData().get(0).getUserinfo();
                    //存储
                    SPUtil.setSharedStringData("userinfojson", json);
                    SPUtil.setSharedStringData("userid", userinfoBean.getId());
                    SPUtil.setSharedStringData("token", userinfoBean.getToken());
                    // TCUserMgr receives the same id and token that are written to SPUtil.
                    TCUserMgr.getInstance().saveLogin(userinfoBean.getId(), userinfoBean.getToken());
                    SPUtil.setSharedStringData("nickname", userinfoBean.getNickname());
                    SPUtil.setSharedStringData("headpic", userinfoBean.getAvatar());
                    SPUtil.setSharedStringData("username", username);
                    // 不保存明文密码，并清除以前版本保存的密码
                    SPUtil.setSharedStringData("password", "");
                    // islogin is set only after every field above is stored.
                    SPUtil.setSharedBooleanData("islogin", true);
                    showToast("登录成功");
                    //跳转到首页
                    jumpToHometivity();
                }
                else {
                    // Restores the form before the failure message is handled.
                    showOnLoading(false);
                    IsSuccessJson.NoSuccessJsonMsg(json);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The form is restored on a network error; onFinished then does the same again.
                showOnLoading(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, including success, when the screen is already
                // finishing.
                showOnLoading(false);
            }
        });
    }

    //检查是否已经有登录过的用户信息
    private void checkLogin() {
        //检查网络是否可用
        boolean isNetworkAvailable = TCUtils.isNetworkAvailable(this);
        //是否缓存有用户名
        boolean isUserLong = !SPUtil.getSharedStringData("username", "").equals("");
        //是否缓存有用户密码
        boolean isUserPass = !SPUtil.getSharedStringData("password", "").equals("");
        // Auto-login needs network plus a non-empty stored username and password. Since login
        // writes an empty password, this branch is skipped after any login made through this
        // screen.
        if (isNetworkAvailable && isUserLong && isUserPass ) {
                //自动登录过程中
                showOnLoadingInUIThread(true);
                //尝试进行登录验证
                String id = SPUtil.getSharedStringData("username", "");
                String sig = SPUtil.getSharedStringData("password", "");
                login(id, sig);
        }
    }

    /**
     * The caller has already shown the loading state. The phone is checked first, and a bad phone
     * skips the password check, so only one error is shown. Every exit that does not reach login
     * restores the form.
     */
    public void attemptNormalLogin(String phone, String password) {
        boolean passFlag = true;
        //验证用户名是否符合条件
        if (passFlag && !TCUtils.isPhoneNumValid(phone)) {
            passFlag = false;
            showLoginError("用户名不符合规范");
        }
        //验证密码是否符合条件
        if (passFlag && !TCUtils.isPasswordValid(password)) {
            passFlag = false;
            showPasswordError("密码长度应为6-16位");
        }
        //如果账号密码都符合条件则尝试进行进行登录操作
        if (passFlag) {
            //检查网络是否可用
            if (!TCUtils.isNetworkAvailable(this)) {
                // With no network, the form is restored and no request is made.
                showToast("当前无网络连接");
                showOnLoading(false);
                return;
            }
            //尝试进行登录验证
            login(phone, password);
        }
    }


    private void authorization(SHARE_MEDIA platform) {
        // Checks that the client package is installed before authorizing; if not, a toast is shown
        // and the form is restored.
        if (isWeixinAvilible(this)) {
            UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                    //授权开始的回调
                    Log.d(TAG, "onStart 授权开始");
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    TXLog.d("", "onComplete 授权完成");
                    // From the returned map, openid, name, iconurl, access_token and expires_in
                    // are passed on to wechat_login.
                    String uid = data.get("uid");
                    String openid = data.get("openid");
                    String unionid = data.get("unionid");
                    String access_token = data.get("access_token");
                    String refresh_token = data.get("refresh_token");
                    String expires_in = data.get("expires_in");
                    String name = data.get("name");
                    String gender = data.get("gender");
                    String iconurl = data.get("iconurl");
                    // validtime is the first ten characters of expires_in, so expires_in must be
                    // non-null and at least ten characters long.
                    wechat_login("wechat", openid, name, iconurl, access_token,
                            access_token, expires_in.substring(0, 10));
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    // Authorization failure and cancel both restore the form, since wechat_login
                    // is never reached.
                    DHLOG.TOAST("授权失败");
                    showOnLoading(false);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    DHLOG.TOAST("授权取消");
                    showOnLoading(false);
                }
            });
        } else {
            showToast("检查到您手机没有安装微信，请安装后使用该功能");
            showOnLoading(false);
        }
    }


    /**
     * 根据包名判断是否安装微信客户端
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact name match and returns false if the list is
        // null or has no match.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity result is forwarded so UMShareAPI can finish authorization and call the
        // UMAuthListener given in authorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * wechat登录
     *
     * @param type
     * @param openid
     * @param nickname
     * @param headpic
     * @param accesstoken
     * @param refreshtoken
     * @param validtime
     */
    private void wechat_login(String type, String openid, String nickname, String headpic, String accesstoken, String refreshtoken, String validtime) {
        // Stores the same SPUtil keys as login except username and password, so the phone field is
        // not prefilled from a third-party login.
        HttpClien.PostWXMsg(type, openid, nickname, headpic, accesstoken
                , refreshtoken, validtime, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        if (IsSuccessJson.SuccessJson(json)) {
                            LoginMoldel model = MyJson.GsonJson(json, LoginMoldel.class);
                            LoginMoldel.DataBean.UserinfoBean userinfoBean = model.getData().get(0).getUserinfo();
                            //存储
                            SPUtil.setSharedStringData("userinfojson", json);
                            SPUtil.setSharedStringData("userid", userinfoBean.getId());
                            SPUtil.setSharedStringData("token", userinfoBean.getToken());
                            TCUserMgr.getInstance().saveLogin(userinfoBean.getId(), userinfoBean.getToken());
                            SPUtil.setSharedStringData("nickname", userinfoBean.getNickname());
                            SPUtil.setSharedStringData("headpic", userinfoBean.getAvatar());
                            SPUtil.setSharedBooleanData("islogin", true);
                            showToast("登录成功");
                            //跳转到首页
                            jumpToHometivity();
                        }
                        else {
                            // A rejected reply does not restore the form here; onFinished does it.
                            IsSuccessJson.NoSuccessJsonMsg(json);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The error is only logged; onFinished restores the form.
                        DHLOG.E(ex.toString());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        showOnLoading(false);
                    }
                });
    }
}
