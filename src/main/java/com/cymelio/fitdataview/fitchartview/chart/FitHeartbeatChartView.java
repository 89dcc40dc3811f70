/*
 * Heart-rate scatter chart built on AChartEngine. initUi configures a renderer, an extra
 * SupportSeriesRender for click and colour-level drawing, and a hidden vertical guide line with a
 * text tip. setData fills one series from the data source, sets colour bands around the target
 * value and adds the chart view with the overlays. Each row becomes a point at x equal to its
 * index, with its heartbeat as y and its row title as the x label. A long press on the chart shows
 * the guide line and tip, and showTips fills the tip from the row the source's cursor is on.
 */
package com.cymelio.fitdataview.fitchartview.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.fitdata.FitData;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.ResourceHelper;
import com.cymelio.fitdataview.fitchartview.base.FitBaseChartView;
import com.cymelio.fitdataview.fitchartview.base.FitBaseView;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.support.SupportColorLevel;
import org.achartengine.renderer.support.SupportSeriesRender;

public class FitHeartbeatChartView extends FitBaseChartView {
    public FitHeartbeatChartView(Context context) {
        super(context);
    }

    public FitHeartbeatChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitHeartbeatChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(FitDataSource fitDataSource, Context context) {
        super.setData(fitDataSource, context);
        // The series title is empty, and this one series holds every row.
        XYSeries series = new XYSeries("");

        // With the x minimum of -1 set in initUi, points 0 to count-1 keep one unit of space at
        // each side; for example, 5 rows give an axis from -1 to 5.
        renderer.setXAxisMax(fitDataSource.getCount());

        // The source is read by cursor, so it is reset before the loop; getHeartbeat and
        // getRowTitle read the current row.
        fitDataSource.moveToFirst();
        for (int i = 0; i < fitDataSource.getCount(); i++) {
            series.add(i,fitDataSource.getHeartbeat());

            renderer.addXTextLabel(i,fitDataSource.getRowTitle());

            fitDataSource.moveToNext();
        }
        mDataset.addSeries(series);

        // Two bands split at the target: values from 0 to the target get green, and values from
        // the target to the maximum get red. barSeriesRender draws them because colour levels were
        // enabled in initUi.
        ArrayList<SupportColorLevel> list = new ArrayList<SupportColorLevel>();
        SupportColorLevel data1 = new SupportColorLevel(0,fitDataSource.getTargetValue(),Color.GREEN);
        SupportColorLevel data2 = new SupportColorLevel(fitDataSource.getTargetValue(),
                fitDataSource.getMaxValue(),Color.RED);

        list.add(data1);
        list.add(data2);
        barSeriesRender.setColorLevelList(list);


        // Replaces the fixed 150 from initUi with the data's own maximum.
        renderer.setYAxisMax(fitDataSource.getMaxValue());


        renderer.setTargetValue(fitDataSource.getTargetValue());
        // The chart view is created only after the dataset and renderer hold their final values.
        graphicalView = ChartFactory.getScatterChartView(getContext(),mDataset,renderer);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // A long press sets the shared dispatchTouchEvent flag and reveals both overlays, which
        // stay hidden until then.
        graphicalView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dispatchTouchEvent = true;
                lineView.setVisibility(VISIBLE);
                lineViewText.setVisibility(VISIBLE);
                return true;
            }
        });
        // Order matters here: the guide line and tip are added after the chart so they draw above
        // it.
        addView(graphicalView,params);
        addView(lineView);
        addView(lineViewText);
    }

    @Override
    protected void initUi(Context context) {

        // Marks this view as showing heart-rate data; newInstance copies this value.
        mDataType = FitData.HEARTBEAT;
        mDataset = new XYMultipleSeriesDataset();
        // This support renderer is registered on the main renderer below, which is how the colour
        // levels and the clicked-point colour reach the chart.
        barSeriesRender = new SupportSeriesRender();
        barSeriesRender.setClickPointColor(Color.parseColor("#8F77AA"));
        barSeriesRender.setColorLevelValid(true);
        renderer = new XYMultipleSeriesRenderer();
        renderer.setMarginsColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);

        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(20);

        renderer.setXTitle("日期");
        renderer.setYTitle("心率");

        renderer.setAxisTitleTextSize(20);
        renderer.setChartTitle("心率图");
        renderer.setChartTitleTextSize(30);
        renderer.setLabelsTextSize(18);
        renderer.setLegendTextSize(20);
        renderer.setPointSize(20);

        renderer.setYAxisMin(0);
        renderer.setYAxisMax(150);
        renderer.setYLabels(10);

        // Starting the axis at -1 keeps the point at index 0 off the left edge.
        renderer.setXAxisMin(-1);
        renderer.setShowGrid(false);

        renderer.setExternalZoomEnabled(false);
        // Zoom and pan are off, so the chart stays fixed to the axis ranges set here and in
        // setData.
        renderer.setZoomEnabled(false,false);
        renderer.setPanEnabled(false,false);

        // Zero numeric x labels leaves only the text labels added per row in setData.
        renderer.setXLabels(0);
        renderer.setMargins(new int[]{20, 30, 15, 20});

        renderer.setZoomLimits(new double[]{0, 10, 50, 80});
        renderer.setPanLimits(new double[]{0, 10, 50, 80});

        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0,Color.BLACK);

        renderer.setDisplayValues(false);

        renderer.addSupportRenderer(barSeriesRender);

        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setColor(0xf9ae19);
        r.setPointStyle(PointStyle.CIRCLE);
        r.setFillPoints(false);
        r.setPointStrokeWidth(10);
        r.setDisplayChartValues(false);
        r.setChartValuesSpacing(10);
        r.setChartValuesTextSize(25);
        r.setGradientEnabled(true);
        r.setLineWidth(3);

        renderer.addSeriesRenderer(r);
        // Guide line: 3 px wide, full height less 50 px at the top and 150 px at the bottom,
        // parked at x = 50 and hidden until a long press.
        RelativeLayout.LayoutParams layoutParamsLineView = new RelativeLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
        layoutParamsLineView.setMargins(0,50,0,150);
        lineView = new View(getContext());
        lineView.setLayoutParams(layoutParamsLineView);
        lineView.setBackgroundColor(0XFF909CD5);
        lineView.setX(50);
        lineView.setVisibility(INVISIBLE);

        // The tip text sits at the top of the parent and starts hidden; its x is set separately
        // from the line's.
        RelativeLayout.LayoutParams layoutParamsLineViewText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsLineViewText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsLineViewText.setMargins(0,0,0,0);
        lineViewText = new TextView(getContext());
        lineViewText.setLayoutParams(layoutParamsLineViewText);
        lineViewText.setTextColor(Color.WHITE);
        lineViewText.setBackgroundResource(ResourceHelper.getDrawableID(getContext(),"fitview_text_background"));
        lineViewText.setX(50);
        lineViewText.setGravity(Gravity.CENTER_HORIZONTAL);
        lineViewText.setPadding(15, 15, 15, 15);
        lineViewText.setVisibility(INVISIBLE);
    }

    @Override
    protected void showTips(String bestPointContent) {

        // The heartbeat comes from the source's current cursor row, so the tip shows whichever row
        // the cursor was last moved to, followed by "BPM" in parentheses.
        lineViewText.setText(bestPointContent+"("+mFitDataSource.getHeartbeat()+"BPM)");
    }

    @Override
    public FitBaseView newInstance(){
        // The copy carries the data type, date type and date but no data source or chart, so it
        // needs its own setData.
        FitHeartbeatChartView charView = new FitHeartbeatChartView(getContext());
        charView.mDataType = this.mDataType;
        charView.mDateType = this.mDateType;
        charView.mDate = this.mDate;
        return charView;
    }
}
