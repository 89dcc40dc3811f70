/*
 * Draws a sleep timeline. Each row of a FitDataSource is a segment with a start time, an end time
 * and a sleep status, and each becomes a bar. The bar's horizontal position is proportional to its
 * time within the whole night, and its height is set by its status. onMeasure stores the view
 * size, and draw maps times to pixels using the span from the first row's start to the last row's
 * end. getPoint runs the same mapping backwards to find the segment under an x position. It uses
 * the span saved by the last draw, so its results match the bars only after the view has been
 * drawn.
 */
package com.cymelio.fitdataview.fitchartview.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.FitData;
import cn.daltetor.fitdata.datasource.FitDataSource;

import java.util.HashMap;

public class FitBaseSleepChart extends View {
    private int height;
    private int width;
    private Paint paint;
    public int colorAwake =0XFFF9AE19;
    public int colorDeep=0XFF445CCC;
    public int colorShallow =0XFF909CD5;
    public int colorLine = 0XFFD8D8D8;
    private int heightAwake =300;
    private int heightDeep=200;
    private int heightShallow =100;
    /**
     * Time span covered by the chart; draw overwrites this with the difference of two Date.getTime
     * values, so after drawing it holds milliseconds.
     */
    private int sec =24*3600;
    private FitDataSource mFitDataSource;

    public FitBaseSleepChart(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public FitBaseSleepChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    public FitBaseSleepChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
    }

    public void setFitDataSource(FitDataSource fitDataSource){
        this.mFitDataSource=fitDataSource;
    }
    HashMap< String,Object> valueMap;
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        valueMap =new HashMap<>();

        paint =new Paint();
        paint.setColor(Color.WHITE);
        // Clears the view to white; when the source is missing or empty this is all that gets
        // drawn.
        canvas.drawRect(0,0,width,height,paint);
        if (mFitDataSource==null||mFitDataSource.getCount()==0){
            return;
        }
        String stime= mFitDataSource.getStringValue(0,"starttime");
        String etime= mFitDataSource.getStringValue(mFitDataSource.getCount()-1,"endtime");
        long startSec= DateTools.StringToDate(stime).getTime();
        long endSec= DateTools.StringToDate(etime).getTime();
        // The int cast keeps the span exact only up to Integer.MAX_VALUE milliseconds, about 24.8
        // days.
        sec= (int) (endSec-startSec);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,width,height,paint);

        // Rows are read through the source's cursor, so it is reset here and advanced once per
        // pass; getIntValue and getStringValue without an index read the current row.
        mFitDataSource.moveToFirst();
        for (int i = 0; i < mFitDataSource.getCount(); i++) {
            String stimes= mFitDataSource.getStringValue("starttime");
            String etimes= mFitDataSource.getStringValue("endtime");
            long startTime= DateTools.StringToDate(stimes).getTime()-startSec;
            long  endTime=DateTools.StringToDate(etimes).getTime()-startSec;
            // Example: a night from 22:00 to 06:00 gives sec = 28,800,000; at width 800 a segment
            // from 02:00 to 03:00 has offsets 14,400,000 and 18,000,000 and so spans x = 400 to
            // 500.
            float stime2= ((float)startTime/(float)sec)*width;
              float etime2 = ((float)endTime/(float)sec)*width;

            // Awake bars are the tallest at 300 px, light 200 and deep 100, all standing on the
            // bottom edge; a status matching none of the three draws nothing.
            if ((mFitDataSource.getIntValue("sleepstatus"))==FitData.SLEEP_WAKEUP){
                paint.setColor(colorAwake);
                canvas.drawRect((int)stime2, height-300,(int)etime2, height, paint);
            }
            if ((mFitDataSource.getIntValue("sleepstatus"))==FitData.SLEEP_LIGHT){
                      paint.setColor(colorShallow);
                      canvas.drawRect((int)stime2, height-200, (int)etime2, height, paint);
            }
            if ((mFitDataSource.getIntValue("sleepstatus"))==FitData.SLEEP_DEEP){
                paint.setColor(colorDeep);
                canvas.drawRect((int)stime2,height-100, (int)etime2, height, paint);
            }
            mFitDataSource.moveToNext();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec sizes are taken as they are, whatever the mode; they are the width and height
        // the time mapping scales to.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    // Index of the first segment whose end lies at or after x.
    public int getPoint(int x){
        // Example: with segments ending at x = 200, 500 and 800, x = 350 skips the first and stops
        // at the second, returning 1. An x past the last end returns getCount(), which callers
        // must treat as no segment.
        int pos=0;
        if (mFitDataSource!=null&&mFitDataSource.getCount()!=0) {
            mFitDataSource.moveToFirst();
            String stimes = mFitDataSource.getStringValue("starttime");
            String etimes = mFitDataSource.getStringValue("endtime");

            String stime = mFitDataSource.getStringValue(0, "starttime");
            String etime = mFitDataSource.getStringValue(mFitDataSource.getCount()-1, "endtime");

            long startSec = DateTools.StringToDate(stime).getTime();
            long endSec = DateTools.StringToDate(etime).getTime();
            long startTime2 = DateTools.StringToDate(stimes).getTime() - startSec;
            long endTime2 = DateTools.StringToDate(etimes).getTime() - startSec;
            float stime2 = ((float) startTime2 / (float) sec) * width;
            float etime2 = ((float) endTime2 / (float) sec) * width;
            for (int i = 0; i < mFitDataSource.getCount(); i++) {
                stimes = mFitDataSource.getStringValue("starttime");
                etimes = mFitDataSource.getStringValue("endtime");
                 startTime2 = DateTools.StringToDate(stimes).getTime() - startSec;
                 endTime2 = DateTools.StringToDate(etimes).getTime() - startSec;
                 stime2 = ((float) startTime2 / (float) sec) * width;
                 etime2 = ((float) endTime2 / (float) sec) * width;

                // Because of the <= test, a point exactly on a boundary belongs to the segment
                // ending there.
                if (x<=(int)etime2){
                    break;
                }else {
                    pos ++;
                }
                // The cursor is left on the found row, not reset to the first one.
                mFitDataSource.moveToNext();
            }
        }

        return pos;
    }
}
