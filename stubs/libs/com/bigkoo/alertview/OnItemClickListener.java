/*
 * Stand-in for the AlertView library's item click listener (com.bigkoo.alertview), which no
 * registry serves. The cancel button answers -1, the other buttons 0, 1, ... in order.
 */
package com.bigkoo.alertview;

/**
 * The library's listener also receives the AlertView object first.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
