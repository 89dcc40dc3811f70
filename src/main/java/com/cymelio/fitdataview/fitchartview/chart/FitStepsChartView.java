/*
 * Draws a steps bar chart, one bar per data row, with a movable marker line and a text box for the
 * touched bar. initUi sets up the single-series renderer and the hidden marker views. setData
 * walks the data source to fill the series and scale the Y axis, then attaches the chart and, if
 * touchable, the marker views. Touch events move the marker, select the row under it through move,
 * and write either showTips text or a zero or title line into the box. newInstance and initView
 * return fresh views of this class.
 */
package com.cymelio.fitdataview.fitchartview.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.FitData;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.R;
import com.cymelio.fitdataview.ResourceHelper;
import com.cymelio.fitdataview.fitchartview.base.FitBaseChartView;
import com.cymelio.fitdataview.fitchartview.base.FitBaseView;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.SupportBarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;

public class FitStepsChartView extends FitBaseChartView {
    private static final String TAG = "FitStepsChartView";
    private Context context;

    public FitStepsChartView(Context context) {
        super(context);
        // Only stores the context. The renderer and marker views are created in initUi, which
        // receives its own context parameter.
        this.context = context;
    }

    public FitStepsChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FitStepsChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void initUi(Context context) {
        // Marks the view as showing steps. The single series uses one bar color and a
        // SupportSeriesRender in BOTH selection mode.
        mDataType = FitData.STEPS;
        barSeriesRender = new SupportSeriesRender();
        barSeriesRender.setSelectedChartType(SupportSelectedChartType.BOTH);
        r = new XYSeriesRenderer();
        r.setColor(ResourceHelper.getColor(context, "fitview_steps_bar"));
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(true);
        r.setChartValuesTextSize(25);

        renderer = new XYMultipleSeriesRenderer();
        renderer.setClickEnabled(true);
        renderer.addSeriesRenderer(r);
        renderer.setMarginsColor(ResourceHelper.getColor(context, "fitview_chart_bg"));
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(ResourceHelper.getColor(context, "fitview_chart_bg"));
        // X starts at -1, leaving one unit before the first bar at x = 0. The Y max of 1000 is
        // replaced in setData. Zero X and Y label counts turn off automatic axis labels.
        renderer.setXAxisMin(-1);
        renderer.setYAxisMin(0);
        renderer.setAxisTitleTextSize(20.0f);
        renderer.setDisplayValues(false);
        renderer.setPanEnabled(false, false);
        renderer.setBarSpacing(0.1f);
        renderer.setZoomEnabled(false, false);
        renderer.setAxisTitleTextSize(20.0f);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.WHITE);
        renderer.addSupportRenderer(barSeriesRender);
        renderer.setLabelsTextSize(18);
        renderer.setYAxisMax(1000);
        renderer.setXLabels(0);
        renderer.setYLabels(0);
        renderer.setShowLegend(false);

        // The marker line is 3 px wide, full height minus 50 px margins top and bottom, and starts
        // hidden at x = 50.
        RelativeLayout.LayoutParams layoutParamsLineView = new RelativeLayout.LayoutParams(3, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsLineView.setMargins(0, 50, 0, 50);
        lineView = new View(getContext());
        lineView.setLayoutParams(layoutParamsLineView);
        lineView.setBackgroundColor(ResourceHelper.getColor(context, "fitview_tips_line"));
        lineView.setX(50);
        lineView.setVisibility(INVISIBLE);

        // The text box is pinned to the top, with white text, a drawable background and 15 px
        // padding. It starts hidden.
        RelativeLayout.LayoutParams layoutParamsLineViewText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLineViewText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsLineViewText.setMargins(2, 0, 2, 4);
        lineViewText = new TextView(getContext());
        lineViewText.setLayoutParams(layoutParamsLineViewText);
        lineViewText.setTextColor(Color.WHITE);

        lineViewText.setBackgroundResource(ResourceHelper.getDrawableID(context, "fit_text_view"));
        lineViewText.setX(50);
        lineViewText.setPadding(15, 15, 15, 15);
        lineViewText.setVisibility(INVISIBLE);

    }

