/*
 * Shows a paged, pull-to-refresh list of system messages inside a TwinklingRefreshLayout, as a
 * Fragment. GetDate is the only request path; pull-to-refresh first resets page to 1, while
 * load-more asks for whatever page currently holds. A successful page 1 replaces the shown
 * entries, later pages append, and page only advances when a reply carries entries. mMsgList and
 * the adapter's own list are kept in step by hand, so a tapped row position maps to a message
 * whose id opens SysMsgInfoActivity.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.SysMsgListModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class SystemMessageActivity extends Fragment implements AdapterView.OnItemClickListener {
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private SysMsgAdapter adapter;
    private ListView systemmessage_list;
    private View mEmptyView;
    /**
     * Next page number to request. For example, after pages 1 and 2 have loaded, page is 3 and
     * load-more asks for page 3; pull-to-refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Holds the same entries in the same order as adapter.data. onItemClick indexes it with the
     * ListView position, so any change to one list must be made to the other.
     */
    List<SysMsgListModel.DataBean> mMsgList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_system_message, container,false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        mSwipeRefreshLayout = (TwinklingRefreshLayout) view.findViewById
                (R.id.systemmessage_refresh);
        mSwipeRefreshLayout.setEnableLoadmore(true);//是否启用上拉加载功能
        mSwipeRefreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        mSwipeRefreshLayout.setAutoLoadMore(true);//是否在加载到底view的时候自动加载更多
        //监听
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more does not touch page, so a failed or empty request is retried with the
                // same page number on the next load-more.
                GetDate();
            }
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting page before the request makes GetDate treat the reply as page 1, which
                // replaces the lists instead of appending.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });
        mEmptyView = view.findViewById(R.id.tv_listview_empty);
        systemmessage_list = (ListView) view.findViewById(R.id.systemmessage_list);
        // The empty view appears while the adapter's count is 0, for example before the first
        // reply arrives or when page 1 comes back empty.
        systemmessage_list.setEmptyView(mEmptyView);
        // Passing null makes the adapter create its own empty list, separate from mMsgList.
        adapter = new SysMsgAdapter(null,getContext());
        systemmessage_list.setAdapter(adapter);
        systemmessage_list.setOnItemClickListener(this);
        // First load when the view is created; page is still 1 here.
        initDate();
    }

    private void GetDate() {
        HttpClien.GetMsgList(page,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                if (IsSuccessJson.SuccessJson(json)) {
                    Gson gson = new Gson();
                    List<SysMsgListModel.DataBean> data = gson.fromJson(json, SysMsgListModel.class).getData();
                    // Both indicators are stopped whichever gesture started the request;
                    // onFinished stops them again for the paths that skip this branch.
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();
                    // An empty reply changes neither page nor either list; the last-page toast is
                    // shown only beyond page 1, and on page 1 the current rows stay as they are.
                    if (data.size()==0) {
                        if (page != 1){
                            DHLOG.TOAST("已经最后一页");
                        }
                    }
                    else {
                        // Page 1 clears mMsgList and refills it, and UpDate replaces the adapter's
                        // list with those entries.
                        if (page == 1){
                            mMsgList.clear();
                            mMsgList.addAll(data);
                            adapter.UpDate(mMsgList);
                        }
                        else {
                            // Later pages append the same reply to both lists, so positions stay
                            // aligned.
                            mMsgList.addAll(data);
                            adapter.AddDate(data);
                        }
                        // Advances only after a non-empty page. For example, if page 1 returns 10
                        // entries, page becomes 2 and the next load-more appends the second page.
                        page+=1;
                    }
                }
                else {
                    IsSuccessJson.NoSuccessJsonMsg(json);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error is only logged; page is unchanged, so the next load-more asks for the
                // same page again.
                DHLOG.E(ex.toString());
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the refresh and
                // load-more indicators stop on every outcome.
                mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    private void initDate() {
        GetDate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), SysMsgInfoActivity.class);
        // The position indexes mMsgList, which mirrors the adapter. The id is turned into a string
        // with +"" because SysMsgInfoActivity reads it with getStringExtra.
        intent.putExtra("Msg_id", mMsgList.get(position).getMsg_id()+"");
        startActivity(intent);
    }

    /**
     * Owns its own data list, replaced by UpDate and extended by AddDate, each of which calls
     * notifyDataSetChanged so the ListView redraws.
     */
    class SysMsgAdapter extends BaseAdapter {
        List<SysMsgListModel.DataBean> data;
        LayoutInflater inflater;
        Context context;
        public SysMsgAdapter(List<SysMsgListModel.DataBean> data, Context cxt){
            context = cxt;
            inflater = LayoutInflater.from(cxt);
            if (data!=null){
                this.data = data;
            }
            else {
                this.data = new ArrayList<>();
            }
        }
        @Override
        public int getCount() {
            // data is never null after the constructor, so the null check only guards a count of
            // 0.
            return data!=null?data.size():0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; onItemClick looks entries up by position, not by
            // this id.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            SysMsgViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; the holder is kept in the
            // view's tag so recycled rows skip the findViewById calls.
            if (convertView==null){
                view = inflater.inflate(R.layout.msglistitem_layout,parent,false);
                viewHolder = new SysMsgViewHolder(view);
                view.setTag(viewHolder);
            }
            else {
                view = convertView;
                viewHolder = (SysMsgViewHolder) convertView.getTag();
            }
            // Type 0 gets the system message icon; every other type value gets the notice icon.
            if (data.get(position).getMsg_info().getType()== 0)
                viewHolder.msgtype.setImageResource(R.mipmap.icon_systemmessage);
            else
                viewHolder.msgtype.setImageResource(R.mipmap.icon_notice2);
            viewHolder.messagetext.setText(data.get(position).getMsg_info().getContent());
            viewHolder.title.setText(data.get(position).getMsg_info().getSummary());
            return view;
        }

        /**
         * A null list is ignored. Otherwise the entries are copied into this adapter's own list,
         * so clearing mMsgList later does not empty the adapter.
         */
        public void UpDate(List<SysMsgListModel.DataBean> list){
            if (list!=null){
                data.clear();
                data.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends after the existing rows; a null list is ignored.
         */
        public void AddDate(List<SysMsgListModel.DataBean> list){
            if (list!=null){
                data.addAll(list);
                notifyDataSetChanged();
            }
        }
        /**
         * Caches the three row views looked up once per inflated row.
         */
        class SysMsgViewHolder{
            TextView messagetext;
            ImageView msgtype;
            TextView title;
            public SysMsgViewHolder(View view){
                messagetext = (TextView) view.findViewById(R.id.messagetext);
                msgtype = (ImageView) view.findViewById(R.id.msgtype);
                title = (TextView) view.findViewById(R.id.title);
            }
        }
    }
}
