/*
 * Lists picked media as thumbnails followed by an add cell. getItemCount and getItemViewType agree
 * that the slot just after the last media item is the add cell, and that slot exists only while
 * the list is below mSelectMax. Taps on the add cell go to the constructor's listener. Delete
 * marks remove items from the list directly. Taps on a thumbnail reach the optional item listener
 * with the cell's current position.
 */
package com.tencent.qcloud.matchvideo.userinfo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.qcloud.matchvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked media of a post: a thumbnail with a delete mark per file, then an add cell while
 * fewer than the maximum are picked. The list is the caller's own, so deletions show there too.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;
    private final Context mContext;
    private final onAddPicClickListener mAddPicClickListener;
    private List<LocalMedia> mList = new ArrayList<>();
    private int mSelectMax = 9;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        mContext = context;
        mAddPicClickListener = addPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        // Keeps the reference, not a copy. It does not refresh the grid, so call
        // notifyDataSetChanged after setting a new list.
        mList = list;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // While below the maximum there is one extra cell for adding. With mSelectMax 9, 3 items
        // give 4 cells and 9 items give 9, so the add cell disappears once the list is full.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position mList.size() is the slot after the last item. It exists only when getItemCount
        // added the add cell, so a full list yields no TYPE_ADD.
        return position == mList.size() ? TYPE_ADD : TYPE_MEDIA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Both kinds inflate the same layout, so each branch sets its own scale type, image
            // and delete visibility.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(mList.get(position).getPath()).into(holder.image);
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time and checked, because the holder may be unbound
                // (NO_POSITION) or point past the list after earlier removals. Removing and then
                // rebinding shifts later items down and brings back the add cell if the list was
                // full.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < mList.size()) {
                    mList.remove(index);
                    notifyDataSetChanged();
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.grid_image);
            delete = view.findViewById(R.id.grid_delete);
        }
    }
}
