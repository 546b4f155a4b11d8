/*
 * Stand-in for the child click listener of the list adapter library under the shrunk package
 * com.a.a.a.a, which no registry serves: reports a click on a registered child view, with the row's
 * position, to the adapter's listener.
 */
package com.a.a.a.a;

import android.view.View;

public class b_2$1 implements View.OnClickListener {
    private final b_2 holder;

    public b_2$1(b_2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.式 != null && holder.讬.contains(v.getId())) {
            holder.adapter.式.驶(v, holder.式());
        }
    }
}
