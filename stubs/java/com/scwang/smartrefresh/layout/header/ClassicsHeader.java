// Stand-in for SmartRefreshLayout 1.0.x (not served by any registry here): the classic header row (progress icon, state text, last update time).
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout {

    private final ImageView progress;
    private final TextView title;
    private final TextView time;
    private DateFormat timeFormat = new SimpleDateFormat("'上次更新' MM-dd HH:mm", Locale.CHINA);
    private Date lastUpdateTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // The progress view is a fixed grey dot that never spins, unlike ClassicsHeader's animated
        // progress drawable.
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(0xff999999);
        dot.setIntrinsicWidth(pad * 2);
        dot.setIntrinsicHeight(pad * 2);
        progress = new ImageView(context);
        progress.setImageDrawable(dot);
        addView(progress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        title = new TextView(context);
        // The title stays at the refreshing text in every state, while ClassicsHeader changes it
        // for pull, release, refreshing and finished.
        title.setText("正在刷新...");
        time = new TextView(context);
        texts.addView(title);
        texts.addView(time);
        addView(texts);
    }

    public void setLastUpdateTime(Date date) {
        lastUpdateTime = date;
        showTime();
    }

    public void setTimeFormat(DateFormat format) {
        timeFormat = format;
        showTime();
    }

    public ImageView getProgressView() {
        return progress;
    }

    private void showTime() {
        time.setText(lastUpdateTime == null ? "" : timeFormat.format(lastUpdateTime));
    }
}
