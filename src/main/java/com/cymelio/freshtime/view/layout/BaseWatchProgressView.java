/*
 * Draws the black_circle image at its decoded size, with 30 evenly spaced tick strokes around its
 * center. onMeasure decodes the image, sets the view's size to it and finds the center; onDraw
 * uses the bitmap and center, so it relies on onMeasure having run first.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cymelio.freshtime.R;

public class BaseWatchProgressView extends View {
    private Bitmap bitmap;

    private int width;
    private int height;
    private int mPointX = 0;
    private int mPointY = 0;

    public BaseWatchProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseWatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWatchProgressView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorWithe));
        paint.setStrokeWidth(5f);//更改画笔描边宽度,不用的话直接就是描边后的数值
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawBitmap(bitmap, 0, 0, paint);//左上角原点
        canvas.save();
        canvas.restore();
        for (int i = 0; i < 30; i++) {
            // Each tick runs from 60 to 100 px above the center; these are fixed pixel lengths and
            // do not scale with the image.
            canvas.drawLine(mPointX, mPointY - 60, mPointX, mPointY - 100, paint);
            // 30 turns of 12 degrees add up to 360, so the ticks are evenly spaced and the canvas
            // ends up facing the way it started.
            canvas.rotate(12, mPointX, mPointY);//旋转12度
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.black_circle);
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        mPointX = bitmap.getWidth() / 2;
        mPointY = bitmap.getHeight() / 2;
    }
}
