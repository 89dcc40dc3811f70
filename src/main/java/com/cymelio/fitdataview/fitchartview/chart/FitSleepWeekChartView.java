/*
 * Draws a week of sleep as stacked bars, one bar per day, and shows a vertical marker line with a
 * text box that follows the finger. setData builds the renderer and dataset, creates the chart
 * view and adds it, then adds the marker line and text box over it. Both marker views are created
 * hidden in the constructors and become visible after a long press on the chart. From then on,
 * each down or move touch repositions them, selects the row under the finger through
 * mFitDataSource.move, and fills the text box from that row.
 */
package com.cymelio.fitdataview.fitchartview.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.R;
import com.cymelio.fitdataview.ResourceHelper;
import com.cymelio.fitdataview.fitchartview.base.FitBaseChartView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportSelectedChartType;
import org.achartengine.renderer.support.SupportSeriesRender;

public class FitSleepWeekChartView extends FitBaseChartView {
    private Context context;

    public FitSleepWeekChartView(Context context) {
        super(context);
        this.context = context;
        // Runs after the context field is assigned, because the init reads the marker color and
        // text background through that field.
        initSleepBarChartView();
    }

    public FitSleepWeekChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSleepBarChartView();
    }

    public FitSleepWeekChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSleepBarChartView();
    }

    /**
     * renderer is filled by buildBarRenderer. gview is the chart from setData, and the touch code
     * measures its width and finds the touched bar on it.
     */
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer renderer;
    private GraphicalView gview;

    @Override
    public void setData(FitDataSource fitDataSource,Context context){
        super.setData(fitDataSource,context);
        // The order must match the series order in buildBarData: the awake color goes to the
        // first, tallest series, shallow to the second and deep to the third.
        int[] colors = new int[] { colorAwake, colorShallow,colorDeep };
        XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
        // The chart is stacked, and each series already holds a running total, so each stage shows
        // as its own colored band.
        gview = ChartFactory.getBarChartView(getContext(), buildBarData(fitDataSource), renderer,
                BarChart.Type.STACKED);
        gview.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Sets the base-class flag and reveals the marker. Until a long press, touches
                // still move the hidden marker and update its text.
                dispatchTouchEvent=true;
                lineView.setVisibility(VISIBLE);
                lineViewText.setVisibility(VISIBLE);
                return true;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The marker line and text box are added after the chart so they draw over it.
        addView(gview,params);
        addView(lineView);
        addView(lineViewText);
    }

    /**
     * Plain ARGB ints used only to build the colors array in setData.
     */
    private int colorAwake = -414183;
    private int colorDeep = -12297012;
    private int colorShallow = -7299883;
    private void initSleepBarChartView() {
        // The marker line is 3 px wide and as tall as the parent, minus 50 px at top and bottom.
        // It starts at x = 50, hidden.
        RelativeLayout.LayoutParams layoutParamsLineView = new RelativeLayout.LayoutParams(3, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsLineView.setMargins(0, 50, 0, 50);
        lineView=new View(getContext());
        lineView.setLayoutParams(layoutParamsLineView);
        lineView.setBackgroundColor(ResourceHelper.getColor(context,"fitview_tips_line"));
        lineView.setX(50);
        lineView.setVisibility(INVISIBLE);

        // The text box is pinned to the top, with white text on a drawable background and 15 px
        // padding. It starts hidden at x = 50.
        RelativeLayout.LayoutParams layoutParamsLineViewText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLineViewText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsLineViewText.setMargins(2, 0, 2, 4);
        lineViewText=new TextView(getContext());
        lineViewText.setLayoutParams(layoutParamsLineViewText);
        lineViewText.setTextColor(Color.WHITE);

        lineViewText.setBackgroundResource(ResourceHelper.getDrawableID(context,"fit_text_view"));
        lineViewText.setX(50);
        lineViewText.setPadding(15,15,15,15);
        lineViewText.setVisibility(INVISIBLE);
    }

    /**
     * Also stores the result in the renderer field. The X range is fixed at 0 to 8 for the seven
     * bars, and the Y axis starts at 0. Pan, zoom, value labels and legend are turned off. Labels
     * are white on white margins.
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        renderer = new XYMultipleSeriesRenderer();
        renderer.setClickEnabled(true);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setXAxisMax(8);
        renderer.setXAxisMin(0);
        renderer.setYAxisMin(0);
        renderer.setAxisTitleTextSize(20.0f);
        renderer.setDisplayValues(false);
        renderer.setPanEnabled(false, false);
        renderer.setBarSpacing(0.1f);
        renderer.setZoomEnabled(false, false);
        renderer.setAxisTitleTextSize(20.0f);
        renderer.setXLabelsColor(Color.WHITE);
        renderer.setYLabelsColor(0, Color.WHITE);
        renderer.setBarWidth(40);
        renderer.setShowLegend(false);

        // Each color adds one XYSeriesRenderer and one SupportSeriesRender, in the same order, so
        // index i of both lists refers to series i.
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            SupportSeriesRender barSeriesRender = new SupportSeriesRender();
            barSeriesRender.setSelectedChartType(SupportSelectedChartType.SHOW_DIFF_COLOR);
            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);
            r.setChartValuesTextSize(25);
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
            renderer.addSupportRenderer(barSeriesRender);
        }
        return renderer;
    }

    /**
     * Reads rows 0 to 6 by index, so there are always seven bars. Each stage is integer-divided by
     * 10000 separately before summing.
     */
    private XYMultipleSeriesDataset buildBarData(FitDataSource fitDataSource) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        CategorySeries seriesAwake = new CategorySeries("awake");
        int awake=0;
        int awakeValue=0;
        int deep =0;
        int shallow=0;


        // Example: awake 25000, deep 38000, shallow 99999 gives 2 + 3 + 9 = 14 here, 9 + 3 = 12 in
        // the shallow series and 3 in the deep series.
        for (int i=0;i<7;i++){
            awakeValue=fitDataSource.getIntValue(i,"sleepAwake");
            deep=fitDataSource.getIntValue(i,"sleepDeep");
            shallow=fitDataSource.getIntValue(i,"sleepShallow");
            awake=awakeValue/10000+deep/10000+shallow/10000;
            seriesAwake.add(awake);
        }
        dataset.addSeries(seriesAwake.toXYSeries());

        // The second series is shallow plus deep, so it covers all of the first bar except its
        // awake band.
        CategorySeries seriesShallow = new CategorySeries("sallow");
        for (int i=0;i<7;i++){
            shallow=fitDataSource.getIntValue(i,"sleepShallow");
            deep=fitDataSource.getIntValue(i,"sleepDeep");
            shallow=shallow/10000+deep/10000;
            seriesShallow.add(shallow);
        }
        dataset.addSeries(seriesShallow.toXYSeries());

        // The deep series is drawn last and sits at the bottom of each stacked bar.
        CategorySeries serieDeep = new CategorySeries("deep");
        for (int i=0;i<7;i++){
            deep=fitDataSource.getIntValue(i,"sleepDeep");
            serieDeep.add(deep/10000);
        }
        dataset.addSeries(serieDeep.toXYSeries());
        return dataset;
    }

    /**
     * Down and move run the same steps: place the line at the touch x, find the bar under it, and
     * center the text box there, kept inside the chart width.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no data yet or no rows there is nothing to select, so the marker does not move.
                if(mFitDataSource!=null&&mFitDataSource.getCount()!=0){
                    lineView.setX(ev.getX());
                    int point=thePoint(lineView.getX(),gview);
                    // Centers the box on the finger using its measured width. Example: touch x 20
                    // and width 100 give -30, which the next check clamps to 0.
                    lineViewText.setX(ev.getX()-lineViewText.getMeasuredWidth()/2);
                    if(lineViewText.getX()<0){
                        lineViewText.setX(0);
                    }
                    // Right-edge clamp. With a chart width of 700 and a box width of 100, x 680
                    // first becomes 630, and since 730 > 700 it is set to 600.
                    if(lineViewText.getX()+lineViewText.getWidth()>gview.getWidth()){
                        lineViewText.setX(gview.getWidth()-lineViewText.getWidth());
                    }
                    // thePoint returns -1 when no bar is under the line. The row and text are then
                    // left as they were.
                    if(point!=-1){
                        // The source is moved to the touched row before the reads below, which
                        // take their values from that current row.
                        mFitDataSource.move(point);
                        int awake=mFitDataSource.getIntValue("sleepAwake");
                        int deep=mFitDataSource.getIntValue("sleepDeep");
                        int shallow = mFitDataSource.getIntValue("sleepShallow");
                        // Shows the row's date and its weekday, then the awake, shallow and deep
                        // durations. Each value is divided by 1000 before it is formatted.
                        lineViewText.setText(mFitDataSource.getStringValue("time")+" "+ DateTools.getWeekOfDate(DateTools.StringToDate(mFitDataSource.getStringValue("time")+" 00:00:00"),context)+"\n"+getContext().getString(R.string.awake_title_view) + DateTools.secToTimeUnSec(awake/1000) + " "+getContext().getString(R.string.sleep_sallow_title_view) + DateTools.secToTimeUnSec(shallow/1000)+ " "+getContext().getString(R.string.sleep_deep_title_view)+DateTools.secToTimeUnSec(deep/1000));
                    }
                }
                break;
            // Dragging repeats the down handling, so the marker and text track the finger.
            case MotionEvent.ACTION_MOVE:
                if(mFitDataSource!=null&&mFitDataSource.getCount()!=0){
                    lineView.setX(ev.getX());
                    int point=thePoint(lineView.getX(),gview);
                    lineViewText.setX(ev.getX()-lineViewText.getMeasuredWidth()/2);
                    if(lineViewText.getX()<0){
                        lineViewText.setX(0);
                    }
                    if(lineViewText.getX()+lineViewText.getWidth()>gview.getWidth()){
                        lineViewText.setX(gview.getWidth()-lineViewText.getWidth());
                    }
                    if(point!=-1){
                        mFitDataSource.move(point);
                        int awake=mFitDataSource.getIntValue("sleepAwake");
                        int deep=mFitDataSource.getIntValue("sleepDeep");
                        int shallow = mFitDataSource.getIntValue("sleepShallow");
                        lineViewText.setText(mFitDataSource.getStringValue("time")+" "+ DateTools.getWeekOfDate(DateTools.StringToDate(mFitDataSource.getStringValue("time")+" 00:00:00"),context)+"\n"+getContext().getString(R.string.awake_title_view) + DateTools.secToTimeUnSec(awake/1000) + " "+getContext().getString(R.string.sleep_sallow_title_view) + DateTools.secToTimeUnSec(shallow/1000)+ " "+getContext().getString(R.string.sleep_deep_title_view)+DateTools.secToTimeUnSec(deep/1000));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Always passes the event on, so the chart still receives the touches that trigger its
        // long-click listener.
        return super.dispatchTouchEvent(ev);
    }
}
