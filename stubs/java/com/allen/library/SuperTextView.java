// Stand-in for SuperTextView (not served by any registry here): a row with a left, a centre and a right text; the left text can come from android:text.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {

    private final TextView left;
    private final TextView center;
    private final TextView right;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        left = new TextView(context);
        center = new TextView(context);
        center.setGravity(Gravity.CENTER);
        right = new TextView(context);
        right.setGravity(Gravity.END);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // Only android:text is read, as the left text; the library's own attributes for the left,
        // centre and right texts are never read by this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        left.setText(a.getText(0));
        a.recycle();
    }

    public void setLeftString(CharSequence text) {
        left.setText(text);
    }

    public void setCenterString(CharSequence text) {
        center.setText(text);
    }

    public void setRightString(CharSequence text) {
        right.setText(text);
    }
}
