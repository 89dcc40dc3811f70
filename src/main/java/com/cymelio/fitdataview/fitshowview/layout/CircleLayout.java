package com.cymelio.fitdataview.fitshowview.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cymelio.fitdataview.R;

/**
 * A progress ring around its children (the percent text sits inside). The full circle uses
 * R.color.blackcircle and an arc of rate degrees, from 12 o'clock clockwise, the view colour
 * (R.color.greencircle until setViewColor), with a dot at each end of the arc; drawn as
 * BaseGroupView draws its ring, sized to this layout.
 */
public class CircleLayout extends RelativeLayout {
    private int rate = 0;
    private int viewColor;

    public CircleLayout(Context context) {
        super(context);
        init();
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        viewColor = getResources().getColor(R.color.greencircle);
    }

    /** Sweep of the arc in degrees; values over 360 draw the full ring. */
    public void setRate(int rate) {
        this.rate = Math.min(rate, 360);
        invalidate();
    }

    public void setViewColor(int color) {
        this.viewColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        int stroke = size / 15;
        // The ring's diameter leaves room for the stroke inside the view.
        int width = size - stroke;
        int mPointX = getWidth() / 2;
        int mPointY = getHeight() / 2;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blackcircle));
        paint.setStrokeWidth(stroke);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(mPointX - width / 2, mPointY - width / 2, mPointX + width / 2, mPointY + width / 2);
        canvas.drawArc(oval, 0, 360, false, paint);
        Paint paintRate = new Paint();
        paintRate.setColor(viewColor);
        paintRate.setStrokeWidth(stroke);
        paintRate.setAntiAlias(true);
        paintRate.setStyle(Paint.Style.STROKE);
        canvas.drawArc(oval, 270, rate, false, paintRate);
        paintRate.setStrokeWidth(1);
        paintRate.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.drawCircle(mPointX, mPointY - width / 2, stroke / 2, paintRate);
        canvas.rotate(rate, mPointX, mPointY);
        canvas.drawCircle(mPointX, mPointY - width / 2, stroke / 2, paintRate);
        canvas.restore();
    }
}
