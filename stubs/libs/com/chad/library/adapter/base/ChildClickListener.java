/*
 * Stand-in for the child click listener of BaseRecyclerViewAdapterHelper's BaseViewHolder
 * (com.chad.library.adapter.base), which no registry serves: reports a click on a registered child
 * view, with the row's position, to the adapter's listener.
 */
package com.chad.library.adapter.base;

import android.view.View;

public class ChildClickListener implements View.OnClickListener {
    private final BaseViewHolder holder;

    public ChildClickListener(BaseViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.onItemChildClickListener != null && holder.childClickViewIds.contains(v.getId())) {
            // Passes the layout position as is, where the library subtracts the header count.
            holder.adapter.onItemChildClickListener.onItemChildClick(v, holder.getLayoutPosition());
        }
    }
}
