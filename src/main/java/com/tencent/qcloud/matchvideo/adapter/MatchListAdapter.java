/*
 * Backs a list of match rows built from MyMatchListModel.DataBean items, each showing a banner, a
 * name, a start and end date, and a rank. UpDate replaces the rows and AddDate appends to them,
 * and both call notifyDataSetChanged so the list redraws. Tapping a row's matchclick area first
 * writes the id given at construction to shared preferences under "personid". It then opens
 * MatchMsgActivity for that row's match.
 */
package com.tencent.qcloud.matchvideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.mainui.activity.MatchMsgActivity;
import com.tencent.qcloud.matchvideo.model.MyMatchListModel;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

@SuppressWarnings("ALL")
public class MatchListAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    List<MyMatchListModel.DataBean> data;
    LayoutInflater inflater;
    /**
     * Id passed in by the caller. It is never displayed and is only written to shared preferences
     * when a row is tapped.
     */
    String id;

    /**
     * The given list is stored as is, not copied, so later UpDate and AddDate calls change the
     * caller's list object too. A null list is replaced by a fresh empty one, so getItem and
     * getView always have a list to read.
     */
    public MatchListAdapter(List<MyMatchListModel.DataBean> data,Context context,String id) {
        this.id=id;
        this.context=context;
        inflater = LayoutInflater.from(context);
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }
    }

    /**
     * 更新数据
     *
     * @param data
     */
    public void UpDate(List<MyMatchListModel.DataBean> data) {
        // Null is ignored and the current rows stay. Otherwise the rows are cleared and refilled
        // in place.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新数据
     *
     * @param data
     */
    public void AddDate(List<MyMatchListModel.DataBean> data) {
        if (data != null) {
            // Appends after the existing rows. For example, 10 rows plus 5 new ones gives 15, with
            // the new items at positions 10 to 14.
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so the id for an item changes when rows before it are
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when the list has none to reuse. Its ViewHolder is cached in the
        // view tag so the findViewById lookups run once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mymatchlist_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.match_name.setSelected(true);
        // The banner path from the model is appended to a fixed base address before loading. Every
        // field is set on each call because a recycled row still holds the previous item's values.
        x.image().bind(holder.match_img,"https://media-bucket.example/"+data.get(position).getMatch_info().getMatch_banner());
        holder.match_name.setText(data.get(position).getMatchname());
        // The dates are joined with two dashes, so a start of A and an end of B display as "A--B".
        holder.match_date.setText(data.get(position).getMatch_info().getStrat_time() + "--" +data.get(position).getMatch_info().getEnd_time());
        holder.match_num.setText(data.get(position).getRank());
        // The position is stored on the clickable area so that the single shared listener, this
        // adapter, can tell which row was tapped.
        holder.matchclick.setTag(position);
        holder.matchclick.setOnClickListener(this);
        return convertView;
    }

    class ViewHolder {
        ImageView match_img;
        TextView match_name;
        TextView match_date;
        TextView match_num;
        LinearLayout matchclick;

        public ViewHolder(View itemView) {
            match_img = (ImageView) itemView.findViewById(R.id.match_img);
            match_name = (TextView) itemView.findViewById(R.id.match_name);
            match_date = (TextView) itemView.findViewById(R.id.match_date);
            match_num = (TextView) itemView.findViewById(R.id.match_num);
            matchclick = (LinearLayout) itemView.findViewById(R.id.matchclick);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.matchclick:
                // The id is saved before startActivity, so it is already in preferences by the
                // time the new screen is created.
                SPUtil.setSharedStringData("personid",id);
                Intent detailIntent = new Intent(context, MatchMsgActivity.class);
                // The match id is a string in the model and must parse as an integer. The extras
                // carry that id, the match name and a fixed type of 1.
                detailIntent.putExtra("id",Integer.parseInt(data.get((int) v.getTag()).getMatchid()));
                detailIntent.putExtra("name",data.get((int) v.getTag()).getMatchname());
                detailIntent.putExtra("type",1);
                context.startActivity(detailIntent);
                break;
        }
    }
}
