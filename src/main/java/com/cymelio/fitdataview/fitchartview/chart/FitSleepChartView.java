/*
 * Sleep-stage view that combines FitBaseSleepChart with interactive overlays. setData rebuilds
 * every child from the given source: the bar chart, a vertical guide line, a text tip, a baseline
 * and optional start and end time labels. A long press reveals the guide line and tip. Each down
 * or move touch places the line at the finger's x and keeps the tip within the view's width. It
 * then asks the chart's getPoint which segment lies under the line and writes that segment's stage
 * name and time range into the tip. The chart has no left margin, so its x coordinates and this
 * view's share the same left edge.
 */
package com.cymelio.fitdataview.fitchartview.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.FitData;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.R;
import com.cymelio.fitdataview.ResourceHelper;
import com.cymelio.fitdataview.fitchartview.base.FitBaseChartView;

public class FitSleepChartView extends FitBaseChartView {

    /**
     * Created anew in each setData and null until then, which dispatchTouchEvent checks.
     */
    FitBaseSleepChart  baseSleepChart;
    public int colorAwake =0XFFF9AE19;
    public int colorDeep=0XFF909CD5;
    public int colorShallow =0XFF445CCC;
    public int colorLine = 0XFFD8D8D8;
    private int heightAwake =300;
    private int heightDeep=200;
    private int heightShallow =100;
    private int sec =24*3600;
    /**
     * Controls whether setData adds the start and end time labels; it is set through hideTime.
     */
    private  boolean timeContent =true;
    public FitSleepChartView(Context context) {
        super(context);
    }