    /**
     * Down and move share the same logic. Nothing changes when the source is null or empty.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mFitDataSource != null && mFitDataSource.getCount() != 0) {
                    lineView.setX(ev.getX());
                    // Centers the box on the finger, then clamps it to the chart's left and right
                    // edges. For example, x 20 with width 100 gives -30, which becomes 0.
                    lineViewText.setX(ev.getX() - lineViewText.getMeasuredWidth() / 2);
                    if (lineViewText.getX() < 0) {
                        lineViewText.setX(0);
                    }
                    if (lineViewText.getX() + lineViewText.getWidth() > graphicalView.getWidth()) {
                        lineViewText.setX(graphicalView.getWidth() - lineViewText.getWidth());
                    }
                    // Selects the touched row first, so getSteps below reads that row. A -1 from
                    // thePoint leaves the row and text unchanged.
                    if (thePoint(lineView.getX(), graphicalView) != -1) {
                        mFitDataSource.move(thePoint(lineView.getX(), graphicalView));
                    }


                    // A bar with steps gets full tips. A zero-step bar gets a zeroed calories and
                    // steps line with its time for DAY, or the row title for WEEK. Other date
                    // types leave the text unchanged.
                    if ((thePoint(lineView.getX(), graphicalView) != -1) && ((mFitDataSource.getSteps() != 0) )) {
                        showTips(thePoint(lineView.getX(), graphicalView));
                    } else {
                        if (thePoint(lineView.getX(), graphicalView) != -1) {
                            if (mDateType == FitData.DAY) {
                                lineViewText.setText("0" + getContext().getString(R.string.calories) + " 0" + getContext().getString(R.string.steps_fitview) + "(" + getTime(thePoint(lineView.getX(), graphicalView)) + ")");
                            } else if (mDateType == FitData.WEEK) {
                                lineViewText.setText(mFitDataSource.getStringValue("title"));
                            }
                        }
                    }
                }
                break;
            // Dragging repeats the down handling so the marker follows the finger.
            case MotionEvent.ACTION_MOVE:
                if (mFitDataSource != null && mFitDataSource.getCount() != 0) {
                    lineView.setX(ev.getX());
                    lineViewText.setX(ev.getX() - lineViewText.getMeasuredWidth() / 2);
                    if (lineViewText.getX() < 0) {
                        lineViewText.setX(0);
                    }
                    if (lineViewText.getX() + lineViewText.getWidth() > graphicalView.getWidth()) {
                        lineViewText.setX(graphicalView.getWidth() - lineViewText.getWidth());
                    }
                    if (thePoint(lineView.getX(), graphicalView) != -1) {
                        mFitDataSource.move(thePoint(lineView.getX(), graphicalView));
                    }


                    if ((thePoint(lineView.getX(), graphicalView) != -1) && ((mFitDataSource.getSteps() != 0) )) {
                        showTips(thePoint(lineView.getX(), graphicalView));
                    } else {
                        if (thePoint(lineView.getX(), graphicalView) != -1) {
                            if (mDateType == FitData.DAY) {
                                lineViewText.setText("0" + getContext().getString(R.string.calories) + " 0" + getContext().getString(R.string.steps_fitview) + "(" + getTime(thePoint(lineView.getX(), graphicalView)) + ")");
                            } else if (mDateType == FitData.WEEK) {
                                lineViewText.setText(mFitDataSource.getStringValue("title"));
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Always forwards the event, so the chart still sees touches for its long-click listener.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setData(FitDataSource fitDataSource, Context context) {
        super.setData(fitDataSource, context);
        // One series with one point per row. X is the row index, starting at 0, and Y is that
        // row's steps.
        XYSeries series = new XYSeries("");

        if (mDateType == FitData.WEEK) {
            // Only weekly charts get a fixed bar width. Other date types keep the renderer
            // default.
            renderer.setBarWidth(38);
        }


        // With X min -1 and X max equal to the count, five rows give bars at 0 to 4 inside a -1 to
        // 5 axis.
        renderer.setXAxisMax(fitDataSource.getCount());

        int maxValue = 0;
        // Rewinds the cursor so the loop reads rows from the first one, and tracks the largest
        // step count for scaling.
        fitDataSource.moveToFirst();

        for (int i = 0; i < fitDataSource.getCount(); i++) {
            int value = fitDataSource.getSteps();
            if (value > maxValue) {
                maxValue = value;
            }
            fitDataSource.getRowTitle();
            series.add(i, value);
            fitDataSource.moveToNext();
        }

        mDataset = new XYMultipleSeriesDataset();
        mDataset.addSeries(series);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 50 px top margin keeps the chart clear of the top-aligned text box.
        params.setMargins(0, 50, 0, 0);

        graphicalView = ChartFactory.getSupportBarChartView(context, mDataset, renderer, SupportBarChart.Type.STACKED);
        // Leaves headroom above the tallest bar. For example, a max of 9000 gives 12000, so that
        // bar reaches three quarters of the height. All-zero data gives 0.
        int topValue = maxValue * 4 / 3;
        Log.d(TAG, "topValue:" + topValue + " maxValue:" + maxValue);
        renderer.setYAxisMax(topValue);
        // Passes the data source's target value on to the renderer.
        renderer.setTargetValue(fitDataSource.getTargetValue());
        graphicalView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press sets the base flag and shows the marker line and text box.
                dispatchTouchEvent = true;
                lineView.setVisibility(VISIBLE);
                lineViewText.setVisibility(VISIBLE);
                return true;
            }
        });

        addView(graphicalView, params);
        // When not touchable, the marker views are not added here, so touch updates to them never
        // show.
        if (isTouchable()) {
            addView(lineView);
            addView(lineViewText);
        }
    }

    @Override
    protected void showTips(int pos) {
        super.showTips(pos);
        if ( mDateType==FitData.DAY){
            String str=DateTools.formatDateTimeUnSec(DateTools.StringToDate(mFitDataSource.getStringValue("time")));
            lineViewText.setText(mFitDataSource.getStringValue("calories")+context.getString(R.string.calories)+" " + mFitDataSource.getSteps()+context.getString(R.string.steps_fitview)+"(" + str+ ")" );
        }else if (mDateType==FitData.WEEK){
            lineViewText.setText(mFitDataSource.getStringValue("time")+" " + mFitDataSource.getStringValue("title")+" " +mFitDataSource.getIntValue("steps")+context.getString(R.string.steps_fitview));
        }
    }

    @Override
    public FitBaseView newInstance() {
        FitStepsChartView chartView = new FitStepsChartView(getContext());
        chartView.mDataType = this.mDataType;
        chartView.mDateType = this.mDateType;
        chartView.mDate = this.mDate;
        return chartView;
    }

    @Override
    public FitBaseChartView initView() {
        return new FitStepsChartView(getContext());
    }
}
