/*
 * Draws a round dial with one hand at `angle` degrees and turns that hand as a finger circles the
 * dial. Each change in turning direction is forwarded to the current watch through run. The touch
 * path keeps lastTouchAngle as the reference for the next move, and running as the direction last
 * sent. The watch is therefore told to start only when the direction flips, and is told to stop,
 * with speed 0, on lift or cancel. rotateType sets both how the hand looks and which needle the
 * watch is asked to move.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;

/**
 * A dial with one hand (rotate type 1 hour, 2 minute, 3 sport). Turning a finger round the dial
 * turns the hand, and the watch's hand runs the same way at the set speed until the finger lifts.
 */
public class PointerView extends View {
    /**
     * Hand style: 1 gives a short, thick hand, 3 gives a red hand, and any other value gives a
     * long, thin black one. The value is also passed unchanged to runNeedle.
     */
    private int rotateType = 1;
    /**
     * Sent to the watch only when a turn starts or changes direction, so a new value takes effect
     * at the next direction change.
     */
    private int speed = 0x50;
    /**
     * Degrees clockwise from twelve o'clock, kept in [0, 360) by onTouchEvent.
     */
    private float angle = 0;
    private float lastTouchAngle;
    /** 1 running clockwise, -1 counter-clockwise, 0 stopped. */
    private int running = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointerView(Context context) {
        super(context);
    }

    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateType(int rotateType) {
        this.rotateType = rotateType;
        invalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // 90% of half the shorter side, so the ring and its stroke stay inside the view.
        float radius = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 30);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        float length = rotateType == 1 ? radius * 0.55f : radius * 0.85f;
        paint.setStrokeWidth(rotateType == 1 ? radius / 12 : radius / 20);
        paint.setColor(rotateType == 3 ? Color.rgb(0xE0, 0x40, 0x30) : Color.BLACK);
        double rad = Math.toRadians(angle);
        // Sine gives x and minus cosine gives y, because screen y grows downward. With angle 90
        // and length 50, the hand ends at (cx + 50, cy), straight right.
        canvas.drawLine(cx, cy, cx + (float) (length * Math.sin(rad)), cy - (float) (length * Math.cos(rad)), paint);
    }

    private float touchAngle(MotionEvent event) {
        // atan2(dx, -dy) measures clockwise from straight up, in (-180, 180]: a touch directly
        // right of centre gives 90, and directly below gives 180.
        return (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float a = touchAngle(event);
                float delta = a - lastTouchAngle;
                // Brings the step into [-180, 180] so that crossing the bottom counts as a small
                // turn. For example, going from 179 to -179 gives -358, which becomes +2.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                // lastTouchAngle is not updated here, so a slow drag builds up until it passes one
                // degree.
                if (Math.abs(delta) < 1) {
                    return true;
                }
                lastTouchAngle = a;
                // Adding 360 before the modulo keeps the result non-negative: angle 5 with delta
                // -10 gives 355.
                angle = (angle + delta + 360) % 360;
                invalidate();
                int direction = delta > 0 ? 1 : -1;
                if (direction != running) {
                    running = direction;
                    run(speed, direction > 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (running != 0) {
                    run(0, running > 0);
                    running = 0;
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void run(int speed, boolean clockwise) {
        // With no current device the dial still turns on screen, but nothing is sent.
        UikiWatch watch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        if (watch != null) {
            watch.runNeedle(rotateType, speed, clockwise);
        }
    }
}
