/*
 * Draws a dial image scaled to 5/6, then hour and minute hand images, each also scaled to 5/6.
 * onMeasure sets the size and center from the dial, and onDraw needs that dial bitmap. The hands
 * are placed at fixed offsets; only the minute hand is turned, by a fixed 30 degrees about the
 * center. The view takes no time value.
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

public class BaseWatchView extends View{
    private Bitmap bitmap;
    private Bitmap bitmapHour;
    private Bitmap bitmapMin;
    private int width;
    private int height;
    private int mPointX=0;//原点中心
    private int mPointY=0;

    public BaseWatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseWatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWatchView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blackcircle));
        paint.setStrokeWidth(width / 15);//更改画笔描边宽度,不用的话直接就是描边后的数值
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawBitmap(bitmap, 0, 0, paint);//左上角原点
        canvas.save();
        canvas.restore();
        // The hand images are decoded and scaled again on every draw.
        bitmapHour =  BitmapFactory.decodeResource(getResources(), R.drawable.dial_hour);
        bitmapHour= Bitmap.createScaledBitmap(bitmapHour,  bitmapHour.getWidth()*5/6, bitmapHour.getHeight()*5/6, true);
        // x is width/2 plus three quarters of the hand's width and y is a fixed 100 px, drawn
        // before any rotation.
        canvas.drawBitmap(bitmapHour, width/2+bitmapHour.getWidth() /2+bitmapHour.getWidth()/4, 100, paint);
        // The rotation affects only the drawing that follows, so only the minute hand is turned.
        canvas.rotate(30, mPointX , mPointY);//旋转30度
        bitmapMin =  BitmapFactory.decodeResource(getResources(), R.drawable.dial_min);
        bitmapMin= Bitmap.createScaledBitmap(bitmapMin,  bitmapMin.getWidth()*5/6, bitmapMin.getHeight()*5/6, true);
        // x is width/2 plus one and a half times the hand's width and y is a fixed 40 px, both in
        // the rotated frame.
        canvas.drawBitmap(bitmapMin, width/2+bitmapMin.getWidth() +bitmapMin.getWidth()/2, 40, paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.freshtime_dial_plate);
        bitmap=  Bitmap. createScaledBitmap( bitmap,  bitmap.getWidth()*5/6,  bitmap.getHeight()*5/6, true);
        setMeasuredDimension(bitmap.getWidth(),  bitmap.getHeight());
        // 5/6 of the already scaled dial, not the view width, and this value sets the hand offsets
        // above.
        width =  bitmap.getWidth()*5/6;
        height =  bitmap.getHeight()*5/6;
        mPointX =  bitmap.getWidth() / 2;
        mPointY =  bitmap.getHeight() / 2;
    }
}
