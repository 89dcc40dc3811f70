/*
 * Contract a RecyclerView adapter fulfils for sticky headers: a group id for each row position,
 * plus creating and binding a header view.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
        long getHeaderId(int position);
        T onCreateHeaderViewHolder(ViewGroup parent);
        void onBindHeaderViewHolder(T viewHolder, int position);

    }
