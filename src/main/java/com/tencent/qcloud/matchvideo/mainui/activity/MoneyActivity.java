/*
 * Runs a recharge screen that shows the user's balance and a grid of coin packages, then starts a
 * WeChat or Alipay payment for the chosen package. initview wires the views and setpview loads the
 * balance and package list from the server; onResume reloads them each time the screen returns.
 * Grid taps store the chosen index in flag and radio taps store the pay channel in PAY_MODE. A pay
 * click reads coinrule at flag and passes its price, coin and id to actionPay. A successful
 * rechargeResult reloads the balance.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.alipay.AliPay;
import com.tencent.qcloud.matchvideo.base.WXPayUtils;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.MoneyModel;
import com.tencent.qcloud.matchvideo.model.WXPayModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.view.MyGridView;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值
 **/
public class MoneyActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private final int WX_PAY = 0x01;// 微信支付
    private final int ALI_PAY = 0x02;// 支付宝支付
    private TextView diamonds;

    private MyGridView money_shop;
    private RadioGroup money_rg;
    private TextView money_pay;
    private MoneyAdapter adapter;
    private static IWXAPI api;
    private AliPay mAliPayUtils;
    /**
     * Index into coinrule of the selected package; it starts at 0, so the first cell is
     * highlighted before any tap, and it is not reset when the list reloads.
     */
    private int flag=0;
    /**
     * Pay channel: 1 (the default) means WeChat and 2 means Alipay, the same values as WX_PAY and
     * ALI_PAY.
     */
    private int PAY_MODE=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        initview();
    }

    /**
     * The activity's own copy of the package list, read by the pay click; the adapter keeps a
     * separate list filled through UpDate.
     */
    private List<MoneyModel.DataBean.CoinruleBean> coinrule = new ArrayList<>();

    private void initview(){
        diamonds = findViewById(R.id.money_diamonds);
        money_shop = findViewById(R.id.money_shop);
        money_rg = findViewById(R.id.money_rg);
        money_pay = findViewById(R.id.money_pay);
        money_rg.setOnCheckedChangeListener(this);
        money_pay.setOnClickListener(this);
        // Passing null makes the adapter start with its own empty list, so the grid shows nothing
        // until the first response arrives.
        adapter = new MoneyAdapter(this,null);
        money_shop.setAdapter(adapter);
        mAliPayUtils = new AliPay(this);
        setpview();
        money_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is only remembered here; redrawing the grid lets getView move the
                // checked background to the new position.
                flag = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the balance and package list; it runs both from initview and from onResume, and again
     * after a successful recharge.
     */
    private void setpview() {

        // Emptying coinrule first means a pay click made while the request is pending does
        // nothing. The adapter's copy is untouched, so the grid keeps showing the old packages
        // until UpDate replaces them.
        coinrule.clear();
        adapter.notifyDataSetChanged();

        HttpClien.GetUserMoney(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    MoneyModel model = MyJson.formatDataToList(result, MoneyModel.class);
                    MoneyModel.DataBean data = model.getData();
                    diamonds.setText(data.getMoney());
                    // When the server sends no list, coinrule becomes an empty list: the grid is
                    // emptied, a pay click does nothing and the next reload can clear it.
                    coinrule = data.getCoinrule() != null ? data.getCoinrule() : new ArrayList<MoneyModel.DataBean.CoinruleBean>();
                    adapter.UpDate(coinrule);
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    public void finishthis(View view) {
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons leave PAY_MODE unchanged.
        switch (checkedId) {
            case R.id.money_alipay:
                PAY_MODE = 2;
                break;
            case R.id.money_wxpay:
                PAY_MODE = 1;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_pay:
                // 列表尚未加载或选中项已不存在时不发起支付
                if (coinrule == null || flag < 0 || flag >= coinrule.size()) {
                    break;
                }
                // The id is turned into a String, for example 7 becomes "7"; price and coin are
                // passed on as they are.
                actionPay(coinrule.get(flag).getPrice(),coinrule.get(flag).getCoin(),coinrule.get(flag).getId()+"");
                break;
        }
    }

    private void actionPay(String price,String coin,String id) {
        // Only value 2 selects Alipay, so 1 and any other value go to WeChat; the id is only used
        // on the Alipay path.
        if (PAY_MODE == ALI_PAY) {
            mAliPayUtils.initPay(price,coin,id,"android");
        } else {
            wei_pay(price,coin,"android");
        }
    }

    /**
     * 判断微信是否安装
     *
     * @param context
     * @return
     */
    public static boolean isWeChatAppInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package for the WeChat package name and returns true on the first
        // match; a null list gives false.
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

    /**
     * Grid adapter for the packages; it highlights the cell whose position equals the activity's
     * flag field.
     */
    class MoneyAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        List<MoneyModel.DataBean.CoinruleBean> date;

        public MoneyAdapter(Context context, List<MoneyModel.DataBean.CoinruleBean> date) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            // After the constructor, date is never null, so getCount and getView need no null list
            // check.
            if (date != null) {
                this.date = date;
            } else {
                this.date = new ArrayList<>();
            }
        }

        /**
         * A null list is ignored and keeps the current items. Otherwise the items are copied into
         * the adapter's own list, so later changes to the caller's list do not show up until the
         * next UpDate.
         */
        public void UpDate(List<MoneyModel.DataBean.CoinruleBean> date) {

            if (date != null) {
                this.date.clear();
                this.date.addAll(date);
                notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            return date != null ? date.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return date.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // Recycled cells reuse the ViewHolder stored in their tag, so findViewById runs only
            // once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.diamonds_layout, parent, false);
                viewholder = new ViewHolder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the background, because a recycled cell may still carry the
            // checked background from another position.
            if (position == flag) {
                viewholder.bgbgbg.setBackgroundResource(R.mipmap.wf_checked);
            } else {
                viewholder.bgbgbg.setBackgroundResource(R.mipmap.wf_uncheck);
            }
            // A package with coin "100" and price "30" shows as "100阳光" and "30元"; a null entry
            // shows "0 阳光" and "0元".
            String diamond = date.get(position)!=null?date.get(position).getCoin()+"阳光":"0 阳光";
            viewholder.diamonds.setText(diamond);
            String price = date.get(position)!=null?date.get(position).getPrice()+"元":"0元";
            viewholder.rmb.setText(price);

            return convertView;
        }

        class ViewHolder {

            TextView diamonds;
            TextView rmb;
            RelativeLayout bgbgbg;

            public ViewHolder(View view) {

                diamonds = view.findViewById(R.id.diamonds);
                rmb = view.findViewById(R.id.rmb);
                bgbgbg = view.findViewById(R.id.bgbgbg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so returning from a payment or from the record screen shows
        // a fresh balance.
        setpview();
    }

    /**
     * 微信支付
     */
    private void wei_pay(String price,String coin,String payform) {
        // The order request is sent only when WeChat is found; otherwise a toast asks the user to
        // check that it is installed.
        if (isWeChatAppInstalled(this)) {
            HttpClien.GetWXPayOrderNum(coin,price,payform, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (IsSuccessJson.SuccessJson(result)){
                        WXPayModel model = MyJson.GsonJson(result, WXPayModel.class);
                        // The pay request is built from the server's order fields plus the fixed
                        // package value "Sign=WXPay". A response that does not pass SuccessJson
                        // only shows a failure toast.
                        new WXPayUtils.WXPayBuilder()
                                .setAppId(model.getData().getAppid())
                                .setPartnerId(model.getData().getPartnerid())
                                .setPrepayId(model.getData().getPrepayid())
                                .setPackageValue("Sign=WXPay")
                                .setNonceStr(model.getData().getNoncestr())
                                .setTimeStamp(model.getData().getTimestamp())
                                .setSign(model.getData().getSign())
                                .build()
                                .toWXPayNotSign(MoneyActivity.this);

                    }else {
                        DHLOG.TOAST("支付失败...");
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

        }else {
            DHLOG.TOAST("请查看您是否安装微信");
        }
    }

    public void getmoneylist(View view) {
        // Opens the recharge record screen; the View parameter suggests it is bound as a click
        // handler from the layout.
        startActivity(new Intent(this,GetMoneyListActivity.class));
    }

    /**
     * 充值结果，成功时刷新余额
     * @param resultStatus
     * @param result
     */
    public void rechargeResult(boolean resultStatus, String result){
        // Only a successful result triggers a reload, which refreshes both the balance text and
        // the package grid.
        if (resultStatus){
            setpview();
        }
    }
}
