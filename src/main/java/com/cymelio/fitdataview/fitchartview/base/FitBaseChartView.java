package com.cymelio.fitdataview.fitchartview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.daltetor.fitdata.datasource.FitDataSource;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSeriesRender;

import java.util.Date;

/**
 * Base of the chart views. A chart shows one day (mDateType 0) or one week (1) of steps
 * (mDataType 0), heartbeat (1) or sleep (2). After a long press (which sets dispatchTouchEvent) a
 * marker line and a tip follow the finger until it is lifted; meanwhile the parents, such as the
 * chart pager, do not take the touch.
 */
public class FitBaseChartView extends FitBaseView {
    public Date mDate;
    public int mDateType;
    public int mDataType;

    protected FitDataSource mFitDataSource;
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer renderer;
    protected SupportSeriesRender barSeriesRender;
    protected XYSeriesRenderer r;
    protected GraphicalView graphicalView;
    protected View lineView;
    protected TextView lineViewText;
    protected boolean dispatchTouchEvent = false;

    private boolean touchable = true;

    public FitBaseChartView(Context context) {
        super(context);
    }

    public FitBaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitBaseChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChartType(Date date, int dateType, int dataType) {
        mDate = date;
        mDateType = dateType;
        mDataType = dataType;
    }

    public void setData(FitDataSource fitDataSource, Context context) {
        mFitDataSource = fitDataSource;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    /** A new empty view of the same kind; charts override this. */
    public FitBaseChartView initView() {
        return null;
    }

    /** Tip for row pos; the data source's current row must already be pos. */
    protected void showTips(int pos) {
        showTips(mFitDataSource.getRowTitle());
    }

    protected void showTips(String str) {
        lineViewText.setText(str);
    }

    /** The row drawn under the x position x of the chart view, or -1 when there is none. */
    protected int thePoint(float x, GraphicalView view) {
        if (view == null) {
            return -1;
        }
        return view.getPointIndex(x);
    }

    /** Label of half-hour slot pos of a day chart, as FitDataManager.getTitleTime: 17 gives "8:30". */
    protected String getTime(int pos) {
        return pos / 2 + ":" + (pos % 2 == 0 ? "00" : "30");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEvent && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = ev.getAction();
        if (dispatchTouchEvent && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dispatchTouchEvent = false;
            lineView.setVisibility(INVISIBLE);
            lineViewText.setVisibility(INVISIBLE);
        }
        return super.dispatchTouchEvent(ev);
    }
}
