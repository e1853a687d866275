/*
 * Collects a sign-up form for one match and submits it. onCreate reads matchid (-1 if absent),
 * hides the keyboard and builds the form. initview then starts two independent requests: one fills
 * the match header, including the name that submission needs, and the other prefills the last
 * field with a rec_id when it is not zero. The address field is set only by the city picker.
 * submitmsg checks the fields in a fixed order and shows the first problem as a toast; otherwise
 * it posts the form under a loading dialog that closes when the call ends, and it leaves the
 * screen on success.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.tencent.cos.xml.utils.StringUtils;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.LoadingDialog;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.MatchMsgHeader;
import com.tencent.qcloud.matchvideo.model.PusherMsgModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class SingUpMatchActivity extends AppCompatActivity {
    private TextView matchmsg_publicpersonnum, matchmsg_publicdate;
    private TextView matchmsg_publicintergral, matchmsg_publicday;
    /**
     * -1 when the intent has no matchid. It is sent unchanged to both the header request and the
     * enrolment.
     */
    private int matchid;
    private EditText match_username, match_userphone, match_usertext, match_userwx, match_useradressother, match_userphoneother;
    private TextView match_useradress;
    private ImageView matchmsg_publicimg;
    /**
     * Created with the activity. It is bound to the activity in onCreate and configured in
     * initview before any tap can open it.
     */
    CityPickerView mPicker=new CityPickerView();

    private LoadingDialog mLoadingDialog;
    private TextView match_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_sing_up_match);
        mPicker.init(this);
        matchid = getIntent().getIntExtra("matchid", -1);
        initview();

    }
    /**
     * Reuses one lazily created dialog. An empty message is replaced by a default text.
     */
    public void showProgressDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (StringUtils.isEmpty(message)) {
            mLoadingDialog.setMessage("\u52a0\u8f7d\u4e2d...");
        } else {
            mLoadingDialog.setMessage(message);
        }
        mLoadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists yet or it is already hidden, so calling it twice has no
     * effect.
     */
    public void discussProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    private void initview() {

        matchmsg_publicimg = (ImageView) findViewById(R.id.matchmsg_publicimg);
        matchmsg_publicpersonnum = (TextView) findViewById(R.id.matchmsg_publicpersonnum);
        matchmsg_publicintergral = (TextView) findViewById(R.id.matchmsg_publicintergral);
        matchmsg_publicdate = (TextView) findViewById(R.id.matchmsg_publicdate);
        matchmsg_publicday = (TextView) findViewById(R.id.matchmsg_publicday);
        match_name = (TextView) findViewById(R.id.match_name);
        match_username = (EditText) findViewById(R.id.match_username);
        match_usertext = (EditText) findViewById(R.id.match_usertext);
        match_userphone = (EditText) findViewById(R.id.match_userphone);
        match_userwx = (EditText) findViewById(R.id.match_userwx);
        match_useradress = (TextView) findViewById(R.id.match_useradress);
        match_useradressother = (EditText) findViewById(R.id.match_useradressother);
        match_userphoneother = (EditText) findViewById(R.id.match_userphoneother);
        // A builder with nothing set yields the picker's default config.
        CityConfig cityConfig = new CityConfig.Builder().build();
        mPicker.setConfig(cityConfig);
        match_useradress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on each tap before the picker opens. The chosen names
                // are joined with no separator, so picks A, B and C show as ABC.
                mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
                    @Override
                    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                        match_useradress.setText(province.getName()+city.getName()+district.getName());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                mPicker.showCityPicker();
            }
        });
        GetDate();

    }

    /**
     * The two requests are independent: neither waits for the other, and their replies may arrive
     * in either order.
     */
    private void GetDate() {
        GetHeaderDate();
        GetRecIdDate();
    }

    private void GetRecIdDate() {
        // The stored userid is used twice: parsed to an int for the first argument and passed as
        // text for the second.
        HttpClien.GETPusheridMsg(Integer.valueOf(SPUtil.getSharedStringData("userid", "")), SPUtil.getSharedStringData("userid", ""),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (IsSuccessJson.SuccessJson(result)) {
                            Gson gson = new Gson();
                            PusherMsgModel pusherMsgModel = gson.fromJson(result, PusherMsgModel.class);
                            PusherMsgModel.DataBean data = pusherMsgModel.getData();
                            // A rec_id of 0 leaves the field empty for the user to fill. 57 would
                            // show as "57".
                            if (data.getRec_id()!=0) {
                                match_userphoneother.setText(data.getRec_id() + "");
                            }
                        } else {
                            IsSuccessJson.NoSuccessJsonMsg(result);
                        }
                    }

                    // Failures are ignored here. The field simply stays empty and can be typed by
                    // hand.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    private void GetHeaderDate() {

        // personid falls back to "0" when nothing is stored.
        HttpClien.GetMatchPublicMsg(matchid, SPUtil.getSharedStringData("personid", "0"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    // Only the first element of the reply's data list is used.
                    final MatchMsgHeader.DataBean property = MyJson.formatDataToList(result, MatchMsgHeader.class).getData().get(0);
                    // A null banner is replaced by an empty string before xUtils binds the image.
                    x.image().bind(matchmsg_publicimg, property.getMatch_banner() != null ? property.getMatch_banner() : "");
                    matchmsg_publicpersonnum.setText(property.getNums() + "");
                    matchmsg_publicintergral.setText(property.getTotalScore() + "");
                    matchmsg_publicday.setText(property.getRemainingTime() + "");
                    // Start and end times are joined around a fixed separator into one text.
                    matchmsg_publicdate.setText(property.getStrat_time() + "\u81f3" + property.getEnd_time());
                    // match_name is filled only here, and submitmsg refuses an empty name, so the
                    // form cannot be sent until this reply has succeeded.
                    match_name.setText(property.getName());
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void finishthis(View view) {
        finish();
    }

    /**
     * Public with a View parameter for a layout onClick binding. All fields are read trimmed
     * before validation.
     */
    public void submitmsg(View view) {

        String userphone = match_userphone.getText().toString().trim();
        String matchname = match_name.getText().toString().trim();
        String username = match_username.getText().toString().trim();
        String matchtext = match_usertext.getText().toString().trim();
        String address = match_useradress.getText().toString().trim();
        String userwx = match_userwx.getText().toString().trim();
        String userotheraddress = match_useradressother.getText().toString().trim();
        String userphoneother = match_userphoneother.getText().toString().trim();
        if (TextUtils.isEmpty(userphoneother)){
            userphoneother = "";
        }
        // Checks stop at the first failure, each with its own toast, in this order: match name,
        // match_username, match_usertext, phone (empty or rejected by TCUtils.isPhoneNumValid),
        // match_userwx, picked address, detailed address. match_userphoneother is optional.
        // Example: a form with a bad phone and an empty address reports only the phone.
        if (matchname.equals("")) {
            DHLOG.TOAST("\u8bf7\u91cd\u65b0\u83b7\u53d6\u8d5b\u4e8b\u540d\u79f0");
        } else if (username.equals("")) {
            DHLOG.TOAST("\u8bf7\u8f93\u6b63\u786e\u5165\u60a8\u7684\u59d3\u540d");
        } else if (matchtext.equals("")) {
            DHLOG.TOAST("\u8bf7\u8f93\u6b63\u786e\u5165\u53c2\u8d5b\u5ba3\u8a00");
        } else if (userphone.equals("") || !TCUtils.isPhoneNumValid(userphone) ) {
            DHLOG.TOAST("\u8bf7\u8f93\u6b63\u786e\u5165\u60a8\u7684\u624b\u673a\u53f7");
        }   else if (userwx.equals("")) {
            DHLOG.TOAST("\u8bf7\u8f93\u6b63\u786e\u5165\u60a8\u7684\u5fae\u4fe1\u53f7");
        }   else if (address.equals("")) {
            DHLOG.TOAST("\u8bf7\u6b63\u786e\u9009\u62e9\u5730\u5740");
        }   else if (userotheraddress.equals("")) {
            DHLOG.TOAST("\u8bf7\u6b63\u786e\u586b\u5199\u8be6\u7ec6\u5730\u5740");
        }else {
            // The dialog is shown before the request and closed in onFinished, which xUtils calls
            // on every outcome.
            showProgressDialog("\u63d0\u4ea4\u6570\u636e...");
            // The picked region and the detailed address are sent as one string with nothing
            // between them. A blank optional field is sent as an empty string.
            HttpClien.EnrollMatch(SPUtil.getSharedStringData("userid", ""), matchid, matchname, username, matchtext,
                    userphone, userwx, address+userotheraddress, userphoneother, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (IsSuccessJson.SuccessJson(result)) {
                                DHLOG.TOAST("\u63d0\u4ea4\u6210\u529f");
                                // Only success closes the screen. A rejected reply shows its
                                // message and keeps the form for another try.
                                finish();
                            } else {
                                IsSuccessJson.NoSuccessJsonMsg(result);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Network errors are only logged. The dialog still closes in
                            // onFinished, and the entered values stay in place.
                            DHLOG.E(ex.toString());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            discussProgressDialog();
                        }
                    });
        }
    }
}
