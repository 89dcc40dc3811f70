package com.cymelio.freshtime.view.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.cymelio.freshtime.view.chartlistview.ChartListViewAdapter;

/**
 * The Health tab's list of past days over its own ChartListViewAdapter. It sits inside the tab's
 * scroll view, so it measures to the full height of its rows and does not scroll itself.
 */
public class FitListView extends ListView {
    private ChartListViewAdapter chartListViewAdapter;

    public FitListView(Context context) {
        super(context);
        init(context);
    }

    public FitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        chartListViewAdapter = new ChartListViewAdapter(context);
        setAdapter(chartListViewAdapter);
    }

    public int getListCount() {
        return chartListViewAdapter.getCount();
    }

    /** Reloads the days from the store and redraws the rows. */
    public void updateData() {
        chartListViewAdapter.initData();
        chartListViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
