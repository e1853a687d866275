/*
 * Recharge screen. list() fetches the amount options on startup, and parseHaveHeaderJArray turns
 * the "menber" array into Money_Bean items shown in a three-column grid. Clicking an item stores
 * its position, price and id; clicking the wechat radio sets flag to 1. tvPay runs panduan, which
 * checks that both choices were made and then calls zhifu. zhifu posts the order and passes the
 * returned Pay_Bean fields to the WXPayUtils builder to start payment. One dialog field holds
 * whichever loading dialog is current.
 */
package com.tencent.qcloud.matchvideo.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.base.WXPayUtils;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.WeiboDialogUtils;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.juanzhu.Pay_Bean;
import com.tencent.qcloud.matchvideo.userinfo.activity.DemoAdapter;
import com.tencent.qcloud.matchvideo.userinfo.activity.ItemModel;
import com.tencent.qcloud.matchvideo.userinfo.bean.Money_Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Top_Activity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView tvPay;
    private DemoAdapter adapter;
    /**
     * 100 is the starting "nothing selected" value; panduan also treats -1 as no selection.
     */
    private int postion = 100;
    private Gson gson = new Gson();
    private Dialog dialog;
    private String money;
    private String id;
    private RadioButton wechat;
    /**
     * 5 means no payment method chosen; only the wechat click changes it, to 1, and nothing sets
     * it back.
     */
    private int flag = 5;
    private  TCActivityTitle back;
    private Pay_Bean bean;
    @Override
    public int bindLayout() {
        return R.layout.activity_top;
    }

    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public void initView(View parentView) {
        recyclerView = $(R.id.recylerview);
        tvPay = $(R.id.tvPay);
        back=$(R.id.chongzhi_back);
        wechat = $(R.id.wechat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter = new DemoAdapter());

        tvPay.setOnClickListener(this);
        wechat.setOnClickListener(this);
        // The amount list is requested during view setup, so the grid fills once the response
        // arrives.
        list();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initData() {
        back.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tvPay:
                panduan();
                break;
            case R.id.wechat:
                flag = 1;
                break;
        }
    }

    // 判断是支付选择
    private void panduan() {
        if (postion == 100 || postion == -1) {
            ToastUtil.showSingletonShort("请选择金额");
            return;
        }
        if (flag == 5) {
            ToastUtil.showSingletonShort("请选择支付方式");
            return;
        }
        zhifu();
    }

    /**
     * Each element of the "menber" array is mapped to a Money_Bean. The grid rows are built from
     * this same list in the same order, so the position passed to the click listener indexes
     * userBeanList directly.
     */
    private void parseHaveHeaderJArray(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(jsonString);
        //此处取出自己需要的Json数据解析，比如说 getAsJsonObject()
        JsonObject partjson = element.getAsJsonObject();
        JsonArray jsonArray = partjson.getAsJsonArray("menber");
        //获取需要解析的的jsonArray
        Gson gson = new Gson();

        ArrayList<Money_Bean> userBeanList = new ArrayList<Money_Bean>();
        for (JsonElement user : jsonArray) {
            Money_Bean userBean = gson.fromJson(user, new TypeToken<Money_Bean>() {
            }.getType());
            userBeanList.add(userBean);
        }

        $Log("list---"+userBeanList.get(0).getGive());

        adapter.replaceAll(getData(userBeanList), this);
        adapter.setOnItemClickListener(new DemoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                postion = position;
                money = userBeanList.get(postion).getPrice();
                id = userBeanList.get(postion).getId() + "";
            }
        });
    }

    /**
     * An item of type "1" shows price plus bonus, for example price "100" and give "10" gives
     * "100元  赠送10元"; any other type shows "100元". Every row uses the same view type constant,
     * 1001.
     */
    public ArrayList<ItemModel> getData(ArrayList<Money_Bean> list) {

        ArrayList<ItemModel> menuModels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String price = "";
            if (list.get(i).getType().equals("1")) {
                price=list.get(i).getPrice() + "元" + "  赠送" + list.get(i).getGive() + "元";
            }else {
                price=list.get(i).getPrice() + "元";
            }
            menuModels.add(new ItemModel(1001, price));
        }
        return menuModels;
    }

    private void zhifu() {
        SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
        String token = sp.getString("token", "c");
        dialog = WeiboDialogUtils.createLoadingDialog(this, "加载中....");
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("body", "充值");
        // 元转分，四舍五入避免浮点误差
        map.put("total_fee", "" + (int) Math.round(Double.parseDouble(money) * 100));
        map.put("people", "1");
        // num carries the id stored from the selected grid item.
        map.put("num", id);
        //发起请求
        VolleyRequestUtil.RequestPost(this, "https://one.payapi.example/api/wxpay/wx_pay", "tag", map,
                new VolleyListenerInterface(this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        // The loading dialog is closed before parsing, so it goes away even when
                        // parsing fails.
                        dialog.dismiss();
                        try {
                            // Building a JSONObject checks that the response is valid JSON; a
                            // JSONException skips the payment step.
                            JSONObject jsonObject = new JSONObject(result);
                            bean = gson.fromJson(result, Pay_Bean.class);

                            WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
                            // Each field is prefixed with "" so it becomes a String; a null field
                            // becomes "null".
                            builder.setAppId("" + bean.getData().getAppid())
                                    .setPartnerId("" + bean.getData().getPartnerid())
                                    .setPrepayId("" + bean.getData().getPrepayid())
                                    .setPackageValue("Sign=WXPay")
                                    .setNonceStr("" + bean.getData().getNoncestr())
                                    .setTimeStamp("" + bean.getData().getTimestamp())
                                    .setSign("" + bean.getData().getSign())
                                    .build().toWXPayNotSign(Top_Activity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        dialog.dismiss();
                    }
                });
    }

    private void list() {
        dialog = WeiboDialogUtils.createLoadingDialog(this, "加载中....");
        Map<String, String> map = new HashMap<>();
        //发起请求
        VolleyRequestUtil.RequestPost(this, "https://one.payapi.example/api/wxpay/get_jine", "tag", map,
                new VolleyListenerInterface(this, VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        dialog.dismiss();
                        try {
                            // Only valid JSON reaches parseHaveHeaderJArray; otherwise the
                            // exception is printed and the grid stays empty.
                            JSONObject jsonObject = new JSONObject(result);
                            parseHaveHeaderJArray(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        dialog.dismiss();
                    }
                });
    }
}
