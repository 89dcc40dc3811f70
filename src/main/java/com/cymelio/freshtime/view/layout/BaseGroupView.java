/*
 * Draws a progress ring over an image. onMeasure decodes and scales the image and sets the size
 * and center, so it must run before onDraw, which uses the bitmap. onDraw paints the image, a full
 * ring, then an arc of blueAngle degrees from the top with a dot at each end of the arc.
 * setBlueCircle changes the sweep and asks for a redraw.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cymelio.freshtime.R;

public class BaseGroupView extends View{
    private Bitmap bitmap;

    private int width;
    private int height;
    private int mPointX=0;
    private int mPointY=0;
    private int widthCircle =35;
    /**
     * Arc sweep in degrees, measured clockwise from the top; the default 270 covers three quarters
     * of the ring.
     */
    private int blueAngle=270;
    public BaseGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGroupView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blackcircle));
        // Integer division: a 208 px ring width gives a 13 px stroke.
        paint.setStrokeWidth(width / 15);//更改画笔描边宽度,不用的话直接就是描边后的数值
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawBitmap(bitmap, 0, 0, paint);//左上角原点
        RectF oval = new RectF();
        // A square of side width centered on the bitmap center, so the ring's diameter is width
        // and not the view size.
        oval.left = mPointX - width/2;                       //左上角的x
        oval.top = mPointY -  width/2;                         //左上角的y
        oval.right = mPointX + width/2;                    //右下角的x
        oval.bottom = mPointY + width/2;                       //右下角的y
        canvas.drawArc(oval, 0, 360, false, paint);//真正的圆边界
        //蓝色部分
        Paint paintBlue =new Paint();
        paintBlue.setColor(getResources().getColor(R.color.greencircle));
        paintBlue.setStrokeWidth(width / 15);//更改画笔描边宽度,不用的话直接就是描边后的数值
        paintBlue.setAntiAlias(true);
        paintBlue.setStyle(Paint.Style.STROKE);
        // Canvas angles start at 3 o'clock and run clockwise, so a start of 270 puts the arc's
        // start at 12 o'clock.
        canvas.drawArc(oval, 270, blueAngle, false, paintBlue);//真正的圆边界
        canvas.save();
        canvas.restore();
        paintBlue.setStrokeWidth(1);//更改画笔描边宽度,不用的话直接就是描边后的数值
        paintBlue.setStyle(Paint.Style.FILL);
        // The first dot sits at the top of the ring with radius width/30; rotating the canvas by
        // blueAngle around the center and repeating the same call puts the second dot at the arc's
        // end, for example at 9 o'clock when the sweep is 270.
        canvas.drawCircle(mPointX,  mPointY - width / 2, width / 30, paintBlue);
        canvas.rotate(blueAngle,  mPointX, mPointY );//旋转blueAngle度
        canvas.drawCircle(mPointX,  mPointY - width / 2, width / 30, paintBlue);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.group_base);
        // The resource is scaled to 5/6 here, and that scaled size becomes the measured size,
        // ignoring the measure specs.
        bitmap=  Bitmap. createScaledBitmap( bitmap,  bitmap.getWidth()*5/6,  bitmap.getHeight()*5/6, true);
        setMeasuredDimension(bitmap.getWidth(),  bitmap.getHeight());
        // Taken from the already scaled bitmap, so the ring is 25/36 of the image's size as
        // decoded; for example 300 px decoded becomes 250 px scaled and a width of 208.
        width =  bitmap.getWidth()*5/6;
        height =  bitmap.getHeight()*5/6;
        mPointX =  bitmap.getWidth() / 2;
        mPointY =  bitmap.getHeight() / 2;
    }
    public void setBlueCircle(int circle){
        this.blueAngle=circle;
        invalidate();
    }
}
