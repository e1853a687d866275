/*
 * Shows the user's order records as a paged list with pull-to-refresh and automatic load-more.
 * Both gestures go through GetDate, which requests the page held in the page field from
 * HttpClien.GetUserOrderList and parses the reply into MoneyList.DataBean items. Page 1 replaces
 * the adapter's rows and later pages append to them. page advances only when a non-empty page
 * arrives, so an empty reply leaves it pointing at the same page for the next attempt.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.MoneyList;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

public class GetMoneyListActivity extends AppCompatActivity {

    private ListView mList;
    private MoneyListAdapter adapter;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;

    /**
     * Next page number to request, counted from 1. Example: after page 1 returns rows it becomes
     * 2; if page 2 then returns nothing, a last-page toast is shown and it stays 2.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money_list);
        initview();
    }

    private void initview() {
        mSwipeRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        // Lets the layout start load-more on its own as the list reaches its end, without a pull
        // gesture.
        mSwipeRefreshLayout.setAutoLoadMore(true);
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 before fetching makes the reply replace the rows instead of
                // appending, and load-more is re-enabled for the fresh list.
                page=1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        mEmptyView = findViewById(R.id.tv_listview_empty);
        mList=(ListView)findViewById(R.id.match_list);
        // A null list makes the adapter start with its own empty ArrayList, which UpDate and
        // AddDate then fill in place.
        adapter=new MoneyListAdapter(null,this);
        mList.setAdapter(adapter);
        // The empty view is shown while the adapter reports zero rows.
        mList.setEmptyView(mEmptyView);
        initDate();
    }

    private void initDate( ) {
        GetDate();
    }

    private void GetDate(){
        HttpClien.GetUserOrderList(String.valueOf(page), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)){
                    List<MoneyList.DataBean>list = MyJson.formatDataToList(result, MoneyList.class).getData();
                    // Spinners are ended here and again in onFinished; on an error reply only
                    // onFinished ends them.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty page after the first means the end was reached, and page is not
                    // advanced.
                    if (list.size()==0){
                        if (page!=1){
                            DHLOG.TOAST("已经最后一页");
                        }
                    }else {
                        if (page==1){
                            adapter.UpDate(list);
                        }else {
                            adapter.AddDate(list);
                        }
                        page++;
                    }
                }else {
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
                // Runs after every outcome, including the empty onError, so the refresh and
                // load-more indicators never stay spinning.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Has the public void (View) signature that an android:onClick attribute in a layout requires.
     */
    public void finishthis(View view) {
        finish();
    }

    /**
     * Adapter over a list that it owns and mutates; rows reuse recycled views through a holder
     * stored in each view's tag.
     */
    class MoneyListAdapter extends BaseAdapter{
        List<MoneyList.DataBean> data;
        Context context;
        LayoutInflater inflater;

        public MoneyListAdapter(List<MoneyList.DataBean> data, Context context) {
            this.context = context;
            inflater=LayoutInflater.from(context);
            if (data!=null){
                this.data=data;
            }else {
                this.data=new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return data!=null?data.size():0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoneyListViewHolder holder;
            // Inflate only when no recycled view is available; otherwise the holder saved in the
            // tag spares repeated findViewById calls.
            if (convertView==null){
                convertView=inflater.inflate(R.layout.moneylistitem,parent,false);
                holder=new MoneyListViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder=(MoneyListViewHolder)convertView.getTag();
            }
           holder.time.setText(data.get(position).getCreatetime());
           // Concatenation with an empty string turns the fee value into a String before it is
           // set.
           holder.money.setText(""+data.get(position).getTotal_fee());
            return convertView;
        }

        /**
         * Replaces all rows; a null list is ignored and leaves the current rows untouched.
         */
        public void UpDate(List<MoneyList.DataBean> dataBeanList) {
            if (dataBeanList!=null){
                this.data.clear();
                this.data.addAll(dataBeanList);
                notifyDataSetChanged();
            }
        }
        /**
         * Appends a page below the existing rows; null is ignored.
         */
        public void AddDate(List<MoneyList.DataBean> dataBeanList) {
            if (dataBeanList!=null){
                this.data.addAll(dataBeanList);
                notifyDataSetChanged();
            }
        }

        class MoneyListViewHolder{
            TextView time,money;
            public MoneyListViewHolder(View view){
                time=(TextView)view.findViewById(R.id.time);
                money=(TextView)view.findViewById(R.id.money);
            }
        }
    }
}
