/*
 * Collects a donation amount for one of several offering kinds and starts a WeChat payment for it.
 * The launching intent's "flag" extra picks the kind. initView stores that flag, and initData
 * turns it into the screen title and the "people" code sent to the server. Pressing pay runs
 * zhifu, which posts the token, the amount in fen, the kind and the target id, then hands the
 * returned order fields to WXPayUtils. initData switches on the flag that initView stores, so
 * initView must run first.
 */
package com.tencent.qcloud.matchvideo.juanzhu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.base.WXPayUtils;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Suixi_Activity extends BaseActivity {
    private EditText number;//随喜金额
    private TCActivityTitle back;
    private Button pay;//付款
    private String flag;
    /**
     * Target record id, sent as "num". For flag "5" it is never read from the intent, so it keeps
     * this empty initial value.
     */
    private String id="";

    private Gson gson = new Gson();
    private Pay_Bean bean;
    private Dialog dialog;


    private String title;
    /**
     * Server code for the offering kind, set in initData. Flags "3" and "6" both map to "4".
     */
    private String type ;

    @Override
    public void initParms(Bundle bundle) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View view) {
        Intent intent = getIntent();
        // The flag extra must always be supplied, because getStringExtra returns null when it is
        // absent and the equals call below would then throw.
        flag = intent.getStringExtra("flag");
        if (!flag.equals("5")){
            id = intent.getStringExtra("id");
        }
        number = $(R.id.suixi_edit);
        back = $(R.id.money_back);
        pay = $(R.id.suixi_pay);

        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });

    }

    @Override
    public void initData() {

        // Maps the flag to a title and a server kind. Flag "1" sends "3", "2" sends "2", "3" and
        // "6" send "4", and "5" sends "5". Case "6" sets no title string.
        switch (flag){
            case "1":
                back.setTitle("法师供养");
                type ="3";
                title = "法师供养";
                break;
            case "2":
                back.setTitle("寺院供养");
                type ="2";
                title="寺院供养";
                break;
            case "3":
                back.setTitle("法事随喜");
                type ="4";
                title="法事随喜";
                break;
            case "5":
                back.setTitle("平台捐助");
                type ="5";
                title="平台捐助";

                // A literal "null" string or an empty id is normalised to "", so the server always
                // gets an empty num for platform donations.
                if (id.equals("null")||TextUtils.isEmpty(id)){
                    id="";
                }
                break;
            case "6":
                back.setTitle("佛友随喜");
                type ="4";
                break;
        }

        pay.setOnClickListener(this);

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_juanzhu_money;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.money_back:
                  finish();
                break;
            case R.id.suixi_pay:

                // Emptiness is checked here; the amount is parsed as a double later in zhifu, and
                // text that is no number (a lone ".") gets the same message.
                if(TextUtils.isEmpty(number.getText())){
                    ToastUtil.showSingletonShort("请输入正确内容");
                }else {
                    try {
                        zhifu();
                    } catch (NumberFormatException e) {
                        // dialog exists at this point, because zhifu creates it before parsing the
                        // amount, which is the step that throws.
                        dialog.dismiss();
                        ToastUtil.showSingletonShort("请输入正确内容");
                    }
                }

                break;
        }
    }

    private void zhifu(){

        SharedPreferences preferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
        // If no token was stored, the placeholder "c" is sent instead.
        String token = preferences.getString("token", "c");
        // The loading dialog is created before the request is built, so every later exit path can
        // dismiss it.
        dialog = WeiboDialogUtils.createLoadingDialog(this, "加载中....");
        //添加参数
        Map<String, String> params = new HashMap<>();
        // total_fee is in whole fen, rounded to the nearest one.
        params.put("token",token);
        //商品描述
        params.put("body","随喜");
        //金额换算为分
        params.put("total_fee", Math.round(Double.parseDouble(number.getText()+"")*100.0)+"");
        // For the input "12.5", total_fee becomes Math.round(1250.0), which is 1250. The people
        // field carries the kind code chosen in initData, and num carries the target id.
        params.put("people",type);
        params.put("num",id);


        // The response is handled asynchronously in these callbacks. Each callback first closes
        // the loading dialog if it is still showing.
        VolleyRequestUtil.RequestPost(Suixi_Activity.this, "https://pay.example/api/wxpay/wx_pay", "tag", params, new VolleyListenerInterface(Suixi_Activity.this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();

                }
                try {
                    JSONObject object2 = new JSONObject(result);
                    String code2 = object2.getString("code");
                    // Only the string code "200" starts payment. Any other code ends with just the
                    // dialog closed and no message to the user.
                    if (code2.equals("200")){
                        bean = gson.fromJson(result, Pay_Bean.class);



                        // Builds the client payment call from the server's prepay data. The
                        // package value is the fixed string that WeChat app payments use, and the
                        // server has already produced the signature.
                        WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
                        //应用id
                        builder.setAppId(bean.getData().getAppid()+"")
                                //微信支付分配的商户号
                                .setPartnerId(bean.getData().getPartnerid()+"")
                                //微信返回的支付交易会话ID
                                .setPrepayId(bean.getData().getPrepayid()+"")
                                //固定值
                                .setPackageValue("Sign=WXPay")
                                //随机字符串
                                .setNonceStr(bean.getData().getNoncestr()+"")
                                //时间戳
                                .setTimeStamp(bean.getData().getTimestamp()+"")
                                //签名
                                .setSign(bean.getData().getSign()+"")
                                .build().toWXPayNotSign(Suixi_Activity.this);


                    }

                } catch (JSONException e1) {
                    // A malformed response is only logged, and the user sees no message.
                    e1.printStackTrace();
                }


            }

            @Override
            public void onMyError(VolleyError error) {

                // Network failures only close the dialog, with no message shown.
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();

                }
            }
        });
    }
}
