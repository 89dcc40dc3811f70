/*
 * Callbacks to dismiss the item at a position or move one between positions.
 */
package com.cymelio.freshtime.helper;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
