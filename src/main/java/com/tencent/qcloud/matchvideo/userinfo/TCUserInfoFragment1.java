/*
 * Collects a profile form with name, sex, age, city and several free-text fields, checks that
 * three fields are filled, and posts it to the profile-completion endpoint with identity "1" and a
 * stored token. initView reads the token and sends every clickable view to the single onClick
 * dispatcher. The sex buttons only set a field, the age and address views are filled by pickers,
 * and the submit button runs panduan, which calls renzheng only when its checks pass. renzheng
 * keeps a loading dialog in a field, and both response callbacks dismiss it before showing a
 * toast.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.addapp.pickers.picker.NumberPicker;

import com.android.volley.VolleyError;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseFragment;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.rtmp.TXLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TCUserInfoFragment1 extends BaseFragment {


    /**
     * Stays 0 until a sex button is clicked, which sets 1 or 2; panduan does not require a choice,
     * so an untouched form submits 0.
     */
    private int sex = 0;
    private RadioButton nan, nv;
    private EditText name, tidu, chuanjie, siyuan, zhiwu, content;
    private TextView age;
    private TextView address;
    private Button tijiao;
    /**
     * Read once in initView and sent as the "token" parameter; it is "c" when the preferences hold
     * no token.
     */
    private String token;
    /**
     * Assigned by each renzheng call and dismissed by whichever callback fires; a second submit
     * before a reply replaces the reference.
     */
    private Dialog dialog;


    /**
     * Attaches the bundle as the fragment arguments; this class never reads them.
     */
    public static Fragment getInstance(Bundle bundle) {
        TCUserInfoFragment1 fragment = new TCUserInfoFragment1();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int setLayout() {
        return R.layout.activity_ziliao_fashi;
    }

    @Override
    protected void initView() {

        // The log line below prints "***" for any non-empty token, so the token value itself is
        // not written to the log.
        SharedPreferences sp = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
        token = sp.getString("token", "c");
        TXLog.d("token---", "token---" + (TextUtils.isEmpty(token) ? "" : "***"));
        // Age sits in a TextView rather than an EditText, so it gets text only from
        // onNumberPicker.
        age = find(R.id.wv_options);
        nan = find(R.id.fashi_nan);
        nv = find(R.id.fashi_nv);
        name = find(R.id.fashi_name);
        tidu = find(R.id.fashi_tidu);
        chuanjie = find(R.id.fashi_chuanjie);
        siyuan = find(R.id.fashi_siyuan);
        zhiwu = find(R.id.fashi_zhiwu);
        content = find(R.id.fashi_content);
        address = find(R.id.fashi_address);
        tijiao = find(R.id.fashi_tijiao);
        // Passing this works because the fragment is the click listener, so every click below
        // arrives at onClick.
        nan.setOnClickListener(this);
        nv.setOnClickListener(this);
        address.setOnClickListener(this);
        age.setOnClickListener(this);
        tijiao.setOnClickListener(this);
    }

    @Override
    protected void initData() {


    }


    @Override
    public void onClick(View v) {
        // Views are told apart by id; ids not listed fall through and are ignored.
        switch (v.getId()) {
            case R.id.fashi_nan:
                sex = 1;
                break;
            case R.id.fashi_nv:
                sex = 2;
                break;
            case R.id.fashi_tijiao:


                panduan();

                break;
            case R.id.fashi_address:
                selectAddress();
                break;
            case R.id.wv_options:

                onNumberPicker(v);

                break;
        }

    }

    /**
     * Checks run in order (name, age, address) and stop at the first empty one; for example a
     * filled name with an empty age shows the age toast and never checks the address. The other
     * text fields are optional.
     */
    private void panduan() {
        if (TextUtils.isEmpty(name.getText())) {
            ToastUtil.showSingletonShort("法号不能为空");
            return;
        } else if (TextUtils.isEmpty(age.getText())) {
            ToastUtil.showSingletonShort("年龄不能为空");
            return;
        } else if (TextUtils.isEmpty(address.getText())) {
            ToastUtil.showSingletonShort("地址不能为空");
            return;

        } else {

            renzheng();
        }
    }


    public void onNumberPicker(View v) {
        // The wheel offers 25 to 100 in steps of 1 and starts at 30 without wrapping. Picking 42
        // sets the text "42岁", and renzheng sends that text, label included, as the age parameter.
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setCanLoop(false);//禁用循环
        picker.setLineVisible(false);//不显示横线
        picker.setWheelModeEnable(true);
        picker.setOffset(2);//偏移量
        picker.setRange(25, 100, 1);//数字范围
        picker.setSelectedItem(30);
        picker.setLabel("岁");
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {

                showToast("index=" + index + ", item=" + item.intValue());
                age.setText(item.intValue() + "岁");
            }
        });
        picker.show();

    }

    private void selectAddress() {
        // The address view is handed to TCUtils.pickAddress; panduan sees a city only once that
        // view holds text.
        TCUtils.pickAddress(getActivity(), address);
    }


    private void renzheng() {

        dialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "加载中....");
        // All form fields are logged here, but the token is not.
        TXLog.d("shuju", "name--" + name.getText() + "--sex--" + sex + "--age---" + age.getText() + "--city---" + address.getText() + "--teacher" + chuanjie.getText() + "----temple---" + siyuan.getText() + "----education---" + zhiwu.getText() + "----description---" + content.getText());
        Map<String, String> map = new HashMap<String, String>();
        // Prefixing "" turns each view's text into a String, so an empty field is still sent as an
        // empty string rather than left out.
        map.put("name", "" + name.getText());
        map.put("sex", "" + sex);
        map.put("age", "" + age.getText());
        map.put("city", "" + address.getText());
        // is_refuge takes whatever free text tidu holds.
        map.put("is_refuge", "" + tidu.getText());
        map.put("teacher", "" + chuanjie.getText());
        map.put("temple", "" + siyuan.getText());
        map.put("education", "" + zhiwu.getText());
        map.put("description", "" + content.getText());
        // This fragment sends identity "1"; TCUserInfoFragment2 posts the same fields with
        // identity "2".
        map.put("identity", "1");
        map.put("token", "" + token);
        VolleyRequestUtil.RequestPost(getActivity(), "https://app-server.example/api/user/complete", "tag", map, new VolleyListenerInterface(getActivity(), VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {

            @Override
            public void onMySuccess(String result) {
                // Dismissing before parsing closes the dialog even when the reply is not valid
                // JSON.
                dialog.dismiss();
                TXLog.i("userinfo", "shuju--" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The status value is discarded, but getString throws JSONException when the
                    // key is absent, so a reply without "status" skips the msg toast.
                    jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showSingletonShort(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                dialog.dismiss();
                TXLog.i("ziliaoerro", "" + error);
                // No response body when the request failed before reaching the server
                byte[] responseBody = (error.networkResponse != null && error.networkResponse.data != null)
                        ? error.networkResponse.data : new byte[0];
                TXLog.i("ziliaoerro", new String(responseBody));
                // Longer bodies are logged in 4000-character pieces, each tagged with its start
                // offset. A 9500-character body gives rescounter0, rescounter4000 and
                // rescounter8000, and the last piece holds the remaining 1500 characters.
                if (new String(responseBody).length() > 4000) {

                    for (int i = 0; i < new String(responseBody).length(); i += 4000) {
                        if (i + 4000 < new String(responseBody).length())
                            TXLog.i("rescounter" + i, new String(responseBody).substring(i, i + 4000));
                        else
                            TXLog.i("rescounter" + i, new String(responseBody).substring(i, new String(responseBody).length()));
                    }
                } else {
                    TXLog.i("resinfo", "" + new String(responseBody));
                }
                // The same toast appears whatever the body says, including an empty body.
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });

    }

}
