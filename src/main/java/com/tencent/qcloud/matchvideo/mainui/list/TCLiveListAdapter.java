/*
 * Each grid cell reuses a recycled view or inflates item_live_list. It then fills the cover,
 * avatar and texts from the TCVideoInfo at that position. Every field is rewritten, so a recycled
 * cell carries nothing over from its last item.
 */
package com.tencent.qcloud.matchvideo.mainui.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.matchvideo.R;

import java.util.ArrayList;

/**
 * Grid cells of the VOD list: cover, title, pusher, viewers and likes.
 */
public class TCLiveListAdapter extends ArrayAdapter<TCVideoInfo> {
    /**
     * The activity serves both for inflation and for Glide, so image loads follow its lifecycle.
     */
    private final Activity mActivity;

    public TCLiveListAdapter(Activity activity, ArrayList<TCVideoInfo> objects) {
        // The resource id is 0 because getView inflates its own layout.
        super(activity, 0, objects);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.item_live_list, parent, false);
        // The nickname falls back to the user id when null or empty. The viewer and like counts
        // are shown behind fixed labels.
        TCVideoInfo info = getItem(position);
        Glide.with(mActivity).load(info.frontcover).into((ImageView) view.findViewById(R.id.live_cover));
        Glide.with(mActivity).load(info.avatar)
                .apply(new RequestOptions().placeholder(R.drawable.default_head))
                .into((ImageView) view.findViewById(R.id.live_avatar));
        ((TextView) view.findViewById(R.id.live_title)).setText(info.title);
        ((TextView) view.findViewById(R.id.live_nickname)).setText(info.nickname == null || info.nickname.isEmpty() ? info.userid : info.nickname);
        ((TextView) view.findViewById(R.id.live_members)).setText("观看 " + info.viewerCount);
        ((TextView) view.findViewById(R.id.live_likes)).setText("赞 " + info.likeCount);
        return view;
    }
}
