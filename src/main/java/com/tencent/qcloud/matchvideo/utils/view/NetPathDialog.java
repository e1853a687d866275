/*
 * Shows a caller-chosen layout in a dialog without a title and forwards taps on chosen child views
 * to one listener. The constructor inflates layoutRes and registers the dialog itself as the click
 * handler on each id in clickIds. onClick hands the dialog and the tapped view to the listener,
 * which tells views apart by id and can dismiss the dialog through its first argument.
 */
package com.tencent.qcloud.matchvideo.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Dialog showing the layout layoutRes; taps on the views named in clickIds go to the
 * OnCenterItemClickListener.
 */
public class NetPathDialog extends Dialog implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(NetPathDialog dialog, View view);
    }

    private final View customView;
    private OnCenterItemClickListener listener;

    public NetPathDialog(Context context, int layoutRes, int[] clickIds) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        customView = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(customView);
        // The layout draws its own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        for (int id : clickIds) {
            View view = customView.findViewById(id);
            // Ids not found in the layout are skipped rather than causing a failure.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are ignored.
        if (listener != null) {
            listener.OnCenterItemClick(this, v);
        }
    }
}
