/*
 * Two no-argument callbacks a view holder implements for select and clear.
 */
package com.cymelio.freshtime.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
