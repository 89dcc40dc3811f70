/*
 * Paints one filled gray circle centred in the view; its radius is half the shorter side, so a 20
 * by 10 pixel view gets a dot of radius 5.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round page-indicator dot.
 */
public class CirclePointView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePointView(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
