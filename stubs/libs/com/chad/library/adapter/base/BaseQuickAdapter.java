/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library.adapter.base),
 * which no registry serves: a RecyclerView adapter over a list that inflates one row layout, lets
 * the subclass bind each row, and reports clicks on a row's registered child views.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Not generic, unlike the library's BaseQuickAdapter<T, K>, and has no header, footer or empty
 * views.
 */
public abstract class BaseQuickAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final int layoutResId;
    private final List data;
    /** Hears clicks on the rows' registered child views. */
    public OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    /** Binds one item to its row. */
    protected abstract void convert(BaseViewHolder helper, Object item);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new BaseViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The view with the given id in the row at this position, or null when the row is not laid out. */
    public static View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    public interface OnItemChildClickListener {
        /**
         * The library's listener also receives the adapter as its first argument.
         */
        void onItemChildClick(View view, int position);
    }
}
