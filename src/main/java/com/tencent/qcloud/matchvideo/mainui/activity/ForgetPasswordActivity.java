/*
 * Runs a password-reset form in which the user first requests an SMS code for a phone number, then
 * submits the phone, the code and a new password. Clicks arrive in onClick, which either sends the
 * code through sendCode, or locks the form with showOnLoading and hands the trimmed fields to
 * resetPassword. resetPassword checks each field and the network in turn and reports the first
 * failure on the matching input. Otherwise it calls HttpClien.DoResetpwd, and the screen closes
 * when the response is judged successful. Only the reset flow locks the form; sending a code
 * leaves the inputs editable and, once the server accepts the request, starts a countdown on the
 * send label.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.LoadingDialog;
import com.tencent.qcloud.matchvideo.common.utils.SimpleUtils;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import org.xutils.common.Callback;

import java.lang.ref.WeakReference;

/**
 * 忘记密码页面
 */

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Phone, SMS code and new password inputs; all three are disabled together while a reset
     * request is in flight.
     */
    private EditText register_phone, register_yazheng, register_password;
    /**
     * Tappable label that requests the SMS code; after a successful send it is handed to
     * SimpleUtils.startTimer as the countdown target.
     */
    private TextView fasongyazhengma;
    private Button register_regiser;
    private ImageView back;
    /**
     * Created on first use by either showProgressDialog overload and reused afterwards.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initview();
    }

    private void initview() {
        fasongyazhengma = (TextView) findViewById(R.id.fasongyazhengma);
        register_regiser = (Button) findViewById(R.id.register_regiser);
        register_phone = (EditText) findViewById(R.id.register_phone);
        register_yazheng = (EditText) findViewById(R.id.register_yazheng);
        register_password = (EditText) findViewById(R.id.register_password);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        fasongyazhengma.setOnClickListener(this);
        register_regiser.setOnClickListener(this);
    }

    /**
     * Wraps DHLOG.TOAST in runOnUiThread so it can be called from network callbacks or other
     * non-UI threads.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DHLOG.TOAST(msg);
            }
        });
    }

    public void showProgressDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("加载中...");
        mLoadingDialog.show();
    }

    /**
     * Same as the no-argument overload but with custom text; an empty msg falls back to the
     * default loading text.
     */
    public void showProgressDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (StringUtils.isEmpty(msg)) {
            mLoadingDialog.setMessage("加载中...");
        } else {
            mLoadingDialog.setMessage(msg);
        }
        mLoadingDialog.show();
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it repeatedly or before any
     * dialog was created does nothing.
     */
    public void discussProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /**
     * Toggles the busy state: true shows the dialog, hides the submit button and disables the
     * three inputs, and false undoes all of it. INVISIBLE rather than GONE keeps the button's
     * space, so the layout does not shift.
     */
    private void showOnLoading(boolean isTrue) {
        if (isTrue == true) {
            showProgressDialog("正在加载...");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
            case R.id.fasongyazhengma: {
                sendCode(register_phone.getText().toString().trim());
            }
            break;
            case R.id.register_regiser: {
                // The form is locked before validation runs, so every early return in resetPassword
                // must unlock it again; the three error helpers and the no-network branch do this.
                showOnLoading(true);
                resetPassword(register_phone.getText().toString().trim(), register_yazheng.getText().toString().trim(), register_password.getText().toString().trim());
            }
            break;
        }
    }

    /**
     * Checks phone format, a non-empty code, the password rule and then the network, stopping at
     * the first failure. Example: a valid phone with an empty code puts an error on the code field
     * and returns before the password is examined.
     */
    private void resetPassword(String number, String code, String password) {
        if (!TCUtils.isPhoneNumValid(number)) {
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
        // The network check comes last so input mistakes are still flagged on their fields while
        // offline.
        if (!TCUtils.isNetworkAvailable(this)) {
            showToast("当前无网络连接");
            showOnLoading(false);
            return;
        }
        HttpClien.DoResetpwd(number, code, password, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // On a successful result the response is passed to NoSuccessJsonMsg and the screen
                // closes; otherwise the form is unlocked first and the response goes to the same
                // helper.
                if (IsSuccessJson.SuccessJson(result)) {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                    finish();
                } else {
                    showOnLoading(false);
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showOnLoading(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancellation, so this unlock also
            // covers the empty onCancelled.
            @Override
            public void onFinished() {
                showOnLoading(false);
            }
        });
    }

    /**
     * Validates the phone before checking the network; the form is not locked here, so the user
     * can keep editing while the request runs.
     */
    private void sendCode(String phone) {
        if (TCUtils.isPhoneNumValid(phone)) {
            if (!TCUtils.isNetworkAvailable(this)) {
                showToast("当前无网络连接");
            } else {
                HttpClien.GetSMS(phone, "resetpwd", new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (IsSuccessJson.SuccessJson(result)) {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                            // The weak reference lets the label be collected if the activity goes
                            // away before the countdown ends; the label's resting text is passed
                            // along with it.
                            SimpleUtils.startTimer(new WeakReference<TextView>(fasongyazhengma), "发送验证码", 60, 1);
                        } else {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures are only logged; no toast is shown.
                        DHLOG.E(ex.toString());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            showToast("手机号不符合规范");
        }
    }

    /**
     * The three error helpers put the message on the offending field via setError and unlock the
     * form so the user can correct it and resubmit.
     */
    private void showRegistError(String e) {
        register_phone.setError(e);
        showOnLoading(false);
    }

    private void showPasswordVerifyError(String e) {
        register_password.setError(e);
        showOnLoading(false);
    }

    private void showcodeerro(String e) {
        register_yazheng.setError(e);
        showOnLoading(false);
    }
}
