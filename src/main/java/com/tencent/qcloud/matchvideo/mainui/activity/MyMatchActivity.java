/*
 * Shows one user's match list, asking GetUserMatchList for 10 items per page, with pull-to-refresh
 * and load-more both going through GetDate. Each page is reversed before it is shown. Page 1
 * replaces mMatchList and the adapter contents, and later pages append to them. The callback's
 * onFinished stops both spinners.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.adapter.MatchListAdapter;
import com.tencent.qcloud.matchvideo.common.utils.MyJson;
import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.model.MyMatchListModel;
import com.tencent.qcloud.matchvideo.utils.DHLOG;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于显示某个人的大赛列表
 */

public class MyMatchActivity extends AppCompatActivity {

    private String id;
    private int persontype;

    private TextView title;
    private View mEmptyView;
    private int page = 1;
    private TwinklingRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private List<MyMatchListModel.DataBean> mMatchList = new ArrayList<>();
    private MatchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_match);
        // The user whose matches are listed; it is sent with each request and also given to
        // MatchListAdapter.
        id = getIntent().getStringExtra("id");
        persontype = getIntent().getIntExtra("persontype", 0);
        initview();
    }

    private void initview() {
        title = findViewById(R.id.title);
        // persontype 1 sets the "TA的大赛" header; any other value keeps the layout's own title.
        if (persontype == 1) {
            title.setText("TA的大赛");
        }
        mSwipeRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        mSwipeRefreshLayout.setEnableLoadmore(true);
        mSwipeRefreshLayout.setEnableRefresh(true);
        mSwipeRefreshLayout.setAutoLoadMore(true);
        // Load-more requests the current page, while refresh resets page to 1 and turns load-more
        // back on.
        mSwipeRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetDate();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                initDate();
                refreshLayout.setEnableLoadmore(true);
            }
        });

        mEmptyView = findViewById(R.id.tv_listview_empty);
        mListView = findViewById(R.id.match_list);
        // Starts with no data; each page's rows arrive through UpDate or AddDate.
        adapter = new MatchListAdapter(null, this, id);
        mListView.setAdapter(adapter);
        mListView.setEmptyView(mEmptyView);
        initDate();
    }

    private void initDate() {
        GetDate();
    }

    private void GetDate() {
        // The page number and the fixed page size 10 are sent as strings.
        HttpClien.GetUserMatchList(id, String.valueOf(page), "10", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (IsSuccessJson.SuccessJson(result)) {

                    MyMatchListModel myMatchListModel =  MyJson.formatDataToList(result, MyMatchListModel.class);
                    List<MyMatchListModel.DataBean> data = myMatchListModel.getData();
                    mSwipeRefreshLayout.finishRefreshing();
                    mSwipeRefreshLayout.finishLoadmore();

                    // An empty page leaves the list and page unchanged: after page 1 it only
                    // toasts "已经最后一页", and on page 1 it leaves the current rows on screen.
                    if (data.size() == 0) {
                        if (page != 1)
                            DHLOG.TOAST("已经最后一页");
                    } else {
                            // Only the rows within each page are reversed, not the whole list: a
                            // page [A, B, C] is shown as C, B, A, after the rows of earlier pages.
                            Collections.reverse(data);

                        // Page 1 replaces the rows, and later pages append to both mMatchList and
                        // the adapter; each non-empty page moves page on by one.
                        if (page == 1) {
                            mMatchList.clear();
                            mMatchList.addAll(data);
                            adapter.UpDate(mMatchList);
                        } else {
                            mMatchList.addAll(data);
                            adapter.AddDate(data);
                        }
                        page++;
                    }
                } else {
                    IsSuccessJson.NoSuccessJsonMsg(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls onFinished once a request ends, so error and cancel outcomes also stop
            // the spinners here.
            @Override
            public void onFinished() {
mSwipeRefreshLayout.finishRefreshing();
                mSwipeRefreshLayout.finishLoadmore();
            }
        });
    }

    public void finishthis(View view) {
        finish();
    }
}
