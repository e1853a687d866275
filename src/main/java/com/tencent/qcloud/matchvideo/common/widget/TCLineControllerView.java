/*
 * Builds a settings row in code: a horizontal line with the label from the XML attribute and an
 * arrow at its end. The row is clickable, so a listener set on the row itself gets taps anywhere
 * on it.
 */
package com.tencent.qcloud.matchvideo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;

/**
 * Settings row: its label (attribute app:tcName) and an arrow; the row itself takes the clicks.
 */
public class TCLineControllerView extends LinearLayout {

    public TCLineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels on every side, truncated.
        setPadding(pad, pad, pad, pad);
        setClickable(true);

        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TCLineControllerView);
        name.setText(a.getString(R.styleable.TCLineControllerView_tcName));
        a.recycle();
        // Zero width with weight 1 gives the label all the space the arrow leaves, which pushes
        // the arrow to the right edge.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(arrow);
    }
}
