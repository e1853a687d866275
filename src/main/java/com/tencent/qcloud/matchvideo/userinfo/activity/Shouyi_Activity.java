/*
 * Shows the user's earnings summary, a paged list of withdrawal records, and two forms: one
 * withdraws a typed amount, the other sends a typed exchange count. initView wires the views and
 * refresh listeners and starts an automatic refresh; refresh and load-more call list(), which on a
 * 200 reply also calls getshouyi() to reload the summary and then fills the list by page number. A
 * successful withdrawal or exchange triggers autoRefresh, so list and summary both reload. Amounts
 * move in hundredths: the typed amount is multiplied by 100 before sending, and list amounts and
 * the total are divided by 100 for display.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.siberiadante.toastutils.ToastUtil;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.base.BaseActivity;
import com.tencent.qcloud.matchvideo.common.network.VolleyListenerInterface;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;
import com.tencent.qcloud.matchvideo.common.utils.DynamicTimeFormat;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;
import com.tencent.qcloud.matchvideo.userinfo.bean.Tixian_Bean;
import com.tencent.rtmp.TXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Shouyi_Activity extends BaseActivity {


    /**
     * Backing list for every adapter built by recycler(); it is changed in place, so
     * notifyDataSetChanged shows the new items.
     */
    private List<Tixian_Bean.DataBean> mDatas=new ArrayList<> ();
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    /**
     * Page last requested; refresh sets it to 1, load-more raises it before the request, and an
     * empty page or a network error on a later page lowers it again.
     */
    private int currentPage=0;
    private BaseQuickAdapter<Tixian_Bean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ClassicsHeader mClassicsHeader;
    private Drawable mDrawableProgress;
    private TCActivityTitle back;
    private EditText money;
    private EditText duihuan_edit;
    /**
     * Last parsed list reply, overwritten by both parse methods.
     */
    private Tixian_Bean bean;
    private  TextView shouyi;
    private TextView ketixian;
    private TextView duihuan_text;
    private Button tixian;
    private Button duihuan_button;
    private Dialog dialog;
    @Override
    public void initParms(Bundle parms) {
        setScreenRoate(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_shouyi;
    }

    @Override
    public void initView(View view) {
        back= $(R.id.shouyi_back);
        shouyi= $(R.id.shouyi_money);
        ketixian= $(R.id.shouyi_quxian);
        tixian= $(R.id.shouyi_button);
        money= $(R.id.shouyi_edit);
        duihuan_text=$(R.id.shouyi_duihuan);
        duihuan_button=$(R.id.duihuan_button);
        duihuan_edit=$(R.id.duihuan_edit);
        // Both buttons use the activity as their click listener (tixian is wired in initData) and
        // are told apart by id in widgetClick.
        duihuan_button.setOnClickListener (this);
        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView=$(R.id.zixun_recycler_view);
        mRefreshLayout = $(R.id.refreshLayout);
        mClassicsHeader =  (ClassicsHeader) mRefreshLayout.getRefreshHeader ();
        mClassicsHeader .setLastUpdateTime(new Date (System.currentTimeMillis () - (int) System.currentTimeMillis ()));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));//自定义日期格式
        mDrawableProgress = mClassicsHeader.getProgressView().getDrawable();
        //刷新
        mRefreshLayout.setOnRefreshListener (new OnRefreshListener () {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage=1;
                list ();
            }
        });
        //加载
        mRefreshLayout.setOnLoadmoreListener (new OnLoadmoreListener () {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                currentPage++;
                list ();
            }
        });
        // Starts the first load through the OnRefreshListener, so it asks for page 1.
        mRefreshLayout.autoRefresh();

    }

    @Override
    public void initData() {
        tixian.setOnClickListener(this);
        // The title bar's return action closes this screen.
        back.setReturnListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish ();
            }
        });

    }
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            default:
            break;
            case R.id.shouyi_button:
                // Appending "" turns the Editable into a String; only an empty field is caught
                // here, other bad input fails in parseDouble below.
                if (TextUtils.isEmpty (money.getText () + "")){
                    ToastUtil.showSingletonShort ("请输入提现金额");
                }else {
                    try {
                        // Any text parseDouble rejects, such as "abc", lands in the catch and
                        // shows the same prompt as an empty field.
                        double money_mony=Double.parseDouble (money.getText () + "");
                        // rounded to whole fen and sent as a decimal, e.g. "113.0"
                        String mon=""+(double)Math.round (money_mony*100);
                        // Math.round returns a long and the cast to double adds the ".0" suffix;
                        // typing 12.34 sends "1234.0".
                        tixian (mon);
                    } catch (NumberFormatException e) {
                        ToastUtil.showSingletonShort ("请输入提现金额");
                    }
                }
            break;
            case R.id.duihuan_button:
                if (TextUtils.isEmpty (duihuan_edit.getText () + "")){
                    ToastUtil.showSingletonShort ("请输入兑换个数");
                }else {
                    // The typed text is sent as is under the jewel key.
                    duihuan (duihuan_edit.getText () + "");
                }
                break;
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }
        //刷新
    private void parseJsonRefresh(String result){
        // A page-1 reply replaces all items and rebuilds the adapter, and only the refresh spinner
        // is stopped.
        currentPage=1;
        bean=gson.fromJson (result,Tixian_Bean.class);
        mDatas.clear ();
        mDatas.addAll (bean.getData ());
        recycler ();
        mAdapter.notifyDataSetChanged ();
        mRefreshLayout.finishRefresh();
    }
    //加载
    private void parseJsonMore(String result){

        bean=gson.fromJson (result,Tixian_Bean.class);
        mDatas.addAll (bean.getData ());
        // Items are appended first, so an empty page adds nothing; it then hands its page back so
        // the next load-more repeats it, and shows the end-of-list toast.
        if (bean.getData ().size ()>0){
            mAdapter.notifyDataSetChanged ();
        }else {
            currentPage--;
            ToastUtil.showSingletonShort ("最后一条");
        }
        mRefreshLayout.finishLoadmore();
    }
    /**
     * Shared by both parse methods; getshouyi and the post callbacks parse with JsonParser or
     * JSONObject instead.
     */
    Gson gson=new Gson ();
    /**
     * Creates a fresh vertical-list adapter over mDatas; only parseJsonRefresh calls it, so
     * load-more needs a refresh to have run first.
     */
    private void recycler(){
        mRecyclerView.setLayoutManager (mLayoutManager);
        mRecyclerView.setAdapter (mAdapter = new BaseQuickAdapter<Tixian_Bean.DataBean, BaseViewHolder>(R.layout.item_shouyi,mDatas) {
                                        @Override
                                        protected void convert(BaseViewHolder holder, Tixian_Bean.DataBean bean) {
                                            SuperTextView superTextView=holder.getView(R.id.shouyi);
                                            double money=Double.parseDouble(bean.getMoney ()+"");
                                            // money is in hundredths: a value of 1234 shows as
                                            // 12.34元.
                                            superTextView.setLeftString (money/100+"元");
                                            // Status 0 shows as waiting; every other value shows
                                            // as success.
                                            superTextView.setCenterString(bean.getStatus()==0?"等待中":"成功");
                                            superTextView.setRightString (bean.getCreate_time ());

                                        }
                                    }
        );
    }
    /**
     * Reads data.in_gift, data.jewel and data.total from the reply; the first two are shown as
     * sent, while total is divided by 100, so "2500" shows as 25.0.
     */
    private void getshouyi(){
        SharedPreferences pres = getSharedPreferences("TCUserInfo", 0);
        String userid = pres.getString("userid", "");
        Map<String, String> map = new HashMap <> ();
        map.put ("userid", userid);
        VolleyRequestUtil.RequestPost (this, "https://api.example/income_statistics", "tag", map, new VolleyListenerInterface (this,
        VolleyListenerInterface.mListener,
        VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JsonParser parse =new JsonParser();  //创建json解析器
                    // A reply that cannot be parsed as JSON is caught below and leaves all three
                    // views unchanged.
                    JsonObject data =(JsonObject) parse.parse(result);
                    String gift = data.get("data").getAsJsonObject().get("in_gift").getAsString();
                    shouyi.setText(gift);
                    String jewel = data.get("data").getAsJsonObject().get("jewel").getAsString();
                    duihuan_text.setText(jewel);
                    String total = data.get("data").getAsJsonObject().get("total").getAsString();
                    double total1=Double.parseDouble(total);
                    ketixian.setText(""+total1/100);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace ();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Only a toast; the summary views keep their old values.
                ToastUtil.showSingletonShort ("服务器异常，请稍后重试");
            }
        });
    }
    /**
     * Posts the withdrawal in hundredths as built in widgetClick; a 200 code shows a success toast
     * and calls autoRefresh, whose list() call reloads the summary on a 200 reply.
     */
    private void tixian(String e){
        SharedPreferences pres = getSharedPreferences("TCUserInfo", 0);
        String userid = pres.getString("userid", "");
        Map<String, String> map = new HashMap <> ();
        map.put ("userid", userid);
        map.put ("money", e);

        VolleyRequestUtil.RequestPost (this, "https://api.example/application_presentation", "tag", map, new VolleyListenerInterface (this,
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    //把string转换成json对象
                    //获取返回的code
                    JSONObject jsonObject = new JSONObject(result);
                    // getString also turns a numeric code into its text, so a JSON 200 matches the
                    // "200" case.
                    String code = jsonObject.getString("code");
                    switch (code){
                        case "200":
                            ToastUtil.showSingletonShort ("提现成功，请等待打款");
                            mRefreshLayout.autoRefresh();
                            break;
                        default:
                            // Any other code shows the failure toast and nothing is reloaded.
                            ToastUtil.showSingletonShort ("提现失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort ("服务器异常，请稍后重试");
            }
        });
    }
    /**
     * Same request and reply handling as tixian, posting the exchange count under jewel to the
     * gift_to_jewel endpoint.
     */
    private void duihuan(String e){
        SharedPreferences pres = getSharedPreferences("TCUserInfo", 0);
        String userid = pres.getString("userid", "");
        Map<String, String> map = new HashMap <> ();
        map.put ("userid", userid);
        map.put ("jewel", e);
        VolleyRequestUtil.RequestPost (this, "https://api.example/gift_to_jewel", "tag", map, new VolleyListenerInterface (this,
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    //把string转换成json对象
                    //获取返回的code
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    switch (code){
                        case "200":
                            ToastUtil.showSingletonShort ("兑换成功");
                            // As in tixian, a successful exchange reloads the list and, through
                            // it, the summary.
                            mRefreshLayout.autoRefresh();
                            break;
                        default:
                            ToastUtil.showSingletonShort ("兑换失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort ("服务器异常，请稍后重试");
            }
        });
    }
    /**
     * Loads one page of ten records for the page in currentPage; the reply's code decides whether
     * the page is parsed or the spinners are just stopped.
     */
    private void list(){
        SharedPreferences pres = getSharedPreferences("TCUserInfo", 0);
        String userid = pres.getString("userid", "");
        Map <String, String> map = new HashMap <> ();
        map.put ("page",""+currentPage);
        map.put ("num","10");
        map.put ("userid", userid);
        VolleyRequestUtil.RequestPost (this, "https://api.example/application_list", "tag", map, new VolleyListenerInterface (this,
                VolleyListenerInterface.mListener,
                VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                TXLog.d("fragment2",  "result--" + result);
                //加载完成后解析Json,进行展示
                try {
                    //把string转换成json对象
                    //获取返回的code
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    switch (code){
                        case "200":
                            // The summary is reloaded on every 200 reply, load-more pages
                            // included, before the page is parsed.
                            getshouyi();
                            if (currentPage==1){
                                // currentPage is 1 for refresh and higher for load-more, which
                                // picks the parse path.
                                parseJsonRefresh (result);
                            }else {
                                parseJsonMore (result);
                            }
                            break;
                        default:
                            // On a non-200 code both spinners stop and currentPage keeps the page
                            // that was sent.
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefresh();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtil.showSingletonShort ("服务器异常，请稍后重试");
                // a failed load-more gives back the page it asked for
                if (currentPage>1){
                    currentPage--;
                }
                // Both finish calls are made because either spinner may be the one running.
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefresh();
            }
        });
    }
}
