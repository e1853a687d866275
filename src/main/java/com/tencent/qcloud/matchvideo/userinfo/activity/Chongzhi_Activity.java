/*
 * Shows the user's balance and a list of recharge packages, and starts a payment for the package
 * the user taps. initView reads the user id from the "TCUserInfo" preferences and calls yue, which
 * posts for the balance and, on a successful response, chains into list, which loads the packages
 * and builds the adapter. Tapping a row opens a ServerSettingDialog: its radio callback writes the
 * shared pay field, and its pay button reads that field to prompt, call wei_pay or show a
 * not-supported toast. A broadcast with action "com.abc.abcd" reruns yue, so the balance and list
 * both refresh.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.android.volley.VolleyError;
import com.github.library.BaseQuickAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.base.WXPayUtils;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.userinfo.bean.Chongzhi_Bean;
import com.tencent.qcloud.matchvideo.userinfo.bean.New_Pay_bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chongzhi_Activity extends BaseActivity {

    /**
     * Shows the jewel_num value from the balance response.
     */
    private TextView money ;
    /**
     * Read once in initView; empty when nothing is stored. It is sent with the balance and payment
     * requests.
     */
    private String userid;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter's backing list; list() clears it and refills it from each response.
     */
    private List<Chongzhi_Bean.DataBean> mDatas = new ArrayList<>();
    /**
     * Rebuilt on every call to recycler(), so each package-list response installs a fresh adapter.
     */
    private BaseQuickAdapter<Chongzhi_Bean.DataBean, BaseViewHolder> mAdapter;
    private Chongzhi_Bean bean;
    private Gson gson =new Gson();
    private New_Pay_bean pay_bean;

    private Dialog dialog ;
    /**
     * Payment choice shared by every dialog opened from this screen: 0 means none picked,
     * SelectedServer.Lab sets 1 and the other handled option sets 2. It is not reset when a new
     * dialog opens, so a choice made in an earlier dialog still applies.
     */
    private int pay=0;
    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_chongzhi;
    }

    @Override
    public void initView(View view) {
        // Mode 0 is MODE_PRIVATE; the same file name must be used wherever the user id is written.
        SharedPreferences sp = getSharedPreferences("TCUserInfo", 0);
        userid = sp.getString("userid", "");
        money = $(R.id.chongzhi_yue);
        recyclerView = $(R.id.chongzhi_recycler_view);
        // Created here, but attached to the RecyclerView only in recycler(), once package data has
        // arrived.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Starts the balance-then-packages request chain; the list appears only after the balance
        // call succeeds.
        yue();
    }

    /**
     * Binds mDatas to a new adapter that shows each package with its jewel count and price, and
     * opens the payment dialog when a row is tapped.
     */
    private void recycler() {
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BaseQuickAdapter<Chongzhi_Bean.DataBean, BaseViewHolder>(R.layout.item_chongzhi, mDatas) {
            @Override
            protected void convert(BaseViewHolder helper, final Chongzhi_Bean.DataBean item) {
                SuperTextView superTextView = helper.getView(R.id.chongzhi_item);
                superTextView.setLeftString(item.getJewel() + "");
                // Price is divided by 100.0 for display, so a price of 600 shows as ￥6.0.
                helper.setText(R.id.chongzhi_money, "￥" + item.getPrice() / 100.0);
                superTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same /100.0 conversion, passed to the dialog as the amount text.
                        String s = item.getPrice()/100.0 +"";
                        ServerSettingDialog dialog = new ServerSettingDialog(mContext,s);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setDialogCallback(new ServerSettingDialog.DialogCallback() {
                            @Override
                            public void onClickRadioButton(ServerSettingDialog.SelectedServer selectedServer) {
                                if (selectedServer == ServerSettingDialog.SelectedServer.Lab) {
                                    pay=1;
                                } else if (selectedServer == ServerSettingDialog.SelectedServer.Aliyun) {
                                    pay=2;
                                }

                            }
                        });
                        // The dialog's pay button decides the action from the pay field at the
                        // moment it is clicked, not from the dialog's own state.
                        dialog.pay
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(pay==0){
                                            ToastUtil.showSingletonShort("请选择支付方式");
                                        }else
                                        if(pay==1){
                                            // The package id, made into a string, becomes the
                                            // shop_id of the payment request.
                                            wei_pay(item.getId()+"");
                                        }else if(pay==2) {
                                            ToastUtil.showSingletonShort("暂未支持 ");
                                        }
                                    }
                                });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        dialog.show();
                    }
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying exactly this action string trigger a refresh.
        filter.addAction("com.abc.abcd");
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData; the receiver must be unregistered before the
        // activity is destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void widgetClick(View v) {

    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the balance, which in turn reloads the package list.
            yue();
        }
    };

    /**
     * Posts userid and reads data.jewel_num from the JSON body into money. list() is called after
     * the try/catch, so a body that fails to parse still leads to the package list being fetched.
     */
    private void yue() {
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://app.example/get_my_balance";
        params.put("userid", userid + "");
        VolleyRequestUtil.RequestPost(Chongzhi_Activity.this, url, "tag", params, new VolleyListenerInterface(Chongzhi_Activity.this, VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                JsonParser parser = new JsonParser(); //创建JSON解析器  
                try {
                    JsonObject object = (JsonObject) parser.parse(result); //创建JsonObject  
                    JsonObject oo = object.get("data").getAsJsonObject();
                    money.setText(oo.get("jewel_num").getAsString() + "");
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                list();

            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }

    private void list() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends no parameters; the package list does not depend on the user.
        String url = "https://app.example/get_chongzhi_list";
        VolleyRequestUtil.RequestPost(Chongzhi_Activity.this, url, "tag", params, new VolleyListenerInterface(Chongzhi_Activity.this, VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                // Gson maps the body onto Chongzhi_Bean; its getData() rows replace mDatas before
                // the adapter is rebuilt.
                bean = gson.fromJson(result, Chongzhi_Bean.class);
                mDatas.clear();
                mDatas.addAll(bean.getData());
                recycler();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
    /**
     * Posts userid and shop_id, then copies each field of the response's data object into a
     * WXPayUtils builder. Each value is turned into a string by concatenation with "". The package
     * value is the fixed "Sign=WXPay", and the server-supplied sign is passed on unchanged through
     * toWXPayNotSign.
     */
    private void wei_pay(String order) {
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://app.example/wx_pay";
        params.put("userid", userid + "");
        params.put("shop_id", order);
        VolleyRequestUtil.RequestPost(Chongzhi_Activity.this, url, "tag", params, new VolleyListenerInterface(Chongzhi_Activity.this, VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                pay_bean = gson.fromJson(result, New_Pay_bean.class);
                new WXPayUtils.WXPayBuilder()
                        .setAppId("" + pay_bean.getData().getAppid())
                        .setPartnerId("" + pay_bean.getData().getPartnerid())
                        .setPrepayId("" + pay_bean.getData().getPrepayid())
                        .setPackageValue("Sign=WXPay")
                        .setNonceStr("" + pay_bean.getData().getNoncestr())
                        .setTimeStamp("" + pay_bean.getData().getTimestamp())
                        .setSign("" + pay_bean.getData().getSign())
                        .build()
                        .toWXPayNotSign(Chongzhi_Activity.this);
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort("服务器异常，请稍后重试");
            }
        });
    }
}
