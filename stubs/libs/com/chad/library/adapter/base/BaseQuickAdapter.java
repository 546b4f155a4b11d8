/*
 * Stand-in for the list adapter library that the shipped build carries under the shrunk package
 * com.a.a.a.a, which no registry serves: a RecyclerView adapter over a list that inflates one row
 * layout, lets the subclass bind each row, and reports clicks on a row's registered child views.
 */
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class a_2 extends RecyclerView.Adapter<b_2> {
    private final int layoutResId;
    private final List data;
    /** Hears clicks on the rows' registered child views. */
    public a_3 式;

    public a_2(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    /** Binds one item to its row. */
    protected abstract void 驶(b_2 holder, Object item);

    @Override
    public b_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new b_2(view, this);
    }

    @Override
    public void onBindViewHolder(b_2 holder, int position) {
        驶(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The view with the given id in the row at this position, or null when the row is not laid out. */
    public static View 驶(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    public interface a_3 {
        void 驶(View view, int position);
    }
}
