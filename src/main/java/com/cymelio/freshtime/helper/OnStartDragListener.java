/*
 * One callback that receives a RecyclerView view holder to start dragging.
 */
package com.cymelio.freshtime.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
