/*
 * Shows a paged list of matches fetched over HTTP, with pull-to-refresh and load-more through a
 * TwinklingRefreshLayout around a ListView. The `page` field is shared state: refresh resets it to
 * 1, and each successful, non-empty response advances it. A first-page response replaces the
 * adapter's rows and later pages append to them. The inner adapter binds each row and opens
 * MatchMsgActivity when a row is tapped, passing a different `type` extra for the card and for its
 * list label.
 */
package com.tencent.qcloud.matchvideo.mainui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.mainui.activity.MatchMsgActivity;
import com.tencent.qcloud.matchvideo.model.GetListingModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class ListFragment extends Fragment {
    private ListView rlv;
    private TwinklingRefreshLayout refreshlayout;
    private HomeAdapter adapter;


    /**
     * Number of the next page to request. Example: after pages 1 and 2 have loaded it holds 3; an
     * empty or failed response leaves it unchanged.
     */
    private int page = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        initview(view);
        return view;
    }


    private void initview(View view) {
        rlv = view.findViewById(R.id.rlv);
        refreshlayout = view.findViewById(R.id.refreshlayout);
        // Passing null makes the adapter create its own empty list, which setNewData and addData
        // then fill in place.
        adapter = new HomeAdapter(getContext(), null);
        rlv.setAdapter(adapter);

        refreshlayout.setEnableLoadmore(true);//加载更多
        refreshlayout.setEnableRefresh(true);
        refreshlayout.setAutoLoadMore(true);
        refreshlayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting before the request makes the success branch replace the rows instead
                // of appending to them.
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);//开启上拉加载功能
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Requests the current `page` as is; only the response handler advances it.
                GetDate();
            }
        });
        // First load when the view is created, with `page` still 1.
        initDate();
    }


    private void initDate() {
        GetDate();
    }

    private void GetDate() {
        HttpClien.GetListing(page, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {
                    GetListingModel model = new Gson().fromJson(result, GetListingModel.class);
                    List<GetListingModel.DataBean> data = model.getData();
                    // Both indicators are finished whichever gesture started the request, so
                    // neither spinner is left running.
                    refreshlayout.finishRefreshing();
                    refreshlayout.finishLoadmore();
                    // An empty page does not advance `page`, so the next load-more asks for the
                    // same page again; on page 1 the existing rows stay untouched and no toast is
                    // shown.
                    if (data.size() == 0) {
                        if (page != 1) {
                            DHLOG.TOAST("已经最后一页");
                        }
                    } else {
                        if (page == 1) {
                            adapter.setNewData(data);
                        } else {
                            adapter.addData(data);
                        }
                        // Advanced only after rows arrive, e.g. page 1 loaded leads to page 2
                        // being requested on load-more.
                        page++;
                    }
                } else {
                    // The unsuccessful body goes to the helper, and `page` keeps its value.
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only the indicators stop; `page` is unchanged, so a retry
                // requests the same page.
                refreshlayout.finishRefreshing();
                refreshlayout.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //===============================首页展示适配器===============================
    class HomeAdapter extends BaseAdapter implements View.OnClickListener {
        LayoutInflater inflater;
        Context context;
        List<GetListingModel.DataBean> data;

        /**
         * A null list is replaced by an empty one, so getCount, getView and the update methods
         * always have a list to work on.
         */
        public HomeAdapter(Context context, List<GetListingModel.DataBean> data) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            if (null != data) {
                this.data = data;
            } else {
                this.data = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles row views: a new row is inflated only when none is offered, and its
            // ViewHolder is kept in the view's tag so later binds skip the findViewById lookups.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.listingitem_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.listing_title.setSelected(true);
            x.image().bind(holder.listing_img, data.get(position).getMatch_image());
            // A null name is shown as an empty title rather than passed to setText.
            holder.listing_title.setText(data.get(position).getName() != null ? data.get(position).getName() : "");
            holder.listing_personnum.setText("已参赛" + data.get(position).getNums() + "人");
            holder.listing_day.setText("剩" + data.get(position).getRemainingTime() + "天");


            // The row position is stored in the tag for onClick to read; every bind overwrites it,
            // so a recycled view always carries the position of the row it currently shows.
            holder.listing_list.setOnClickListener(this);
            holder.listing_list.setTag(position);

            holder.listing_parent.setOnClickListener(this);
            holder.listing_parent.setTag(position);
            return convertView;
        }

        /**
         * Both branches reset the stored "personid" to "0" and pass the row's id and name; they
         * differ only in the `type` extra, 2 for the list label and 1 for the whole card.
         */
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.listing_list:
                    SPUtil.setSharedStringData("personid", "0");
                    intent = new Intent(context, MatchMsgActivity.class);
                    intent.putExtra("id", data.get((Integer) v.getTag()).getId());
                    intent.putExtra("name", data.get((Integer) v.getTag()).getName());
                    intent.putExtra("type", 2);
                    context.startActivity(intent);
                    break;
                case R.id.listing_parent:
                    SPUtil.setSharedStringData("personid", "0");
                    intent = new Intent(context, MatchMsgActivity.class);
                    intent.putExtra("id", data.get((Integer) v.getTag()).getId());
                    intent.putExtra("name", data.get((Integer) v.getTag()).getName());
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                    break;
            }
        }

        class ViewHolder {

            private ImageView listing_img;
            private TextView listing_title;
            private TextView listing_personnum,listing_day;
            private TextView listing_list;
            private CardView listing_parent;

            public ViewHolder(View view) {
                listing_img = (ImageView) view.findViewById(R.id.listing_img);
                listing_title = (TextView) view.findViewById(R.id.listing_title);
                listing_personnum = (TextView) view.findViewById(R.id.listing_personnum);
                listing_day = (TextView) view.findViewById(R.id.listing_day);
                listing_list = (TextView) view.findViewById(R.id.listing_list);
                listing_parent = (CardView) view.findViewById(R.id.listing_parent);
            }
        }

        /**
         * Clears and refills the same list instance instead of swapping references; a null
         * argument is ignored and leaves the rows as they were.
         */
        public void setNewData(List<GetListingModel.DataBean> data) {
            if (data != null) {
                this.data.clear();
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends a later page after the current rows; a null argument is ignored.
         */
        public void addData(List<GetListingModel.DataBean> data) {
            if (data != null) {
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }
    }
}
