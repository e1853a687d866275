// Stand-in for the com.github.library quick adapter (not served by any registry here): a RecyclerView adapter over a list that inflates the item layout and hands each row to convert().
package com.github.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected Context mContext;
    private final List<T> data;
    private final int layoutResId;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this(data, layoutResId);
    }

    public BaseQuickAdapter(List<T> data, int layoutResId) {
        // The caller's list is kept (not copied): callers change it and then notify.
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    /** Removes the row's item; the caller tells the view (notifyItemRemoved). */
    public void remove(int position) {
        data.remove(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        // Holders are plain BaseViewHolders, the holder type every caller declares.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
    }
}
