/*
 * Stand-in for the row view holder of the list adapter library under the shrunk package
 * com.a.a.a.a, which no registry serves.
 */
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.LinkedHashSet;

public class b_2 extends RecyclerView.ViewHolder {
    /** The ids of the child views whose clicks are reported. */
    public final LinkedHashSet<Integer> 讬 = new LinkedHashSet<>();
    final a_2 adapter;

    public b_2(View itemView, a_2 adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /** The child view with this id. */
    public View 式(int viewId) {
        return itemView.findViewById(viewId);
    }

    /** The row's position. */
    public int 式() {
        return getLayoutPosition();
    }
}
