/*
 * Runs the sign-up screen, where the user enters a phone number, an SMS code and a password, ticks
 * the agreement box and taps register. onClick first puts the screen into its loading state with
 * showOnLoading(true). RegiserUser then validates the inputs locally and, if all pass and a
 * network is available, sends the request through HttpClien.DoRegist. Validation failures and the
 * error, failure and finish callbacks call showOnLoading(false) to hide the shared LoadingDialog
 * and unlock the inputs, and a success status also closes the activity. The send-code link
 * validates only the phone, requests an SMS and, on a success status, hands itself to a countdown
 * helper.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.LoadingDialog;
import com.tencent.qcloud.matchvideo.common.utils.SimpleUtils;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.UIHelper;

import java.lang.ref.WeakReference;

import org.xutils.common.Callback;

public class TCRegisterActivity extends Activity implements View.OnClickListener {
    public static final String TAG = TCRegisterActivity.class.getSimpleName();

    /**
     * Created by the first showProgressDialog call and reused afterwards, so each screen instance
     * has at most one dialog.
     */
    private LoadingDialog mLoadingDialog;
    private TextView      loginbyphone;
    private TextView      fasongyazhengma;
    private TextView      webxieyi;
    private Button        register_regiser;
    private EditText      register_phone;
    private EditText      register_yazheng;
    private EditText      register_password;
    private CheckBox      ischeck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initview();
    }

    /**
     * Looks up each view from activity_register and routes the four tappable ones to onClick; the
     * EditTexts and the CheckBox are only read when register or send-code is tapped.
     */
    private void initview() {
        loginbyphone = (TextView) findViewById(R.id.loginphone);
        fasongyazhengma = (TextView) findViewById(R.id.fasongyazhengma);
        webxieyi = (TextView) findViewById(R.id.webxieyi);
        register_regiser = (Button) findViewById(R.id.register_regiser);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_yazheng = (EditText) findViewById(R.id.register_yazheng);
        register_password = (EditText) findViewById(R.id.register_password);
        ischeck = (CheckBox) findViewById(R.id.ischeck);

        loginbyphone.setOnClickListener(this);
        fasongyazhengma.setOnClickListener(this);
        register_regiser.setOnClickListener(this);
        webxieyi.setOnClickListener(this);
    }

    /**
     * Goes through runOnUiThread, which runs at once when already on the main thread, so the
     * network callbacks and click handlers can both call it.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DHLOG.TOAST(msg);
            }
        });
    }

    /**
     * 显示加载动画
     */
    public void showProgressDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("加载中...");
        mLoadingDialog.show();
    }

    /**
     * 显示加载动画
     *
     * @param msg
     */
    public void showProgressDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // An empty message falls back to the default loading text, so an empty argument looks the
        // same as the no-argument overload.
        if (StringUtils.isEmpty(msg)) {
            mLoadingDialog.setMessage("加载中...");
        } else {
            mLoadingDialog.setMessage(msg);
        }
        mLoadingDialog.show();
    }

    /**
     * 隐藏加载动画
     */
    public void discussProgressDialog() {
        // Does nothing if no dialog was ever created or it is already hidden; the register flow
        // relies on this because a failed request resets the UI twice, once in onSuccess and again
        // in onFinished.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 加载时候显示动画
     */
    private void showOnLoading(boolean show) {
        // true shows the dialog, hides the register button so it cannot be tapped again, and locks
        // the three inputs; false undoes each of these.
        if (show) {
            showProgressDialog("正在注册");
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // while a request runs.
            register_regiser.setVisibility(View.INVISIBLE);
            register_password.setEnabled(false);
            register_phone.setEnabled(false);
            register_yazheng.setEnabled(false);
        } else {
            discussProgressDialog();
            register_regiser.setVisibility(View.VISIBLE);
            register_password.setEnabled(true);
            register_phone.setEnabled(true);
            register_yazheng.setEnabled(true);
        }
    }

    /**
     * 监听点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginphone:
                finish();
                break;
            case R.id.register_regiser:
                // The loading state is entered before any validation, so each validation failure
                // inside RegiserUser must switch it back off.
                showOnLoading(true);
                // All three text values are trimmed, so leading or trailing spaces do not count
                // toward the phone, code or password checks.
                RegiserUser(register_phone.getText().toString().trim(),
                        register_yazheng.getText().toString().trim(),
                        register_password.getText().toString().trim(),
                        ischeck.isChecked());

                break;
            case R.id.webxieyi:
                UIHelper.showWebView(this, "http://admin.host.example/wap/post/detail", "注册协议");
                break;
            case R.id.fasongyazhengma:
                // Only the phone field is read; the code and password fields play no part in
                // requesting an SMS.
                sendCode(register_phone.getText().toString().trim());
                break;

        }
    }

    /**
     * 注册用户
     *
     * @param phone
     * @param code
     * @param password
     */
    private void RegiserUser(String phone, String code, String password, boolean ischeck) {
        // Checks run in a fixed order of phone, code, password, agreement box and network, and
        // stop at the first failure; for example a valid phone with an empty code shows the code
        // error and never checks the password.
        if (!TCUtils.isPhoneNumValid(phone)) {
            showRegistError("手机号不符合规范");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showcodeerro("验证码不能为空");
            return;
        }
        if (!TCUtils.isPasswordValid(password)) {
            showPasswordVerifyError("密码长度应为6-16位");
            return;
        }
        // The agreement and network cases have no single field to mark, so they reset the UI
        // themselves and use a toast instead of setError.
        if (!ischeck) {
            showOnLoading(false);
            showToast("请阅读注册协议并同意");
            return;
        }
        if (!TCUtils.isNetworkAvailable(TCRegisterActivity.this)) {
            showOnLoading(false);
            showToast("当前无网络连接");
            return;
        } else {
            //接口
            HttpClien.DoRegist(phone, password, code, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The same IsSuccessJson message helper runs on both branches; a success
                    // status then closes this screen with finish().
                    if (IsSuccessJson.SuccessJson(result)) {
                        IsSuccessJson.NoSuccessJsonMsg(result);
                        finish();
                    } else {
                        showOnLoading(false);
                        //注册失败
                        IsSuccessJson.NoSuccessJsonMsg(result);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //注册失败
                    showOnLoading(false);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // Resets the UI once the request has ended, on top of the resets in the failure
                // branches; repeating it has no further effect because discussProgressDialog
                // checks isShowing.
                @Override
                public void onFinished() {
                    //完成
                    showOnLoading(false);
                }
            });

        }
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendCode(String phone) {

        // Unlike registration, this path never shows the loading dialog or locks inputs; an
        // invalid phone and a missing network each just show a toast.
        if (TCUtils.isPhoneNumValid(phone)) {
            if (TCUtils.isNetworkAvailable(TCRegisterActivity.this)) {
                //Http接口
                HttpClien.GetSMS(phone, "register", new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        if (IsSuccessJson.SuccessJson(result)) {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                            // The send-code view is passed inside a WeakReference, so holding it
                            // does not keep the view, and the activity it references, from being
                            // garbage-collected after the screen closes.
                            SimpleUtils.startTimer(new WeakReference(fasongyazhengma), "发送验证码", 60, 1);
                        } else {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport failures are only logged; the user sees no toast and no
                        // countdown starts, so the link can be tapped again.
                        DHLOG.E(ex.toString());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } else {
                showToast("当前无网络连接");
            }
        } else {
            showToast("手机号不符合规范");
        }
    }

    /**
     * 显示注册错误信息
     *
     * @param msg
     */
    private void showRegistError(String msg) {
        // Each of these three helpers marks one field and then leaves the loading state, because
        // onClick entered it before validation ran.
        register_phone.setError(msg);
        showOnLoading(false);
    }

    /**
     * 显示注册密码错误
     *
     * @param msg
     */
    private void showPasswordVerifyError(String msg) {
        register_password.setError(msg);
        showOnLoading(false);
    }

    /**
     * 显示验证码错误
     *
     * @param msg
     */
    private void showcodeerro(String msg) {
        register_yazheng.setError(msg);
        showOnLoading(false);
    }
}
