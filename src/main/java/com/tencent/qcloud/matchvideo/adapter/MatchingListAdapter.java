/*
 * Shows the same match rows as MatchListAdapter, but as a single-choice picker: each row's uuyy
 * panel is hidden and a check icon is shown instead. checkedPosition holds the one chosen row, or
 * -1 when none is chosen. Tapping a check icon toggles that choice and reports the new value to
 * the onListener given at construction. UpDate replaces the rows and AddDate appends to them, and
 * each then calls notifyDataSetChanged.
 */
package com.tencent.qcloud.matchvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.model.MyMatchListModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

@SuppressWarnings("ALL")
public class MatchingListAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    List<MyMatchListModel.DataBean> data;
    LayoutInflater inflater;
    /**
     * Index into data of the chosen row, or -1 when nothing is chosen. At most one row is chosen
     * at a time.
     */
    int checkedPosition=-1;

    /**
     * Callback told of every selection change. It receives the new position as text.
     */
    onListener listenerl;

    public MatchingListAdapter(List<MyMatchListModel.DataBean> data, Context context, onListener l) {
        this.listenerl = l;
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (data != null) {
            // The list is stored without copying, so updates also change the caller's list. A null
            // list becomes an empty one.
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
        // checkedPosition is not touched here, so the same index stays marked after the rows are
        // replaced.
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
            // Only appends, so existing indices, including checkedPosition, keep pointing at the
            // same items.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mymatchlist_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The shared row layout is adapted for picking. uuyy is hidden and the check icon is shown
        // on every bind, including for recycled rows.
        holder.uuyy.setVisibility(View.GONE);
        holder.ischecked.setVisibility(View.VISIBLE);
        holder.ischecked.setTag(position);
        holder.ischecked.setOnClickListener(this);
        // The icon is set on every bind so a recycled row never shows another row's state. With
        // checkedPosition 3, row 3 gets icon_checked2 and every other row gets icon_checked. With
        // -1, every row gets icon_checked.
        if (checkedPosition != -1) {
            if(checkedPosition==position) {
                holder.ischecked.setBackgroundResource(R.mipmap.icon_checked2);
            }else{
                holder.ischecked.setBackgroundResource(R.mipmap.icon_checked);
            }
        }else{
            holder.ischecked.setBackgroundResource(R.mipmap.icon_checked);
        }
        // Unlike MatchListAdapter, the match image value is passed to the loader as is, with no
        // base address in front.
        x.image().bind(holder.match_img,data.get(position).getMatch_info().getMatch_image());
        holder.match_name.setText(data.get(position).getMatchname());
        holder.match_date.setText(data.get(position).getMatch_info().getStrat_time() + "--" +data.get(position).getMatch_info().getEnd_time());
        holder.match_num.setText(data.get(position).getRank());
        holder.matchclick.setTag(position);
        holder.matchclick.setOnClickListener(this);
        return convertView;
    }

    class ViewHolder {
        ImageView match_img;
        ImageView ischecked;
        LinearLayout uuyy;
        TextView match_name;
        TextView match_date;
        TextView match_num;
        LinearLayout matchclick;

        public ViewHolder(View itemView) {
            ischecked = (ImageView) itemView.findViewById(R.id.ischecked);
            match_img = (ImageView) itemView.findViewById(R.id.match_img);
            match_name = (TextView) itemView.findViewById(R.id.match_name);
            match_date = (TextView) itemView.findViewById(R.id.match_date);
            match_num = (TextView) itemView.findViewById(R.id.match_num);
            matchclick = (LinearLayout) itemView.findViewById(R.id.matchclick);
            uuyy = (LinearLayout) itemView.findViewById(R.id.uuyy);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ischecked:
                // Toggles the choice: tapping the chosen row clears it, and tapping any other row
                // moves the choice there. For example, with checkedPosition 2, tapping row 2 sets
                // -1 and the listener gets "-1"; tapping row 5 instead sets 5 and it gets "5".
                if(checkedPosition== (int) v.getTag()){
                    checkedPosition=-1;
                }else{
                    checkedPosition = (int) v.getTag();
                }
                // The listener runs after the new value is stored. There is no
                // notifyDataSetChanged here, so the icons only change when the list next rebinds
                // its rows.
                listenerl.OnListener(checkedPosition+"");
                break;
        }
    }
    /**
     * Callback for selection changes. The string is checkedPosition turned into text by
     * concatenation.
     */
    public interface onListener{
        void OnListener(String data);
    }
}
