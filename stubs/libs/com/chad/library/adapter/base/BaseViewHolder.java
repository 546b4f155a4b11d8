/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (com.chad.library.adapter.base),
 * which no registry serves: the row view holder of BaseQuickAdapter.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.LinkedHashSet;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /** The ids of the child views whose clicks are reported. */
    public final LinkedHashSet<Integer> childClickViewIds = new LinkedHashSet<>();
    final BaseQuickAdapter adapter;

    public BaseViewHolder(View itemView, BaseQuickAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /** The child view with this id. */
    public View getView(int viewId) {
        // Looks the view up on every call, where the library's holder caches views by id.
        return itemView.findViewById(viewId);
    }
}
