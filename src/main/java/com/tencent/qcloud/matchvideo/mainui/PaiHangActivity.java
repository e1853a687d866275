/*
 * Shows a ranking web page for the user id passed in the intent, with three selectable periods.
 * Each period row calls showData, which makes its own indicator view visible, hides the other two
 * and loads the ranking URL with type d, w or m. The screen opens on the third row.
 */
package com.tencent.qcloud.matchvideo.mainui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.matchvideo.R;

import java.util.Locale;

public class PaiHangActivity extends AppCompatActivity {

    WebView mWebView;
    LinearLayout mLlWeekView;
    LinearLayout mLlAllView;
    View mViewAll;
    View mViewWeek;
    private LinearLayout mLlDayView;
    private String userID;
    private View mViewDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pai_hang);
        // If the "userID" extra is absent, this is null and the query carries the text "null" as
        // the id.
        userID = getIntent().getStringExtra("userID");
        Log.e("$$$", "onCreate: " + userID);
        mWebView = findViewById(R.id.order_wv);
        mLlWeekView = findViewById(R.id.ll_week);
        mLlAllView = findViewById(R.id.ll_all);
        mViewAll = findViewById(R.id.view_all);
        mViewWeek = findViewById(R.id.view_week);
        mLlDayView = findViewById(R.id.ll_day);
        mViewDay = findViewById(R.id.day_week);

        mLlDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showData(0);
            }
        });
        mLlWeekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showData(1);
            }
        });

        mLlAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showData(2);
            }
        });
        setpview();
    }

    /**
     * Opens on index 2, the row whose indicator is mViewAll.
     */
    private void setpview() {
        showData(2);
    }

    /**
     * Indexes 0, 1 and 2 pair the day, week and all rows with types d, w and m. Any other index
     * would leave url empty, but only these three are ever passed here.
     */
    private void showData(int index) {
        String url = "";
        switch (index) {
            case 0:
                mViewDay.setVisibility(View.VISIBLE);
                mViewWeek.setVisibility(View.GONE);
                mViewAll.setVisibility(View.GONE);
                url = String.format(Locale.CHINA, "http://live.example//rank?userid=" + userID + "&type=d");
                break;
            case 1:
                mViewDay.setVisibility(View.GONE);
                mViewWeek.setVisibility(View.VISIBLE);
                mViewAll.setVisibility(View.GONE);
                url = String.format(Locale.CHINA, "http://live.example//rank?userid=" + userID + "&type=w");
                break;
            case 2:
                mViewDay.setVisibility(View.GONE);
                mViewWeek.setVisibility(View.GONE);
                mViewAll.setVisibility(View.VISIBLE);
                url = String.format(Locale.CHINA, "http://live.example//rank?userid=" + userID + "&type=m");
                break;
        }

        mWebView.loadUrl(url);
    }

    /**
     * Takes a View so it can serve as a click handler, and closes the screen.
     */
    public void guanbi(View view) {
        finish();
    }
}
