/*
 * Binds video entries from MatchVideoSingUpModel into the same recommenditem_layout rows that
 * RecommendListViewAdapter uses, and adds colour styling per video state. Each row shows a cover,
 * title, play count, avatar and nickname. video_state picks the overlay, the title background and
 * the star icon colour. The adapter owns its list: UpDate replaces it and AddDate extends it, both
 * followed by notifyDataSetChanged. getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.tencent.qcloud.matchvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.model.MatchVideoSingUpModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

@SuppressWarnings("all")
public class SingUpListViewAdapter extends BaseAdapter {
    Context context;
    /**
     * Rows owned by the adapter. getCount, getItem and getView all read this list.
     */
    private List<MatchVideoSingUpModel.DataBean.VideosBean> date;
    LayoutInflater inflater;

    /**
     * A non-null list is copied, so UpDate can be given the caller's same list. Null starts an
     * empty list.
     */
    public SingUpListViewAdapter(List<MatchVideoSingUpModel.DataBean.VideosBean> date, Context context) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        if (date != null) {
            this.date = new ArrayList<>(date);
        } else {
            this.date = new ArrayList<>();
        }
    }

    /**
     * 更新数据
     *
     * @param date
     */
    public void UpDate(List<MatchVideoSingUpModel.DataBean.VideosBean> date) {
        // Null is ignored. Otherwise the adapter's own list is cleared and refilled in place.
        if (date != null) {
            this.date.clear();
            this.date.addAll(date);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新数据
     *
     * @param date
     */
    public void AddDate(List<MatchVideoSingUpModel.DataBean.VideosBean> date) {
        // Null is ignored. Otherwise items are appended after the existing rows, so earlier
        // positions keep their items.
        if (date != null) {
            this.date.addAll(date);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return date != null ? date.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not an id taken from the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered. The ViewHolder kept in its tag
        // avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommenditem_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.recommenditem_matchname.setSelected(true);
        holder.recommenditem_username.setSelected(true);
        // Each case sets the overlay, the title background and the star together, so a recycled
        // row never mixes colours from two states. 0 gives yellow with the overlay hidden, 1 gives
        // green with its status label, and 2 gives red with another label. Any other value leaves
        // the previous styling in place.
        switch (date.get(position).getVideo_state()){
            case 0:
                // With the overlay gone, the match name and player number are not rewritten, since
                // they are not shown.
                holder.recommenditem_matchbg.setVisibility(View.GONE);
                holder.recommenditem_videoname.setBackgroundResource(R.drawable.listitem_name_yellowbg);
                holder.recommenditem_xing.setImageResource(R.mipmap.dc_star_yellow);
                break;
            case 1:
                holder.recommenditem_matchbg.setVisibility(View.VISIBLE);
                holder.recommenditem_matchbg.setBackgroundResource(R.mipmap.bg_m_green);
                holder.recommenditem_videoname.setBackgroundResource(R.drawable.listitem_name_greenbg);
                holder.recommenditem_xing.setImageResource(R.mipmap.dc_star_green);
                holder.recommenditem_state.setText("进行中");
                // An empty match name is replaced by the same fixed default text used for the
                // title and nickname.
                holder.recommenditem_matchname.setText(date.get(position).getMatch_info().getName().equals("")?"晒赛短视频":date.get(position).getMatch_info().getName());
                // An empty user id shows the label followed by 0. Otherwise the label is followed
                // by the id, so an id of 7 displays as the label then 7.
                holder.recommenditem_usernum.setText(date.get(position).getUserid().equals("")?"选手编号：0":"选手编号："+date.get(position).getUserid());
                break;
            case 2:
                holder.recommenditem_matchbg.setVisibility(View.VISIBLE);
                holder.recommenditem_matchbg.setBackgroundResource(R.mipmap.bg_m_red);
                holder.recommenditem_videoname.setBackgroundResource(R.drawable.listitem_name_redbg);
                holder.recommenditem_xing.setImageResource(R.mipmap.dc_star_red);
                holder.recommenditem_state.setText("已结束");
                holder.recommenditem_matchname.setText(date.get(position).getMatch_info().getName().equals("")?"晒赛短视频":date.get(position).getMatch_info().getName());
                holder.recommenditem_usernum.setText(date.get(position).getUserid().equals("")?"选手编号：0":"选手编号："+date.get(position).getUserid());
                break;
        }
        // The title falls back to the default text when it is the empty string.
        holder.recommenditem_videoname.setText(date.get(position).getTitle().equals("")?"晒赛短视频":date.get(position).getTitle());
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_head);
        // Unlike RecommendListViewAdapter, the avatar comes straight from the video item rather
        // than from a nested user object. default_head is used as the placeholder.
        Glide.with(context).load(date.get(position).getAvatar()).apply(requestOptions).into(holder.recommenditem_headerimg);
        // The cover image goes through the xUtils image loader, while the avatar above uses Glide.
        x.image().bind(holder.recommenditem_img,date.get(position).getFrontcover());
        holder.recommenditem_playnum.setText(date.get(position).getPlay_num());
        // The nickname falls back to the default text only when it is the empty string.
        holder.recommenditem_username.setText(date.get(position).getNickname().equals("")?"晒赛短视频":date.get(position).getNickname());
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so a rebind only has to set values and
     * styling.
     */
    class ViewHolder {
        ImageView  recommenditem_img;
        ImageView  recommenditem_xing;
        ImageView  recommenditem_headerimg;
        TextView recommenditem_matchname;
        TextView recommenditem_usernum;
        TextView recommenditem_state;
        TextView recommenditem_videoname;
        TextView recommenditem_username;
        TextView recommenditem_playnum;
        RelativeLayout recommenditem_matchbg;

        public ViewHolder(View itemView) {
            recommenditem_img= (ImageView) itemView.findViewById(R.id.recommenditem_img);
            recommenditem_xing= (ImageView) itemView.findViewById(R.id.recommenditem_xing);
            recommenditem_headerimg= (ImageView)itemView.findViewById(R.id.recommenditem_headerimg);
            recommenditem_matchname= (TextView) itemView.findViewById(R.id.recommenditem_matchname);
            recommenditem_usernum= (TextView) itemView.findViewById(R.id.recommenditem_usernum);
            recommenditem_state= (TextView) itemView.findViewById(R.id.recommenditem_state);
            recommenditem_videoname= (TextView) itemView.findViewById(R.id.recommenditem_videoname);
            recommenditem_username= (TextView) itemView.findViewById(R.id.recommenditem_username);
            recommenditem_playnum= (TextView) itemView.findViewById(R.id.recommenditem_playnum);
            recommenditem_matchbg= (RelativeLayout)itemView.findViewById(R.id.recommenditem_matchbg);
        }
    }
}
