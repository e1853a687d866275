/*
 * Shows a grid of recharge amounts, one text cell per ItemModel, and keeps a single selected
 * index. replaceAll loads new items, remembers the Context used to inflate cells and clears the
 * selection. A tap stores that cell's position, rebinds every cell so only it is drawn
 * highlighted, and then calls the registered listener with the position.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.matchvideo.R;

import java.util.ArrayList;

/**
 * The recharge amounts: one cell per ItemModel; a tap marks that cell and reports its position.
 */
public class DemoAdapter extends RecyclerView.Adapter<DemoAdapter.ViewHolder> {
    private final ArrayList<ItemModel> mItems = new ArrayList<>();
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;
    /**
     * Index of the highlighted cell; -1 means none, and since positions start at 0 no cell matches
     * it.
     */
    private int mSelected = -1;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void replaceAll(ArrayList<ItemModel> items, Context context) {
        mContext = context;
        mItems.clear();
        mItems.addAll(items);
        mSelected = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the Context saved by replaceAll, so replaceAll must have run before the
        // RecyclerView creates any cell.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_demo_amount, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        boolean selected = position == mSelected;
        holder.text.setText(mItems.get(position).text);
        holder.text.setBackgroundColor(selected ? Color.parseColor("#e53935") : Color.parseColor("#f2f2f2"));
        holder.text.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position rather than the bound one, which can be
                // stale after list changes. notifyDataSetChanged then rebinds all cells so the
                // earlier choice loses its colour. An unbound holder gives NO_POSITION (-1), which
                // clears the mark and is passed on as is.
                mSelected = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(v, mSelected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.amount_text);
        }
    }
}
