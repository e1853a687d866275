/*
 * Collects a name, WeChat ID, phone number and SMS code, and submits them as a binding for the
 * stored user. Tapping the code button checks the name and phone, starts a 120-second countdown on
 * that button, posts the phone to the code endpoint and remembers the number in phone1. Tapping
 * submit checks all four fields. It sends only when the phone still equals phone1, so a code must
 * have been requested for the number being submitted. A response code of "200" closes the screen.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.CountDownUtil;
import com.tencent.qcloud.matchvideo.common.utils.TCUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Renzheng_Activity extends BaseActivity {
   private TCActivityTitle back;
    private Button tijiao;
  private   EditText weixin,name,phone,ma;
 private    TextView huoqu;
   /**
    * Phone number most recently sent to the code endpoint. It stays null until the code button
    * passes its checks, and submit compares the current input against it.
    */
   private String phone1;
    @Override
    public int bindLayout() {
        return R.layout.activity_renzheng;
    }



    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View view) {

        weixin = $(R.id.renzheng_wechat);
        name = $(R.id.renzheng_name);
        phone = $(R.id.renzheng_phone);
        ma = $(R.id.renzheng_ma);


        back = $(R.id.renzheng_back);
        tijiao = $(R.id.renzheng_tijiao);
        huoqu = $(R.id.renzheng_yanzhengma);


    }



    @Override
    public void initData() {


        tijiao.setOnClickListener(this);
        huoqu.setOnClickListener(this);
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        // Each check in both cases shows one toast and returns on failure, so only the first
        // missing or invalid field is reported. For example, an empty name together with a bad
        // phone reports only the name.
        switch (v.getId()){

            case R.id.renzheng_tijiao:
                //提交
                if( TextUtils.isEmpty(name.getText())){
                    ToastUtil.showSingletonShort("请输入姓名");
                    return;
                }

                if (TextUtils.isEmpty(weixin.getText()+"")){
                    ToastUtil.showSingletonShort("请输入微信号");
                    return;
                }

                if (!TCUtils.isPhoneNumValid(phone.getText()+"")){

                    ToastUtil.showSingletonShort("请输入正确手机号");
                    return;
                }

                if (TextUtils.isEmpty(ma.getText())){
                    ToastUtil.showSingletonShort("请输入验证码");

                    return;
                }

                // If no code was ever requested, phone1 is null and the same "phone changed" toast
                // appears, so the user has to request a code before submitting.
                if (phone1 != null && phone1.equals(phone.getText()+"")){

                    TijiaoShenqing(name.getText()+"",phone.getText()+"",ma.getText()+"",weixin.getText()+"");
                }else {
                    ToastUtil.showSingletonShort("手机号已更改，请重新获取验证码");
                    return;
                }
                break;
            case  R.id.renzheng_yanzhengma :
                //验证码
                if (TextUtils.isEmpty(name.getText())){
                    ToastUtil.showSingletonShort("请输入姓名");
                    return;
                }
                if (!TCUtils.isPhoneNumValid(phone.getText()+"")){

                    ToastUtil.showSingletonShort("请输入正确手机号");
                    return;
                }else {
                    // The countdown starts before the request is sent and runs for 120000 ms, that
                    // is 120 seconds, however the request ends.
                    huoqu.setBackgroundResource(R.drawable.round_button_2);
                    CountDownUtil timer = new CountDownUtil(huoqu);
                    //设置总时间和颜色
                    timer.setCountDownMillis(120000).setCountDownColor(android.R.color.holo_blue_light,android.R.color.darker_gray)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).start();

                    yanzhengma(phone.getText()+"");

                    // phone1 is recorded as soon as the request is issued, not when it succeeds,
                    // so a failed request still lets submit pass the phone comparison.
                    phone1 = phone.getText()+"";

                }


                break;
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Posts only the phone number; a success result is ignored and an error only shows a toast.
     */
    private void yanzhengma(final String phone){
        final String tag = "tag";
        Map<String, String> map = new HashMap<>();
        map.put("phone",phone);
        VolleyRequestUtil.RequestPost(Renzheng_Activity.this, "https://app.example/phone_code", tag, map, new VolleyListenerInterface(Renzheng_Activity.this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {


            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
    private void TijiaoShenqing(String name,String phone,String ma,String weixin){

        // The user ID comes from the same TCUserInfo preferences that the ranking fragment reads;
        // when it is absent, an empty string is sent.
        SharedPreferences preferences = getSharedPreferences("TCUserInfo", MODE_PRIVATE);
        String userid = preferences.getString("userid", "");//用户ID

        final String tag = "tag";
        Map<String, String> map = new HashMap<>();
        map.put("userid",userid);
        map.put("member_name",name);
        map.put("phone",phone);
        map.put("code",ma);
        map.put("wechat",weixin);

        VolleyRequestUtil.RequestPost(Renzheng_Activity.this, "https://app.example/authentication", tag, map, new VolleyListenerInterface(Renzheng_Activity.this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // getString also turns a numeric code into text, so both 200 and "200" match.
                    // A missing code key throws, and the exception is only logged, which leaves
                    // the screen open with no toast.
                    String code = jsonObject.getString("code");
                    if (code.equals("200")){
                        ToastUtil.showSingletonShort("绑定成功");

                        finish();
                    }else {
                        ToastUtil.showSingletonShort("绑定失败，请检查网络");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {

                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
}
