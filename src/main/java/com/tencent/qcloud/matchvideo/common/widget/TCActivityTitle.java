/*
 * Builds a title bar in code instead of from a layout: a back label pinned to the left and a
 * single-line title centred, both children of this RelativeLayout. The title comes from the XML
 * attribute when the view is inflated, and setTitle replaces it later.
 */
package com.tencent.qcloud.matchvideo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;

/**
 * Title bar: a back text on the left and the title (attribute app:tcTitle, or setTitle) in the
 * middle.
 */
public class TCActivityTitle extends RelativeLayout {

    private final TextView back;
    private final TextView title;

    public TCActivityTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp in pixels for this screen, truncated; at density 2.0 this is 24 px, so the minimum
        // height is 96 px (48dp).
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setMinimumHeight(pad * 4);

        back = new TextView(context);
        back.setText("‹ 返回");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(pad, 0, pad, 0);
        // The back label fills the bar's height, so taps anywhere in that column reach it.
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(back, backParams);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar, whatever the back label's width.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        // Read after the children exist; without the attribute the title starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TCActivityTitle);
        title.setText(a.getString(R.styleable.TCActivityTitle_tcTitle));
        a.recycle();
    }

    /**
     * Until this is called the back label has no click listener.
     */
    public void setReturnListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
