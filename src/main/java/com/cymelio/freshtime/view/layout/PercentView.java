/*
 * Draws a single 60 px high horizontal bar split into three coloured segments: awake, then shallow
 * sleep, then deep sleep, from left to right. Each segment's width is its percentage of the view
 * width minus 10. setSleepTime turns raw durations into those percentages and asks for a redraw,
 * and onMeasure caches the width that onDraw scales by.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PercentView extends View {
    /**
     * These are percentages of the bar. The defaults sum to 100 and are shown until setSleepTime
     * receives a non-zero total.
     */
    private int awake = 40;
    private int deepSleep = 30;
    private int shallowSleep = 30;
    private int width, height;
    private int viewWidth;
    private Paint paint;
    /**
     * These colours are public so callers can change them; a change shows on the next draw.
     */
    public int colorAwake = 0xFFF9AE19;
    public int colorDeep = 0xFF445CCC;
    public int colorShallow = 0xFF909CD5;

    public PercentView(Context context) {
        super(context);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setColor(colorAwake);
        viewWidth = width - 10;
        // Integer arithmetic: width 510 with awake 40 ends the awake segment at 200.
        canvas.drawRect(0, 0, viewWidth * awake / 100, 60, paint);
        paint.setColor(colorShallow);
        // Each segment starts where the previous one ends, using the same integer widths
        // recomputed.
        canvas.drawRect(viewWidth * awake / 100, 0,(viewWidth * awake / 100) + (viewWidth * shallowSleep / 100) , 60, paint);
        paint.setColor(colorDeep);
        canvas.drawRect(viewWidth * awake / 100 + viewWidth* shallowSleep / 100 , 0,
                (viewWidth * awake / 100) + (viewWidth * shallowSleep / 100) + (viewWidth * deepSleep / 100), 60, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
    }

    public void setSleepTime(int deepTime,int shallowTime,int awakeTime) {
        int total = deepTime + shallowTime + awakeTime;
        if (total != 0) {
            // Integer division rounds each share down and awake takes the remainder, so the three
            // always sum to 100. For example, times 3, 3 and 1 give 42, 42 and 16. A total of 0
            // keeps the old shares but still redraws.
            deepSleep = deepTime * 100 / (total);
            shallowSleep = shallowTime * 100 / (total);
            awake = 100 - deepSleep - shallowSleep;
        }
        invalidate();
    }
}
