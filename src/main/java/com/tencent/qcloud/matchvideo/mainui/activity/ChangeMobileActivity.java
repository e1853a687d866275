/*
 * Lets the user change the account's phone number. The send-code button validates the number and
 * requests an SMS code, then starts a countdown on that button. Submit first puts the form in a
 * loading state. It then checks number, code and password in that order and calls
 * HttpClien.ChangeMobile. showOnLoading is the one switch for that state: it shows or hides the
 * dialog and locks or unlocks the inputs. Every failure path, whether validation, no network or
 * server error, switches the loading state back off. Success shows the server message and closes
 * the screen.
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

public class ChangeMobileActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    private TextView fasongyazhengma;
    private EditText register_phone;
    private EditText register_yazheng;
    private Button register_regiser;
    private EditText register_password;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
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
     * Posts the toast through runOnUiThread so it works when called from a network callback
     * thread.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                DHLOG.TOAST(msg);
            }
        });
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog() {
        // A single LoadingDialog is created lazily and reused by both overloads.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("加载中...");
        mLoadingDialog.show();
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog(String string) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // An empty message falls back to the default loading text.
        if (StringUtils.isEmpty(string)) {
            mLoadingDialog.setMessage("加载中...");
        } else {
            mLoadingDialog.setMessage(string);
        }
        mLoadingDialog.show();
    }

    /**
     * 取消加载框
     */
    public void discussProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    private void showOnLoading(boolean loading) {
        if (loading) {
            showProgressDialog("正在加载...");
            // INVISIBLE keeps the button's layout space while stopping a second submit during the
            // request.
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
            case R.id.back:
                finish();
                break;
            case R.id.fasongyazhengma:
                // Sending a code does not enter the loading state; only submit does.
                String mob = register_phone.getText().toString().trim();
                sendCode(mob);
                break;
            case R.id.register_regiser:
                // Loading starts before validation. Each validation error helper below turns it
                // off again, so an invalid form leaves the inputs enabled.
                showOnLoading(true);
                String mobile = register_phone.getText().toString().trim();
                String yazheng = register_yazheng.getText().toString().trim();
                String password = register_password.getText().toString().trim();
                changeMobile(mobile, yazheng, password);
                break;
        }
    }

    private void changeMobile(String phone, String code, String password) {
        // check手机号、验证码和密码
        if (!TCUtils.isPhoneNumValid(phone)) {
            showRegistError("手机号不符合规范");
            return;
        }
        else if(TextUtils.isEmpty(code)){
            showcodeerro("验证码不能为空");
            return;
        }
        else if (!TCUtils.isPasswordValid(password)) {
            showPasswordVerifyError("密码长度应为6-16位");
            return;
        } else {
            //执行修改手机号
            if (TCUtils.isNetworkAvailable(this)) {
                HttpClien.ChangeMobile(phone, code, password, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // On success the server's message is still shown, then the screen closes.
                        // On failure the form is unlocked first and the message is then shown.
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
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Also resets the form after success, so the loading dialog is dismissed
                        // as the activity finishes.
                        showOnLoading(false);

                    }
                });
            } else {
                showOnLoading(false);
                showToast("当前无网络连接");
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode(String phone) {
        // The phone format is checked before the network; each failure shows a toast and sends no
        // request.
        if (TCUtils.isPhoneNumValid(phone)) {            //check手机号格式
            if (TCUtils.isNetworkAvailable(this)) {    //check网络
                // The request is tagged with the type "resetpwd".
                HttpClien.GetSMS(phone, "resetpwd", new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (IsSuccessJson.SuccessJson(result)) {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                            // The countdown holds the send button only through a weak reference,
                            // and it is given the label 发送验证码 along with the values 60 and 1.
                            SimpleUtils.startTimer(new WeakReference<TextView>(fasongyazhengma),"发送验证码",60,1);
                        } else {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed request is only logged; the user sees no message and the button
                        // stays usable.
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
     * 在手机号输入框显示错误信息
     */
    private void showRegistError(String error) {
        // Each error helper sets the error on its input and then ends the loading state that
        // submit began.
        register_phone.setError(error);
        showOnLoading(false);
    }


    /**
     * 在密码输入框显示错误信息
     */
    private void showPasswordVerifyError(String error) {
        register_password.setError(error);
        showOnLoading(false);
    }

    /**
     * 在验证码输入框显示错误信息
     */
    private void showcodeerro(String error) {
        register_yazheng.setError(error);
        showOnLoading(false);
    }
}
