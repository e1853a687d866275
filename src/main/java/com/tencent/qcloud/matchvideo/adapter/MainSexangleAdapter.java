/*
 * Adapter for a CustomAdapter tag layout. It keeps its own copy of the texts and builds each tag
 * in code as a gray rounded TextView, reusing a passed-in view when there is one.
 */
package com.tencent.qcloud.matchvideo.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history as tags: one rounded TextView per text.
 */
public class MainSexangleAdapter extends CustomAdapter {

    private final Context context;
    /**
     * This is an owned copy, so later changes to the caller's list reach the adapter only through
     * another UpDate.
     */
    private final List<String> list = new ArrayList<>();

    public MainSexangleAdapter(Context context, List<String> list) {
        this.context = context;
        UpDate(list);
    }

    /** Shows a copy of list; null shows nothing. */
    public void UpDate(List<String> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across UpDate.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A passed convertView is assumed to be a TextView made here; its style is kept and only
        // its text is replaced.
        TextView tag = (TextView) convertView;
        if (tag == null) {
            // 6 dp in pixels. At density 2.0 that is 12 px, which gives 24 px left and right, 12
            // px top and bottom, and a 36 px corner radius below.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
            tag = new TextView(context);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tag.setTextColor(0xff333333);
            tag.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xffeeeeee);
            background.setCornerRadius(pad * 3);
            tag.setBackground(background);
        }
        tag.setText(list.get(position));
        return tag;
    }
}