    public FitSleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSleepChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initUi(Context context) {

        // The listener is on this container, not on the chart. It reveals both overlays, which
        // otherwise stay hidden even while touches move them.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                dispatchTouchEvent = true;
                lineView.setVisibility(VISIBLE);
                lineViewText.setVisibility(VISIBLE);
                return true;
            }
        });

        // The overlays are built once here and re-added on every setData after removeAllViews.
        initLineView(context);
    }

    private void initLineView(Context context) {
        // Guide line: 3 px wide, full height less 50 px at the top and bottom, coloured from the
        // fitview_tips_line resource and hidden until a long press.
        RelativeLayout.LayoutParams layoutParamsLineView = new RelativeLayout.LayoutParams(3, LayoutParams.MATCH_PARENT);
        layoutParamsLineView.setMargins(0,50,0,50);
        lineView = new View(getContext());
        lineView.setLayoutParams(layoutParamsLineView);
        lineView.setBackgroundColor(ResourceHelper.getColor(context, "fitview_tips_line"));
        lineView.setX(50);
        lineView.setVisibility(INVISIBLE);

        // The tip sits at the top of the parent; its x is set on each touch.
        RelativeLayout.LayoutParams layoutParamsLineViewText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsLineViewText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsLineViewText.setMargins(2,0,2,4);
        lineViewText = new TextView(getContext());
        lineViewText.setLayoutParams(layoutParamsLineViewText);
        lineViewText.setTextColor(Color.WHITE);
        lineViewText.setBackgroundResource(ResourceHelper.getDrawableID(context,"fit_text_view"));
        lineViewText.setX(50);
        lineViewText.setPadding(15, 15, 15, 15);
        lineViewText.setVisibility(INVISIBLE);
    }

    @Override
    public void setData(FitDataSource fitDataSource, Context context) {
        super.setData(fitDataSource, context);
        // Clears the children of an earlier call so repeated setData calls do not stack charts and
        // labels.
        removeAllViews();
        invalidate();
        baseSleepChart =new FitBaseSleepChart(context);
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 50 px bottom margin leaves a strip under the bars for the baseline and time labels.
        layoutParams.setMargins(0,0,0,50);
        baseSleepChart.setLayoutParams(layoutParams);
        baseSleepChart.setFitDataSource(fitDataSource);
        addView(baseSleepChart);
        // Children added later draw above earlier ones, so the line and tip appear over the bars.
        addView(lineView);
        addView(lineViewText);

        View baseline =new View(getContext());
        baseline.setBackgroundColor(colorLine);
        // A 3 px baseline pinned 50 px above the bottom, at the lower edge of the chart's area
        // where the bars stand.
        RelativeLayout.LayoutParams baselineParams =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
        baselineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        baselineParams.setMargins(0,0,0,50);
        baseline.setLayoutParams(baselineParams);
        addView(baseline);

        TextView timeStart = new TextView(getContext());
        // getStartTime and getEndTime read mFitDataSource, not the fitDataSource argument, and
        // return an empty string when there are no rows.
        timeStart.setText(getStartTime());
        timeStart.setTextColor(0XFF4A4A4A);
        timeStart.setTextSize(9);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        timeStart.setLayoutParams(layoutParams1);

        TextView timeRight = new TextView(getContext());
        timeRight.setText(getEndTime());
        timeRight.setTextColor(0XFF4A4A4A);
        timeRight.setTextSize(9);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeRight.setLayoutParams(layoutParams2);
        // The labels are built in every case but added only when timeContent is true.
        if (timeContent) {
            addView(timeStart);
            addView(timeRight);
        }
    }

    protected void showTips(int row, String str) {
    }

    public String getStartTime(){
        // The first row's start time, parsed and then formatted by DateTools.formatDateTimeUnSec.
        if (mFitDataSource!=null&&mFitDataSource.getCount()!=0) {
            String stime = mFitDataSource.getStringValue(0, "starttime");
            return DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime));
        }else
            return "";
    }

    public String getEndTime(){
        // The last row's end time, in the same format as getStartTime.
        if (mFitDataSource!=null&&mFitDataSource.getCount()!=0) {
            String stime = mFitDataSource.getStringValue(mFitDataSource.getCount() - 1, "endtime");
            return DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime));
        }else
            return "";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before setData there is no chart and no data under the touch.
        if (baseSleepChart == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The line follows the finger's x in this view's coordinates, which the getPoint
                // call below also uses.
                lineView.setX(ev.getX());
                // The tip is centred on the line, then clamped. For example, with view width 1000
                // and tip width 200, x = 950 first puts it at 850; since 850 + 200 exceeds 1000,
                // it moves to 800.
                lineViewText.setX(ev.getX() - (lineViewText.getWidth() / 2));
                if (lineViewText.getX() < 0) {
                    lineViewText.setX(0);
                }

                if (lineViewText.getX() + lineViewText.getWidth() > getWidth()) {
                    lineViewText.setX(getWidth() - lineViewText.getWidth());
                }
                // getPoint returns getCount() when x lies past the last segment's end, and the
                // check below then leaves the tip's previous text in place.
                int  pos =baseSleepChart.getPoint((int) lineView.getX());
                if (pos<=mFitDataSource.getCount()-1){
                    String  stime= mFitDataSource.getStringValue(pos,"starttime");
                    String etime= mFitDataSource.getStringValue(pos,"endtime");
                    // A status other than the three stages leaves the tip empty.
                    String content ="";
                    int  status = (mFitDataSource.getIntValue(pos,"sleepstatus"));
                    if (status ==FitData.SLEEP_WAKEUP){
                        // The tip text is the localized stage title, a comma, then the segment's
                        // start and end times joined by a hyphen.
                        content =getContext().getString(R.string.awake_title_view)+","+DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime))+"-"+DateTools.formatDateTimeUnSec(DateTools.StringToDate(etime));

                    }else  if (status ==FitData.SLEEP_LIGHT){
                        content =getContext().getString(R.string.sleep_sallow_title_view)+","+DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime))+"-"+DateTools.formatDateTimeUnSec(DateTools.StringToDate(etime));
                    }else  if (status ==FitData.SLEEP_DEEP){
                        content =getContext().getString(R.string.sleep_deep_title_view)+","+DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime))+"-"+DateTools.formatDateTimeUnSec(DateTools.StringToDate(etime));
                    }
                    lineViewText.setText(content);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Same placement and lookup as for ACTION_DOWN, repeated on every move so the tip
                // tracks the finger.
                lineView.setX(ev.getX());
                lineViewText.setX(ev.getX() - (lineViewText.getWidth() / 2));
                if (lineViewText.getX() < 0) {
                    lineViewText.setX(0);
                }

                if (lineViewText.getX() + lineViewText.getWidth() > getWidth()) {
                    lineViewText.setX(getWidth() - lineViewText.getWidth());
                }
                int  pos =baseSleepChart.getPoint((int) lineView.getX());
                if (pos<=mFitDataSource.getCount()-1){
                    String  stime= mFitDataSource.getStringValue(pos,"starttime");
                    String etime= mFitDataSource.getStringValue(pos,"endtime");
                    String content ="";
                    int  status = (mFitDataSource.getIntValue(pos,"sleepstatus"));
                    if (status ==FitData.SLEEP_WAKEUP){
                        content =getContext().getString(R.string.awake_title_view)+","+DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime))+"-"+DateTools.formatDateTimeUnSec(DateTools.StringToDate(etime));

                    }else  if (status ==FitData.SLEEP_LIGHT){
                        content =getContext().getString(R.string.sleep_sallow_title_view)+","+DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime))+"-"+DateTools.formatDateTimeUnSec(DateTools.StringToDate(etime));
                    }else  if (status ==FitData.SLEEP_DEEP){
                        content =getContext().getString(R.string.sleep_deep_title_view)+","+DateTools.formatDateTimeUnSec(DateTools.StringToDate(stime))+"-"+DateTools.formatDateTimeUnSec(DateTools.StringToDate(etime));
                    }
                    lineViewText.setText(content);
                }

                break;
            }
            default:
                break;
        }
        // The event is always passed on after the overlays are updated, so long-press detection
        // and the children still receive it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures each child with this view's specs, so FitBaseSleepChart's onMeasure gets the
        // sizes it maps times onto.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void hideTime(boolean t){
        // true adds the labels; the value is read only in setData, so it must be set before that
        // call.
        this.timeContent=t;
    }

    @Override
    public FitBaseChartView initView() {
        FitSleepChartView charView = new FitSleepChartView(getContext());
        // Returns a fresh view with no data source or settings copied.
        return charView;
    }
}
